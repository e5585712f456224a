/*
 * Robolectric tests of ApplicationDashboardActivityKt, driven through its views much as a user
 * would drive them. Each test starts from TestSupport.newProcess, signs in, takes a real
 * application from ZOHOCreator's list and builds the activity with setup, then idles so background
 * work finishes. serveData changes the server's data before the sign-in, and serveAs replaces the
 * build configuration's userAgentPrefix after it. find and tap locate views by exact text. @After
 * puts back the locale, the data-file property and the code-signed flag, so tests do not leak into
 * each other.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.setNetwork
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.texts
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.brinerio.ioisupport.viewmodel.BookingsAppDashboardViewModel
import com.brinerio.ioisupport.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.report.listreport.ListReportFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ApplicationDashboardTest {

    /**
     * The language tests can change the default locale, so it is saved before each test and
     * restored after.
     */
    private lateinit var locale: Locale

    @Before
    fun keep() {
        locale = Locale.getDefault()
        TestSupport.newProcess()
    }

    @After
    fun restore() {
        Locale.setDefault(locale)
        // Without this, later tests would read the edited data file instead of the unchanged seed.
        System.clearProperty("standin.data")
        // Two tests set this flag before opening the activity.
        ZCreatorApplication.isCodeSignedApp = false
    }

    /** Serves a copy of the seed changed by [edit] (the stand-in server's data file setting). */
    private fun serveData(edit: (JSONObject) -> Unit) {
        // The seed is read fresh from the classpath on every call, so edits never pile up across
        // tests.
        val seed = JSONObject(javaClass.getResourceAsStream("/standin/seed.json")!!.bufferedReader().readText())
        edit(seed)
        // The temp file is deleted at JVM exit. The system property only points the server at it.
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        System.setProperty("standin.data", file.path)
    }

    private fun seedApp(data: JSONObject, linkName: String): JSONObject =
        (0 until data.getJSONArray("applications").length()).map { data.getJSONArray("applications").getJSONObject(it) }.first { it.getString("linkName") == linkName }

    /** The SDK's service, as the build configuration names it. */
    private fun serveAs(service: String) {
        // The real configuration is read before the interface is replaced. This needs
        // ZCAppConfiguration to be initialised already. Delegation keeps every other member of
        // both interfaces as it was.
        val real = ZCAppConfiguration.buildConfiguration
        ZOHOCreator.setMobileInterface(object : ZOHOCreator.MobileInterface by MobileInterfaceImplementation() {
            override fun getBuildConfiguration(): BuildConfiguration = object : BuildConfiguration by real {
                override val userAgentPrefix = service
            }
        })
    }

    /** After a real sign-in, the application from the server in the intent the apps dashboard builds. */
    private fun appIntent(linkName: String, workSpace: String? = null): Intent {
        // signIn returns an intent whose ZOHOUSER parcel is passed on to the dashboard.
        val user = signIn().getParcelableExtra<android.os.Parcelable>("ZOHOUSER")
        // With no workspace the default list is fetched. Otherwise a ZCWorkSpace is made with the
        // same string for both its first two arguments. A missing linkName throws.
        val zcApp: ZCApplication = ZOHOCreator.getApplicationList(workSpace?.let { ZCWorkSpace(it, it, false) }, false)
            .first { it.appLinkName == linkName }
        return Intent(app, ApplicationDashboardActivityKt::class.java).putExtra("ZOHOUSER", user).putExtra("ZCAPPLICATION", zcApp)
    }

    private fun open(intent: Intent): ActivityController<ApplicationDashboardActivityKt> =
        Robolectric.buildActivity(ApplicationDashboardActivityKt::class.java, intent).setup().also { idle(2000) }

    private fun screen(a: Activity) = texts(a.window.decorView)

    /** The last visible view showing [text] (a component row comes after its section's header). */
    private fun find(root: View, text: String): View? {
        // Views that are not VISIBLE are skipped along with their whole subtree.
        if (root.visibility != View.VISIBLE) return null
        // Children are searched last to first and depth first, so the first hit is the last match
        // in layout order.
        if (root is ViewGroup) for (i in root.childCount - 1 downTo 0) find(root.getChildAt(i), text)?.let { return it }
        // Only a TextView whose full text equals the given text matches. Partial matches do not
        // count.
        return root.takeIf { it is TextView && it.text.toString() == text }
    }

    /** Taps the view showing [text] (its clickable ancestor, as a finger does). */
    private fun tap(a: Activity, text: String) {
        // Fails with every visible text listed, so a missing label is easy to diagnose.
        var v: View? = find(a.window.decorView, text) ?: error("no '$text' on screen: ${screen(a)}")
        // Climbs to the nearest ancestor with a click listener. The !! throws if none exists.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(1000)
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun sectionsShowInEachLayoutType() {
        // help-desk shows a plain section list, asset-tracker a bottom bar, and leave-requests a
        // drawer. The bottom-bar layout loads its first component, a form, at once.
        val list = open(appIntent("help-desk")).get()
        assertTrue(screen(list).containsAll(listOf("Tickets", "New Ticket", "All Tickets", "Approvals", "Pending Approvals")))
        val bottomBar = open(appIntent("asset-tracker")).get()
        assertTrue(screen(bottomBar).containsAll(listOf("Add Asset", "Asset List")))
        assertTrue(bottomBar.getFragmentLayoutInDashboard() is FormFragment)
        val drawer = open(appIntent("leave-requests")).get()
        drawer.findViewById<View>(R.id.navigationLayout).performClick()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.startup_drawer_layout)
        repeat(10) { drawerLayout.computeScroll(); idle(100) } // the frames of the slide
        assertTrue(drawerLayout.isDrawerVisible(android.view.Gravity.START))
        // The drawer's items are read from the hamburger list itself, not from the whole window.
        val items = texts(drawer.findViewById(R.id.lstViewStratScreenHamburger))
        assertTrue(items.toString(), items.containsAll(listOf("Leave", "Apply Leave", "My Leaves")))
    }

    @Test
    fun toolbarSearchFiltersComponentsByName() {
        val list = open(appIntent("help-desk")).get()
        // The search button is a font glyph, so it is found by the text of its string resource.
        tap(list, app.getString(R.string.icon_search))
        list.findViewById<android.widget.EditText>(R.id.custom_Search_Layout_Search_EditText).setText("cal")
        idle(500)
        val shown = texts(list.findViewById(R.id.sectionsCustomRecyclerView))
        // The exact list checks both order and filtering. The section header stays, and only
        // components whose names match "cal" remain.
        assertEquals(listOf("Tickets", "C", "Ticket Calendar"), shown)
        list.onBackPressed()
        // Back while searching closes the search instead of finishing the activity.
        assertFalse(list.isFinishing)
    }

    @Test
    fun fixedTabsTurnTheFourthIntoMore() {
        serveData { data ->
            val comps = seedApp(data, "company-setup").getJSONArray("sections").getJSONObject(0).getJSONArray("components")
            // Three reports are added to the first section's existing components. With five
            // components, three become tabs and the fourth tab becomes "More", which lists Branch
            // 2 and Branch 3.
            for (i in 1..3) comps.put(JSONObject().put("type", "REPORT").put("name", "Branch $i").put("linkName", "Branch_$i"))
        }
        val tabs = open(appIntent("company-setup", "ws-2")).get()
        val shown = screen(tabs)
        assertTrue(shown.toString(), shown.containsAll(listOf("Company Details Form", "Company Details", "Branch 1")) && "Branch 2" !in shown)
        // The "More " label is looked up only inside the bottom bar. Its exact text is then handed
        // to tap.
        tap(tabs, find(tabs.window.decorView.findViewById(R.id.bottomBarContainer), "More ")!!.let { (it as TextView).text.toString() })
        val more = dialog().listView
        assertEquals(listOf("Branch 2", "Branch 3"), (0 until more.adapter.count).map { more.adapter.getItem(it).toString() })
        // Index 1 in the More list is Branch 3, which the next assertion checks through
        // currentComponent.
        more.performItemClick(more.adapter.getView(1, null, more), 1, 1)
        idle(1000)
        assertEquals("Branch_3", ZOHOCreator.currentComponent!!.componentLinkName)

        // A refresh that finds no components, then one with two: the tabs and the component area are back and a tab opens its component.
        val section = tabs.viewModel.sectionList.value!!.first()
        // Setting an empty list first makes the second value a real change, coming from the
        // no-components state.
        tabs.viewModel.sectionList.value = arrayListOf()
        tabs.viewModel.sectionList.value = arrayListOf(ZCSection(section.appOwner, section.appLinkName, section.sectionName, section.sectionLinkName)
            .apply { componentsWithSameInstance.addAll(section.componentsWithSameInstance.take(2)) })
        idle(500)
        assertEquals(View.VISIBLE, tabs.findViewById<View>(R.id.fragment_place).visibility)
        // The search is limited to the bottom bar, so the tab labelled "Company Details" is found
        // and not a section-list row. The parent climb mirrors tap.
        var tab: View = find(tabs.findViewById(R.id.bottomBarContainer), "Company Details")!!
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
        idle(1000)
        assertEquals("Company_Details", ZOHOCreator.currentComponent!!.componentLinkName)
    }

    @Test
    fun tappingAComponentOpensItsScreen() {
        val list = open(appIntent("help-desk")).get()
        tap(list, "All Tickets")
        val started = nextStarted(list)!!
        // The started screen belongs to the SDK, so it is checked by its class name string.
        assertEquals("com.zoho.creator.ui.report.base.DetailViewListActivity", started.component!!.className)
        assertEquals("All_Tickets", ZOHOCreator.currentComponent!!.componentLinkName)
        assertFalse(list.isFinishing)
        // One section with one component: it opens at once and the section list leaves.
        val single = open(appIntent("bookings")).get()
        assertEquals("Upcoming", ZOHOCreator.currentComponent!!.componentName)
        assertTrue(nextStarted(single) != null && single.isFinishing)
    }

    @Test
    fun leavingAFormWithInputAsksFirst() {
        val bottomBar = open(appIntent("asset-tracker")).get()
        (bottomBar.getFragmentLayoutInDashboard() as FormFragment).isExitFormWithAlert = true
        tap(bottomBar, "Asset List")
        assertTrue(bottomBar.getFragmentLayoutInDashboard() is FormFragment)
        // The positive button confirms leaving. Only then does the bottom bar switch to the list
        // report.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertTrue(bottomBar.getFragmentLayoutInDashboard() is ListReportFragment)
    }

    @Test
    fun launchesIntoAComponentFromANotificationRfidOrDeepLink() {
        val base = appIntent("help-desk")
        // The notification intent carries no ZCAPPLICATION. The target comes from
        // ZCNotificationRecordInfo's app and component link names.
        val notification = Intent(app, ApplicationDashboardActivityKt::class.java).putExtra("EXTERNAL_NOTIFICATION", true).putExtra("notification", true)
            .putExtra("ZC_NOTIFICATION_DETAIL", ZCNotificationRecordInfo("asharao", "Help Desk", "help-desk", "All_Tickets", 3))
        val rfid = Intent(app, ApplicationDashboardActivityKt::class.java).putExtra("notificationList", true)
            .putExtra("RFIDCONTENT", "rf-5001").putExtra("APP_OWNER", "asharao")
        val deepLink = Intent(base).putExtra("DEEPLINKING_COMPONENT_LINK_NAME", "New_Ticket").putExtra("DEEPLINKING_QUERY_STRING", "Subject=Hi")
        for ((intent, linkName) in listOf(notification to "All_Tickets", rfid to "All_Tickets", deepLink to "New_Ticket")) {
            // Cleared on each pass, so a component left over from the previous case cannot satisfy
            // the assertion.
            ZOHOCreator.setCurrentComponent(null)
            val a = open(intent).get()
            assertEquals(linkName, ZOHOCreator.currentComponent?.componentLinkName)
            assertTrue(nextStarted(a) != null)
        }
        // After the loop, the current component is the deep-linked one, and its query string is
        // passed through unchanged.
        assertEquals("Subject=Hi", ZOHOCreator.currentComponent!!.queryString)
    }

    @Test
    fun profilePopupShowsUserAndOpensItsScreens() {
        val intent = appIntent("help-desk")
        // Set before the activity opens. @After resets it.
        ZCreatorApplication.isCodeSignedApp = true
        val a = open(intent).get()
        a.findViewById<View>(R.id.navigationLayout).performClick()
        idle(500)
        val profile = a.findViewById<View>(R.id.profileView)
        assertTrue(texts(profile).toString(), texts(profile).containsAll(listOf("Asha Rao", "asha.rao@example.com")))
        a.findViewById<View>(R.id.privacySettingsView).performClick()
        idle(500)
        val privacy = nextStarted(a)!!
        assertEquals(SettingsActivity::class.java.name, privacy.component!!.className)
        assertEquals("settings_privacy", privacy.getStringExtra("LOAD_SCREEN"))
        a.findViewById<View>(R.id.feedbackView).performClick()
        idle(500)
        assertEquals(FeedbackActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    private fun addOfflineEntries(status: Int, vararg comps: String) {
        // Rows are written straight into the offline_action table of the "zohocreator" database.
        // The status argument and the derived component name, with underscores turned into spaces,
        // go in as given.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("zohocreator").path, null, SQLiteDatabase.OPEN_READWRITE)
        for (c in comps) db.execSQL("INSERT INTO offline_action(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME, COMP_TYPE, ENTRY_TEXT, STATUS) VALUES(?,?,?,?,?,?,?)",
            arrayOf("asharao", "help-desk", c, c.replace('_', ' '), "FORM", "Subject: $c", status))
        db.close()
    }

    @Test
    fun offlineEntriesBannerCountsAndOpens() {
        val intent = appIntent("help-desk")
        addOfflineEntries(0, "New_Ticket")
        setNetwork(false)
        val one = open(intent).get()
        val banner = one.findViewById<View>(R.id.offline_entries_layout_for_one_col_layout)
        assertEquals(listOf(app.getString(R.string.one_offline_entry)), texts(banner))
        // 0xFF0076FF does not fit in an Int, so Kotlin types it as a Long and toInt() is needed to
        // compare with the colour.
        assertEquals(0xFF0076FF.toInt(), (banner.background as android.graphics.drawable.ColorDrawable).color)
        // The network is back before the tap: the pending entry the banner counted is listed.
        setNetwork(true)
        banner.performClick()
        val form = nextStarted(one)!!
        assertEquals(OfflineFormActivity::class.java.name, form.component!!.className)
        val entries = Robolectric.buildActivity(OfflineFormActivity::class.java, form).setup().get()
        assertEquals(listOf("Subject: New_Ticket"), texts(entries.findViewById<ListView>(R.id.offlineEntriesListView)))
        // Two more rows are added with status 2. The banner is expected to read "2" followed by
        // the failed-entries label.
        addOfflineEntries(2, "New_Ticket", "New_Ticket")
        val many = open(intent).get()
        val failed = many.findViewById<View>(R.id.offline_entries_layout_for_one_col_layout)
        assertEquals(listOf("2 " + app.getString(R.string.ui_label_failedentries)), texts(failed))
        failed.performClick()
        // The LOAD_SCREEN value 101 is what the failed-entries banner is expected to pass.
        assertEquals(101, nextStarted(many)!!.getIntExtra("LOAD_SCREEN", 0))
        // The drawer layout counts them on its toolbar badge.
        val drawer = open(appIntent("leave-requests")).get()
        // The drawer layout shows the same count on its toolbar badge instead of a banner.
        assertEquals(listOf("2"), texts(drawer.findViewById(R.id.actionBarNotificationTextView)))
    }

    @Test
    fun networkChangeRefetchesTheSectionList() {
        val c = open(appIntent("help-desk"))
        assertFalse(c.get().viewModel.isSectionListFetchedFromOffline)
        setNetwork(false)
        // Pausing and resuming makes the activity react to the network change. The idle lets the
        // refetch finish.
        c.pause().resume()
        idle(1500)
        assertTrue(c.get().viewModel.isSectionListFetchedFromOffline)
        // The offline list still shows the components, even without a network.
        assertTrue(screen(c.get()).containsAll(listOf("New Ticket", "All Tickets")))
        setNetwork(true)
        c.pause().resume()
        idle(1500)
        assertFalse(c.get().viewModel.isSectionListFetchedFromOffline)
    }

    @Test
    fun errorsShowTheReloadPageOrTheMessage() {
        val intent = appIntent("help-desk")
        setNetwork(false)
        val noNetwork = open(intent).get()
        // With no network on first open, the reload page is shown.
        assertTrue(noNetwork.findViewById<View>(R.id.networkerrorlayout).visibility == View.VISIBLE)
        setNetwork(true)
        // This application is not in the server's list, so the activity shows its message area.
        val gone = ZCApplication("asharao", "Removed", "removed-app", false, null).apply { setSectionListLayoutType(1) }
        val missing = open(Intent(intent).putExtra("ZCAPPLICATION", gone)).get()
        assertTrue(missing.findViewById<View>(R.id.relativelayoutformessagedisplay).visibility == View.VISIBLE)
        // The ERROR_MESSAGE_INDIVIDUAL_APP extra is shown as it stands.
        val message = open(Intent(intent).putExtra("ERROR_MESSAGE_INDIVIDUAL_APP", "This app is not available.")).get()
        assertTrue(screen(message).contains("This app is not available."))
    }

    @Test
    fun settingsChoosesTheLanguageAndTheDashboardRecreates() {
        // Giving help-desk two languages gives the settings screen a language list to pick from.
        serveData { seedApp(it, "help-desk").put("languages", JSONArray(listOf("en", "fr"))) }
        val c = open(appIntent("help-desk"))
        val dashboard = c.get()
        val list = dashboard.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sectionsCustomRecyclerView)
        // The settings row is at the end of the list, and RecyclerView lays out only rows on
        // screen. Scrolling there lets find see it.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle(300)
        tap(dashboard, app.getString(R.string.ui_label_settings))
        val started = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(ApplicationSettingsActivity::class.java.name, started.intent.component!!.className)
        // 998 is the request code the dashboard is expected to use for settings.
        assertEquals(998, started.requestCode)
        val settings = Robolectric.buildActivity(ApplicationSettingsActivity::class.java, started.intent).setup().get()
        val languages = settings.findViewById<ListView>(R.id.appLanguagesListView)
        // Position 1 is "fr", the second entry in the languages array.
        languages.performItemClick(languages.getChildAt(1), 1, 1)
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The result is delivered by hand, because the separately built settings activity does not
        // deliver it to the dashboard.
        shadowOf(dashboard).receiveResult(started.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        idle(2000)
        // The controller now holds a new instance, which shows the dashboard recreated itself to
        // apply the language.
        assertNotSame(dashboard, c.get())
        assertEquals("fr", c.get().resources.configuration.locales[0].language)
    }

    @Test
    fun bookingsRefreshesInTheBackground() {
        val intent = appIntent("bookings").putExtra("isBookingsAppLoadedFromCache", true)
        // The intent is built and signed in before the service name changes, and the activity is
        // opened only after the change.
        serveAs("ZohoBookings")
        val c = open(intent)
        val vm = c.get().viewModel as BookingsAppDashboardViewModel
        // 3 is the fetch state expected once the background refresh has finished.
        assertEquals(3, vm.bookingsAppDetailsFetchState)
        assertEquals("Appointments", vm.zcApp!!.appName)
    }

    @Test
    fun workAppOpensOnlyAfterCompanySetup() {
        // Emptying the records of the section's second component leaves the company setup
        // incomplete.
        serveData { seedApp(it, "company-setup").getJSONArray("sections").getJSONObject(0).getJSONArray("components").getJSONObject(1).put("records", JSONArray()) }
        val intent = appIntent("company-setup", "ws-2")
        serveAs("ZohoWorkApp")
        val incomplete = open(intent).get()
        assertTrue(incomplete.viewModel is WorkAppDashboardViewModel)
        assertTrue(screen(incomplete).toString(), screen(incomplete).contains(app.getString(R.string.sectionlist_workapp_incompletesetup_titlemsg)))
    }

    @Test
    fun workAppWithCompanyDetailsShowsItsSections() {
        val intent = appIntent("company-setup", "ws-2")
        serveAs("ZohoWorkApp")
        val a = open(intent).get()
        assertTrue(screen(a).containsAll(listOf("Company Details Form", "Company Details")))
        assertFalse(screen(a).contains(app.getString(R.string.sectionlist_workapp_incompletesetup_titlemsg)))
    }

    @Test
    fun backClosesPopupThenGoesToTheDashboard() {
        val intent = appIntent("help-desk").putExtra("IS_OPEN_DASHBOARD_ON_BACK_PRESS", true)
        ZCreatorApplication.isCodeSignedApp = true
        val c = open(intent)
        val a = c.get()
        a.findViewById<View>(R.id.navigationLayout).performClick()
        idle(500)
        // The first Back only closes the profile popup. The second starts
        // ZohoCreatorDashBoardActivity and finishes, as IS_OPEN_DASHBOARD_ON_BACK_PRESS asks.
        a.onBackPressed()
        idle(500)
        assertFalse(a.isFinishing)
        assertTrue(a.findViewById<View>(R.id.transparentView).visibility != View.VISIBLE)
        a.onBackPressed()
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, nextStarted(a)!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun stateAndDirectionSurviveRecreation() {
        serveData { seedApp(it, "leave-requests").put("languages", JSONArray(listOf("en", "ar"))) }
        val intent = appIntent("leave-requests")
        // The saved user language "ar" is what makes this application right-to-left when it opens.
        MobileUtil.setUserSelectedLanguageInSharedPreferences(app, intent.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!, "ar")
        val c = open(intent)
        assertTrue(ZCBaseUtil.isRTL(c.get()))
        val before = c.get().viewModel.loadedComponentReference!!.componentLinkName
        // recreate keeps the same loaded component and the right-to-left direction.
        c.recreate()
        idle(1000)
        assertEquals(before, c.get().viewModel.loadedComponentReference!!.componentLinkName)
        assertTrue(screen(c.get()).contains("Apply Leave") && ZCBaseUtil.isRTL(c.get()))
        // After the process is gone, the saved state rebuilds the screen.
        val saved = android.os.Bundle()
        // The saved Bundle is replayed into a new controller, as after the process has died.
        c.saveInstanceState(saved)
        val restored = Robolectric.buildActivity(ApplicationDashboardActivityKt::class.java, c.intent).setup(saved)
        idle(1000)
        assertTrue(screen(restored.get()).contains("Apply Leave") && ZCBaseUtil.isRTL(restored.get()))
        // Leaving puts back the direction the app had before the screen opened.
        restored.get().finish()
        restored.pause()
        assertFalse(ZCBaseUtil.isRTL(app))
        // Opened from a right-to-left screen and recreated, a left-to-right application puts that direction back.
        val helpDesk = appIntent("help-desk")
        // The application is made right-to-left before a left-to-right app opens. Recreating and
        // then leaving that app must still restore right-to-left.
        ZCBaseUtil.setLayoutDirectionInContext(app, true)
        val ltr = open(helpDesk)
        ltr.recreate()
        idle(1000)
        ltr.get().finish()
        ltr.pause()
        assertTrue(ZCBaseUtil.isRTL(app))
    }
}
