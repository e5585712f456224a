/*
 * Robolectric tests drive the signed-in apps dashboard through its UI. They cover cached and
 * refreshed tiles, the empty state, pull to refresh, search, filtering, workspace switching,
 * opening apps online and offline, shortcuts, gallery installs, the failed-entries banner,
 * first-load dialogs, the bottom bar and column counts. Each test starts from
 * TestSupport.newProcess and usually a signIn intent. useData writes a changed copy of the seed
 * JSON to a temp file and points a system property at it, and tearDown clears that property. The
 * helpers read apps from the grid adapter and dialogs from ShadowDialog, so assertions do not
 * depend on which views happen to be laid out.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.setNetwork
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.TestSupport.texts
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCCustomTextView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppsDashboardTest {

    /**
     * Runs before every test, so each test begins from the process state that
     * TestSupport.newProcess sets up rather than from what an earlier test left behind.
     */
    @Before
    fun newProcess() = TestSupport.newProcess()

    @After
    fun tearDown() {
        // Clearing the property set by useData means the next test reads the unchanged seed again,
        // even if this test never called useData.
        System.clearProperty("standin.data")
    }

    // ---- helpers ----

    /** Serves the seed data as changed by [change] (set before the first server call). */
    private fun useData(change: (JSONObject) -> Unit) {
        // The !! fails the test at once if seed.json is missing from the test resources, instead
        // of serving empty data.
        val data = JSONObject(javaClass.getResourceAsStream("/standin/seed.json")!!.bufferedReader().readText())
        change(data)
        // The temp file is deleted when the JVM exits. Only its path goes into the property, so
        // this must happen before the dashboard first asks the server for data.
        val file = File.createTempFile("standin", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        System.setProperty("standin.data", file.path)
    }

    /**
     * Tests that need one session across two dashboards pass their own copy of a signIn intent;
     * otherwise each call signs in afresh.
     */
    private fun dashboard(intent: Intent = signIn()): ZohoCreatorDashBoardActivity =
        start(ZohoCreatorDashBoardActivity::class.java, intent).get()

    private fun grid(a: Activity) = a.findViewById<TouchyGridView>(R.id.gridView1)

    /**
     * Items come from the adapter, not from child views, so tiles that are not laid out still
     * count. A missing adapter or a grid that is not VISIBLE both give an empty list.
     */
    private fun tiles(a: Activity): List<ZCApplication> {
        val adapter = grid(a).adapter ?: return emptyList()
        if (grid(a).visibility != View.VISIBLE) return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) as ZCApplication }
    }

    private fun names(a: Activity) = tiles(a).map { it.appName }

    private fun tap(a: Activity, name: String) {
        val position = names(a).indexOf(name)
        val grid = grid(a)
        // getChildAt indexes only the views that are laid out, so the adapter position is shifted
        // by firstVisiblePosition: position 5 with first visible 3 clicks child 2. idle(2000) then
        // lets the click's background work finish.
        grid.performItemClick(grid.getChildAt(position - grid.firstVisiblePosition), position, position.toLong())
        idle(2000)
    }

    /**
     * The toolbar items use action views, so tests click the view itself. The !! fails if the item
     * has no action view.
     */
    private fun menuView(a: Activity, id: Int): View =
        a.findViewById<Toolbar>(R.id.activityToolBar).menu.findItem(id).actionView!!

    /** Runs [block] on the records database file the app keeps. */
    private fun <T> records(block: (SQLiteDatabase) -> T): T = RecordsDataBaseStorage(app).use { block(it.writableDatabase) }

    /**
     * Only AlertDialogs that have a message view count, and mapNotNull drops all others. The list
     * spans every dialog Robolectric recorded as shown, not just the one on top.
     */
    private fun dialogMessages(): List<String> = ShadowDialog.getShownDialogs().mapNotNull {
        (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    // ---- jobs ----

    @Test
    fun j10_listsCachedAppsThenRefreshesWithUpdatingLoader() {
        // Both dashboards get copies of one signed-in intent, so the second opens as the same user
        // and can show the list the first one kept.
        val signedIn = signIn()
        val first = dashboard(Intent(signedIn))
        // take(4) checks only the order of the first four tiles, so any further seed apps do not
        // matter.
        assertEquals(listOf("Help Desk", "Asset Tracker", "Leave Requests", "Appointments"), names(first).take(4))
        first.finish()
        // Meanwhile the server gets a new application; the next dashboard shows the kept list first.
        ZOHOCreator.installGalleryApp("asharao", "expense-manager")
        // setup drives the activity from create through resume, so the short idle below catches
        // the screen before the background refresh completes.
        val controller = Robolectric.buildActivity(ZohoCreatorDashBoardActivity::class.java, Intent(signedIn)).setup()
        val second = controller.get()
        idle(300)
        // After 300 ms only the kept list shows, so the newly installed app is absent while the
        // loader reads the updating label.
        assertFalse(names(second).contains("Expense Manager"))
        val loader = second.findViewById<View>(R.id.appRefreshLoader)
        assertEquals(View.VISIBLE, loader.visibility)
        assertTrue(texts(loader).first().startsWith(app.getString(R.string.ui_label_updating)))
        // The extra 3000 ms lets the refresh finish: the new app appears and the loader is hidden
        // again.
        idle(3000)
        assertTrue(names(second).contains("Expense Manager"))
        assertEquals(View.GONE, loader.visibility)
    }

    @Test
    fun j10_noAppsText() {
        // With an empty applications array, the dashboard shows the no-apps text and hides the
        // grid entirely.
        useData { it.put("applications", JSONArray()) }
        val a = dashboard()
        val noApps = a.findViewById<TextView>(R.id.creator_Dashboard_No_Apps_TextView)
        assertEquals(View.VISIBLE, noApps.visibility)
        assertEquals(app.getString(R.string.creatordashboard_message_noapps), noApps.text.toString())
        assertEquals(View.GONE, grid(a).visibility)
    }

    @Test
    fun j11_pullToRefreshReloadsFromServer() {
        val a = dashboard()
        ZOHOCreator.installGalleryApp("asharao", "expense-manager")
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.creatorDashboard_SwipeRefreshLayout)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, so
        // onRefresh runs directly without simulating a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        idle(2000)
        assertTrue(names(a).contains("Expense Manager"))
        // The spinner must be off once the reload has delivered the new app.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun j12_searchByNameOwnerThenComponentsAndBackIconCloses() {
        // One intent is shared because tapping Asset Tracker in the first dashboard stores its
        // components, which the second dashboard's search then includes.
        signIn().let { intent ->
            // Opening an application keeps its components; the next dashboard searches them too.
            tap(dashboard(intent), "Asset Tracker")
            val a = dashboard(intent)
            menuView(a, R.id.action_search_app_menu_item).performClick()
            idle(300)
            val searchLayout = a.findViewById<View>(R.id.customToolbar_FrameLayout)
            val search = a.findViewById<TextView>(R.id.custom_Search_Layout_Search_EditText)
            assertEquals(View.VISIBLE, searchLayout.visibility)
            assertFalse(a.findViewById<Toolbar>(R.id.activityToolBar).menu.findItem(R.id.action_search_app_menu_item).isVisible)
            // Each assignment filters at once. "ravi" leaves only Leave Requests, "desk asharao"
            // needs both a name word and an owner to match Help Desk, and "add asset" finds Asset
            // Tracker through its kept components.
            search.text = "ravi"
            assertEquals(listOf("Leave Requests"), names(a))
            search.text = "desk asharao"
            assertEquals(listOf("Help Desk"), names(a))
            search.text = "add asset"
            assertEquals(listOf("Asset Tracker"), names(a))
            a.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView).performClick()
            idle(500)
            assertEquals(View.GONE, searchLayout.visibility)
            // Closing search restores the full list and shows the search menu item again.
            assertTrue(names(a).containsAll(listOf("Help Desk", "Asset Tracker", "Leave Requests", "Appointments")))
            assertTrue(a.findViewById<Toolbar>(R.id.activityToolBar).menu.findItem(R.id.action_search_app_menu_item).isVisible)
        }
    }

    @Test
    fun backClosesOpenSearchBeforeLeaving() {
        val a = dashboard()
        menuView(a, R.id.action_search_app_menu_item).performClick()
        idle(300)
        // The first back press only closes the open search and the activity keeps running. The
        // second press finishes it.
        a.onBackPressed()
        idle(500)
        assertEquals(View.GONE, a.findViewById<View>(R.id.customToolbar_FrameLayout).visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun j13_filterScreenResultFiltersAndBadgesIcon() {
        // The controller is kept so the dashboard can be paused and stopped while the filter
        // screen runs, then restarted, as on a device.
        val controller = start(ZohoCreatorDashBoardActivity::class.java, signIn())
        val a = controller.get()
        menuView(a, R.id.action_application_filter_item).performClick()
        val filterIntent = nextStarted(a)!!
        controller.pause().stop()
        assertEquals(DashboardOptionsActivity::class.java.name, filterIntent.component!!.className)
        assertTrue(filterIntent.getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false))
        // The user picks "Shared with me" on the filter screen.
        val filter = start(DashboardOptionsActivity::class.java, Intent(filterIntent)).get()
        val list = filter.findViewById<RecyclerView>(R.id.application_filter_recycler_view)
        // A RecyclerView creates no child rows until it is measured and laid out, so without this
        // the first{} search would find nothing.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val sharedLabel = app.getString(R.string.creatordashboard_label_sharedwithme)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(sharedLabel) }.performClick()
        assertTrue(filter.isFinishing)
        // This hands the filter screen's result intent to the dashboard as if the screen had been
        // started for a result. Restart and resume then let the dashboard apply it.
        shadowOf(a).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        controller.restart().resume()
        idle(500)
        assertEquals(listOf("Leave Requests", "Appointments"), names(a))
        // Choosing the shared label stores filter id 3. The default of 1 applies only if the key
        // was never written.
        assertEquals(3, app.getSharedPreferences("FilterForZCApplicationsInDashBoard", Context.MODE_PRIVATE).getInt("currentAppsFilterId", 1))
        val icon = (menuView(a, R.id.action_application_filter_item) as android.view.ViewGroup).getChildAt(0)
        // The badge is read from ZCCustomTextView's private supportForeground field. A non-null
        // value means the filter icon carries a foreground mark.
        val badge = ZCCustomTextView::class.java.getDeclaredField("supportForeground").apply { isAccessible = true }
        assertNotNull(badge.get(icon))
    }

    @Test
    fun j14_switchWorkspaceFromTitlePopup() {
        // Marks the first workspace as not superAdmin in the served data before the dashboard's
        // first call.
        useData { data -> data.getJSONArray("workspaces").getJSONObject(0).put("superAdmin", false) }
        val a = dashboard()
        a.findViewById<View>(R.id.customToolbarTitleLayout).performClick()
        // Tapping the title opens a popup window. The application shadow hands back the latest
        // one, whose list is laid out so its rows exist.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val list = popup.contentView.findViewById<RecyclerView>(R.id.spinner_recyclerview)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("ioi-support-team") }.performClick()
        // Switching workspaces reloads the apps. After 1.5 s the popup is closed, the title names
        // the chosen workspace, and the grid holds that workspace's apps instead of the old ones.
        idle(1500)
        assertFalse(popup.isShowing)
        assertEquals("ioi-support-team", a.findViewById<TextView>(R.id.actionBarTitle).text.toString())
        assertTrue(names(a).contains("Company Setup"))
        assertFalse(names(a).contains("Help Desk"))
    }

    @Test
    fun j15_tileOpensApplicationAndOfflineNeedsStoredSections() {
        val a = dashboard()
        // Opening Help Desk while online launches the application screen. This is also what lets
        // it open offline later in the test.
        tap(a, "Help Desk")
        val opened = nextStarted(a)!!
        assertEquals(ApplicationDashboardActivityKt::class.java.name, opened.component!!.className)
        assertEquals("help-desk", opened.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
        // With the network off, Leave Requests, never opened before, starts nothing and shows the
        // no-network dialog. Help Desk opens with the offline flag set.
        setNetwork(false)
        tap(a, "Leave Requests")
        assertNull(nextStarted(a))
        assertTrue(dialogMessages().contains(app.getString(R.string.commonerror_nonetwork)))
        tap(a, "Help Desk")
        val offline = nextStarted(a)!!
        assertEquals("help-desk", offline.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
        assertTrue(offline.getBooleanExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false))
    }

    @Test
    fun j16_longPressPinsShortcut() {
        val a = dashboard()
        val grid = grid(a)
        val position = names(a).indexOf("Asset Tracker")
        // The long-click listener is called directly. getChildAt(position) matches the tile only
        // while the first visible position is 0.
        grid.onItemLongClickListener!!.onItemLongClick(grid, grid.getChildAt(position), position, position.toLong())
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        // Exactly one shortcut is pinned, labelled with the app name, and its intent data ends
        // with the owner and link name.
        assertEquals(1, pinned.size)
        assertEquals("Asset Tracker", pinned[0].shortLabel.toString())
        assertTrue(pinned[0].intent!!.data.toString().endsWith("/asharao/asset-tracker"))
    }

    @Test
    fun j17_installGalleryAppShowsInstallingTileThenInstalledApp() {
        val a = dashboard()
        menuView(a, R.id.action_create_app_menu_item).performClick()
        val galleryIntent = nextStarted(a)!!
        assertEquals(DashboardOptionsActivity::class.java.name, galleryIntent.component!!.className)
        // The create menu item opens DashboardOptionsActivity with LOAD_SCREEN 103. The -1 default
        // makes a missing extra fail the check.
        assertEquals(103, galleryIntent.getIntExtra("LOAD_SCREEN", -1))
        val chosen = ZOHOCreator.getGalleryApplications().first { it.appLinkName == "expense-manager" }
        // Simulates the gallery screen returning the chosen gallery app under TO_INSTALL_APP.
        shadowOf(a).receiveResult(galleryIntent, Activity.RESULT_OK, Intent().putExtra("TO_INSTALL_APP", chosen))
        idle(1000)
        // After 1 s a tile for the app exists with a non-null installationTaskId.
        val installing = tiles(a).first { it.appName == "Expense Manager" }
        assertNotNull(installing.installationTaskId)
        // After 8 s more, exactly one tile remains, its task id is cleared, and the success toast
        // is the latest toast.
        idle(8000)
        val installed = tiles(a).filter { it.appName == "Expense Manager" }
        assertEquals(1, installed.size)
        assertNull(installed[0].installationTaskId)
        assertEquals(app.getString(R.string.creatordashboard_galleryinstall_message_installedsuccessfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j18_failedEntriesBannerOpensOfflineEntries() {
        val intent = signIn()
        // Each of the two rows goes into offline_action with STATUS 2 through its own records
        // call. The banner must count both, as "2 " followed by the label.
        repeat(2) {
            records { it.execSQL("INSERT INTO offline_action(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME, COMP_TYPE, ENTRY_TEXT, STATUS) VALUES(?,?,?,?,?,?,?)",
                arrayOf<Any>("asharao", "help-desk", "New_Ticket", "New Ticket", "FORM", "{}", 2)) }
        }
        val a = dashboard(intent)
        val banner = a.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("2 " + app.getString(R.string.ui_label_failedentries), texts(banner).first())
        banner.performClick()
        val opened = nextStarted(a)!!
        assertEquals(DashboardOptionsActivity::class.java.name, opened.component!!.className)
        // The banner opens DashboardOptionsActivity with LOAD_SCREEN 101.
        assertEquals(101, opened.getIntExtra("LOAD_SCREEN", -1))
    }

    @Test
    fun j20_firstLoadMessages() {
        val intent = signIn()
        // This seeds four sources of first-load dialogs: a stored announcement, the Login flag for
        // the TLS message, a view_details row with FILES_DOWNLOAD_STATUS "0", and
        // external-notification extras on the intent.
        app.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE).edit()
            .putLong("announcementRecId", 7).putString("message", "New release is out").putBoolean("show", true).commit()
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("IS_LOWER_SSL_VERSION_REPORTED", true).commit()
        records { it.execSQL("INSERT INTO view_details(TABLE_NAME, APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, VIEW_DISP_NAME, FILES_DOWNLOAD_STATUS) VALUES(?,?,?,?,?,?)",
            arrayOf("v_all_tickets", "asharao", "help-desk", "All_Tickets", "All Tickets", "0")) }
        intent.putExtra("EXTERNAL_NOTIFICATION", true).putExtra("Description", "Maintenance tonight")
        dashboard(intent)
        val messages = dialogMessages()
        // Passing messages.toString() as the assertion message prints every dialog text if one is
        // missing.
        assertTrue(messages.toString(), messages.contains("New release is out"))
        assertTrue(messages.toString(), messages.contains("Maintenance tonight"))
        assertTrue(messages.toString(), messages.contains(app.getString(R.string.creatordashboard_message_lowertlsversion, app.getString(R.string.ui_label_appname))))
        assertTrue(messages.toString(), messages.contains(app.getString(R.string.offline_report_files_download_resume_message_forfiles, "All Tickets")))
        // The paused download is marked, so the message comes once.
        val status = records { db -> db.rawQuery("SELECT FILES_DOWNLOAD_STATUS FROM view_details WHERE TABLE_NAME=?", arrayOf("v_all_tickets")).use { it.moveToFirst(); it.getString(0) } }
        assertEquals("1", status)
    }

    @Test
    fun rateUsFromNotificationOpensStore() {
        val intent = signIn().putExtra("EXTERNAL_NOTIFICATION", true).putExtra("Rate_us_message", "Enjoying the app?")
        val a = dashboard(intent)
        // first{} picks the rate-us dialog by its message among all shown dialogs and fails if
        // none matches.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Enjoying the app?" }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button starts the market URI for this package and dismisses the dialog.
        assertEquals("market://details?id=com.brinerio.ioisupport", nextStarted(a)!!.data.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun allFilterShowsAnAppSharedTwiceOnceAsItsCategory3Copy() {
        // Appends a copy of leave-requests whose category is 3. Only one tile for it may remain,
        // and it must be that category-3 copy.
        useData { data ->
            val apps = data.getJSONArray("applications")
            val shared = (0 until apps.length()).map { apps.getJSONObject(it) }.first { it.getString("linkName") == "leave-requests" }
            apps.put(JSONObject(shared.toString()).put("category", 3))
        }
        val copies = tiles(dashboard()).filter { it.appLinkName == "leave-requests" }
        assertEquals(listOf(3), copies.map { it.appCategory })
    }

    @Test
    fun bottomBarLeavesAndReturnsToApplications() {
        val a = dashboard()
        // The keyboard opens for the search field and closes after focus has left it: the bar comes back.
        menuView(a, R.id.action_search_app_menu_item).performClick()
        idle(300)
        val root = a.findViewById<View>(R.id.activity_Dashboard_SoftKeyboardHandledLinearLayout)
        val bar = a.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Layout)
        // Shrinking the root by 400 px acts like the keyboard opening, which hides the bottom bar.
        root.layout(root.left, root.top, root.right, root.bottom - 400)
        assertEquals(View.GONE, bar.visibility)
        grid(a).isFocusableInTouchMode = true
        grid(a).requestFocus()
        // Focus moves to the grid before the root grows back by 400 px, so the layout reads as the
        // keyboard closing and the bar returns.
        root.layout(root.left, root.top, root.right, root.bottom + 400)
        idle(500)
        assertEquals(View.VISIBLE, bar.visibility)
        a.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView).performClick()
        idle(500)

        // Going to Settings, then Favorites, leaves a DashboardOptionsFragment in the main
        // content. Applications swaps back to CreatorDashboardFragment with the tiles.
        a.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout).performClick()
        a.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout).performClick()
        idle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.main_Content_Layout) is DashboardOptionsFragment)
        a.findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Applications_Layout).performClick()
        idle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.main_Content_Layout) is CreatorDashboardFragment)
        assertTrue(names(a).containsAll(listOf("Help Desk", "Asset Tracker")))
    }

    @Test
    fun columnsFollowOrientation() {
        val intent = signIn()
        // The controller is kept so the configuration change below is applied to this same
        // activity.
        val portrait: ActivityController<ZohoCreatorDashBoardActivity> = Robolectric.buildActivity(ZohoCreatorDashBoardActivity::class.java, intent).setup()
        idle()
        assertEquals(3, grid(portrait.get()).numColumns)
        // The +land qualifier plus configurationChange moves the activity to landscape. The grid
        // measured at an exact 1000 by 1000 then has 5 columns, against 3 in portrait.
        RuntimeEnvironment.setQualifiers("+land")
        portrait.configurationChange(app.resources.configuration)
        idle()
        val grid = grid(portrait.get())
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        assertEquals(5, grid.numColumns)
    }
}
