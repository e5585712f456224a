/*
 * Robolectric tests follow the dashboard into the screens it leads to: the filter and gallery
 * screens, offline entries, the bottom-bar lists for favourites, recently visited, notifications
 * and settings, the default-workspace setting, shortcuts and feedback. A typical test clicks on
 * the dashboard, takes the next started intent, and passes it to open. open checks the target
 * class before starting that activity. rows lays a RecyclerView out at a fixed phone size so its
 * row views exist, and row picks the first row showing a given text. Results flow back to the
 * dashboard through shadowOf(...).receiveResult rather than a real activity stack.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.TestSupport.texts
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardOptionsTest {

    /**
     * Gives every test the fresh process state that TestSupport.newProcess sets up.
     */
    @Before
    fun newProcess() = TestSupport.newProcess()

    private fun dashboard(): ZohoCreatorDashBoardActivity = start(ZohoCreatorDashBoardActivity::class.java, signIn()).get()

    /** The rows a list shows, laid out as on a phone screen. */
    private fun rows(root: Activity, listId: Int): List<View> {
        val list = root.findViewById<RecyclerView>(listId)
        // Exact specs of 480 by 2000 px make the RecyclerView bind rows. Rows that would fall
        // below 2000 px are not created and so are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(root: Activity, listId: Int, text: String): View =
        rows(root, listId).first { text in texts(it) }

    private fun bottomBar(dash: Activity, id: Int) {
        dash.findViewById<View>(id).performClick()
        idle()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent?): T {
        // A null intent or a wrong target class fails here, before any activity is started from
        // it.
        assertEquals(cls.name, intent!!.component!!.className)
        return start(cls, intent).get()
    }

    @Test
    fun filterScreenReturnsChoiceToDashboard() {
        val dash = dashboard()
        // Here the filter item is clicked through the options menu, while the gallery test clicks
        // the toolbar action view.
        shadowOf(dash).clickMenuItem(R.id.action_application_filter_item)
        val intent = nextStarted(dash)!!
        val filter = open(DashboardOptionsActivity::class.java, intent)
        assertEquals("Filter by", filter.findViewById<TextView>(R.id.actionBarTitle).text.toString())
        row(filter, R.id.application_filter_recycler_view, "Owned by me").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // The result is handed back by hand. "Owned by me" must keep Help Desk and drop Leave
        // Requests from the grid's shown texts.
        shadowOf(dash).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        idle()
        val shown = texts(dash.findViewById(R.id.gridView1))
        assertTrue(shown.toString(), "Help Desk" in shown && "Leave Requests" !in shown)
    }

    @Test
    fun galleryScreenReturnsChosenApp() {
        val dash = dashboard()
        dash.findViewById<Toolbar>(R.id.activityToolBar).menu.findItem(R.id.action_create_app_menu_item).actionView!!.performClick()
        val gallery = open(DashboardOptionsActivity::class.java, nextStarted(dash))
        // Choosing a row ends the gallery with RESULT_OK, and the chosen app comes back under the
        // TO_INSTALL_APP extra.
        row(gallery, R.id.dashboard_options_recyclerview, "Event Planner").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        val chosen = shadowOf(gallery).resultIntent.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
        assertEquals("Event Planner", chosen!!.appName)
    }

    @Test
    fun offlineEntriesScreenOpensComponentEntries() {
        val dash = dashboard()
        // The network goes off and an entry is written straight into the zohocreator database's
        // offline_action table. Since the dashboard has already loaded, the banner check is called
        // directly to show it.
        TestSupport.setNetwork(false)
        app.openOrCreateDatabase("zohocreator", 0, null).execSQL(
            "INSERT INTO offline_action(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME, COMP_TYPE, ENTRY_TEXT) VALUES (?,?,?,?,?,?)",
            arrayOf("asharao", "help-desk", "New_Ticket", "New Ticket", "FORM", "Subject: Broken chair"))
        dash.showLayoutForOfflineOrFailedEntriesIfEntryExists()
        dash.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout).performClick()
        val entries = open(DashboardOptionsActivity::class.java, nextStarted(dash))
        row(entries, R.id.dashboard_options_recyclerview, "New Ticket").performClick()
        val form = open(OfflineFormActivity::class.java, nextStarted(entries))
        // The form built from the stored entry must show the entry text somewhere in its window.
        assertTrue(texts(form.window.decorView).toString(), texts(form.window.decorView).any { "Broken chair" in it })
    }

    @Test
    fun bottomBarFavouritesAndRecentlyVisitedOpenApplications() {
        val dash = dashboard()
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout)
        row(dash, R.id.dashboard_options_recyclerview, "Help Desk").performClick()
        assertEquals(ApplicationDashboardActivityKt::class.java.name, nextStarted(dash)!!.component!!.className)

        // Takes asset-tracker from the application list, then records a visit to its All Assets
        // report so Recently Visited has a row to open.
        val component = ZOHOCreator.getApplicationList(true).first { it.appLinkName == "asset-tracker" }
        MobileUtil.insertAccessedComponents(app, "Asset Tracker",
            com.zoho.creator.framework.model.components.ZCComponent("asharao", "asset-tracker",
                com.zoho.creator.framework.model.components.ZCComponentType.REPORT, "All Assets", "All_Assets", -1))
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Recently_Visited_Layout)
        row(dash, R.id.dashboard_options_recyclerview, "All Assets").performClick()
        idle()
        val opened = nextStarted(dash)!!
        // The opened intent must carry the application the visited component belongs to.
        assertEquals(component.appLinkName, opened.getParcelableExtra<com.zoho.creator.framework.model.ZCApplication>("ZCAPPLICATION")!!.appLinkName)
    }

    @Test
    fun bottomBarNotificationsOpenRecord() {
        val dash = dashboard()
        // The push is delivered through the messaging service. The 3 s idle lets it be stored
        // before the notifications list is opened.
        org.robolectric.Robolectric.setupService(ZCreatorFirebaseMessagingService::class.java).onMessageReceived(com.google.firebase.messaging.RemoteMessage.Builder("push")
            .addData("rfid", "rf-5001").addData("appOwner", "asharao").addData("title", "Help Desk")
            .addData("message", "Ticket 1001 was assigned to you").build())
        idle(3000)
        nextStarted(dash)
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Notification_Layout)
        // The push service stores the notification's rfid alone (insertNewNotificationInTable).
        val stored = rows(dash, R.id.dashboard_options_recyclerview)
        // Exactly one stored notification row must show.
        assertEquals(1, stored.size)
        stored[0].performClick()
        idle()
        val opened = nextStarted(dash)!!
        assertEquals("DetailViewListActivity", opened.component!!.shortClassName.substringAfterLast("."))
        // The part of RFIDCONTENT before the first comma must be the pushed rfid.
        assertEquals("rf-5001", opened.getStringExtra("RFIDCONTENT")!!.substringBefore(","))
    }

    @Test
    fun defaultWorkspaceIsSavedThroughServer() {
        val dash = dashboard()
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Settings_Layout)
        // The default-workspace row opens SettingsActivity. Choosing ioi-support-team and tapping
        // done finishes it once the choice is saved.
        row(dash, R.id.dashboard_options_recyclerview, "Default workspace").performClick()
        val settings = open(SettingsActivity::class.java, nextStarted(dash))
        row(settings, R.id.workspace_list_recyclerview, "ioi-support-team").performClick()
        settings.findViewById<View>(R.id.doneActionLayout).performClick()
        idle()
        assertTrue(settings.isFinishing)
        // Reading the list with false must show ws-2 as the default workspace.
        assertEquals("ws-2", ZOHOCreator.getWorkSpaceList(ZOHOCreator.currentUser!!, false).defaultWorkSpace!!.getWorkSpaceId())
        // Back on the applications, the dashboard shows the new default workspace's applications.
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Applications_Layout)
        // After returning to Applications, the grid shows the new default workspace's apps and not
        // the old ones.
        val shown = texts(dash.findViewById(R.id.gridView1))
        assertTrue(shown.toString(), "Company Setup" in shown && "Help Desk" !in shown)
    }

    @Test
    fun feedbackIsSentWithEditAccessApp() {
        signIn()
        // FeedbackActivity is started with no intent after signing in.
        val feedback = start(FeedbackActivity::class.java)
        val activity = feedback.get()
        activity.findViewById<TextView>(R.id.feedback_message_edittext).text = "Search is slow"
        // Tapping the edit-access field opens a list of apps. Picking Asset Tracker writes its
        // name back into the field.
        activity.findViewById<View>(R.id.feedback_edit_access_app_textview).performClick()
        idle()
        row(activity, R.id.fragment_recycler_view, "Asset Tracker").performClick()
        idle()
        assertEquals("Asset Tracker", activity.findViewById<TextView>(R.id.feedback_edit_access_app_textview).text.toString())
        // The done menu item sends the feedback, and the status text must then read "Sent".
        shadowOf(activity).clickMenuItem(R.id.action_done)
        idle()
        assertEquals("Sent", activity.findViewById<TextView>(R.id.feedback_status_textview).text.toString())
    }

    @Test
    fun settingsListOpensScreens() {
        val dash = dashboard()
        bottomBar(dash, R.id.activity_Dashboard_Bottom_Bar_Settings_Layout)
        val shown = rows(dash, R.id.dashboard_options_recyclerview).flatMap { texts(it) }
        // The settings list must offer at least these five entries.
        assertTrue(shown.toString(), shown.containsAll(listOf("Offline setup", "Default workspace", "Shortcuts", "Privacy", "Sign out")))
        row(dash, R.id.dashboard_options_recyclerview, "Privacy").performClick()
        val privacy = open(SettingsActivity::class.java, nextStarted(dash))
        val crash = privacy.findViewById<SwitchCompat>(R.id.settings_privacy_crash_reports_switch)
        // The crash-report switch must be both unchecked and disabled.
        assertFalse(crash.isChecked || crash.isEnabled)

        // The dashboard's list is clicked again after the privacy screen has started, and "Set
        // passcode" must start CustomPinActivity.
        row(dash, R.id.dashboard_options_recyclerview, "Set passcode").performClick()
        assertEquals(CustomPinActivity::class.java.name, nextStarted(dash)!!.component!!.className)

        val helpDesk = ZOHOCreator.getApplicationList(true).first { it.appLinkName == "help-desk" }
        // Pins Help Desk with a blank 8 by 8 bitmap, and the call must return true so the
        // Shortcuts screen has a row to show.
        assertTrue(AppShortcutsUtil.pinApplicationToLauncher(app, helpDesk, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888), null))
        row(dash, R.id.dashboard_options_recyclerview, "Shortcuts").performClick()
        val shortcuts = open(SettingsActivity::class.java, nextStarted(dash))
        // Tapping the remove icon on the Help Desk row must leave the shortcuts adapter with no
        // items.
        row(shortcuts, R.id.fragment_recycler_view, "Help Desk").findViewById<View>(R.id.offline_setup_application_remove_icon).performClick()
        assertEquals(0, shortcuts.findViewById<RecyclerView>(R.id.fragment_recycler_view).adapter!!.itemCount)
    }
}
