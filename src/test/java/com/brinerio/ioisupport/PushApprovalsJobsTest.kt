/*
 * Robolectric tests that drive the app through its push-notification, approvals, NFC,
 * background-job, database-upgrade and open-URL paths. Each test starts from
 * TestSupport.newProcess and moves between screens the way a user would. It taps the view showing
 * a given text, then starts whichever activity that tap recorded, using the recorded intent.
 * Results are checked both on screen and through the global ZOHOCreator state and
 * SharedPreferencesUtil stores that the screens and services share. Because those stores outlive a
 * single test, tests that depend on a clean store clear it first.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.nfc.NfcAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.TestSupport.texts
import com.firebase.jobdispatcher.JobService
import com.google.firebase.messaging.RemoteMessage
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.DetailViewListActivity
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class PushApprovalsJobsTest {

    @Before
    fun newProcess() = TestSupport.newProcess()

    /**
     * Depth-first search, children in index order, so the first matching view in layout order
     * wins. Only an exact text match on a shown TextView counts, so a hidden view with the same
     * text is never picked. Returns null when nothing matches.
     */
    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the row or view showing [text]: an item click inside a list or grid, else a click. */
    private fun tap(activity: Activity, text: String) {
        // The error lists every text on the screen so a failed lookup shows what was there
        // instead.
        var v: View = find(activity.window.decorView, text) ?: error("no '$text' in ${texts(activity.window.decorView)}")
        // Climbs from the matched text to the nearest clickable ancestor, or to a direct child of
        // a list or grid. For example, a TextView inside a ListView row stops at the row view. If
        // no ancestor qualifies, the cast fails once it passes the decor view, whose parent is not
        // a View.
        while (v.parent !is AdapterView<*> && !v.isClickable) v = v.parent as View
        val list = v.parent as? AdapterView<*>
        // Inside an AdapterView the position and id come from the adapter, so the item-click
        // listener gets the same arguments as a real tap; elsewhere a plain click is enough.
        if (list == null) v.performClick() else list.getPositionForView(v).let { list.performItemClick(v, it, list.getItemIdAtPosition(it)) }
        // Lets the work the tap started run before the caller reads the screen.
        idle(2000)
    }

    @Suppress("UNCHECKED_CAST")
    private fun startNext(from: Activity): Activity {
        // Rebuilds the started class from the recorded component and starts it with that same
        // intent, so its extras reach the new screen.
        val next = nextStarted(from) ?: error("no screen opened from $from")
        return start(Class.forName(next.component!!.className) as Class<Activity>, next).get()
    }

    /** Signs in and opens the application's tile on the apps dashboard. */
    private fun openApp(name: String): Activity {
        // signIn returns the intent that opens the dashboard carrying the signed-in user, so
        // passing it on keeps that user extra.
        val dashboard = start(ZohoCreatorDashBoardActivity::class.java, signIn()).get()
        tap(dashboard, name)
        return startNext(dashboard)
    }

    private fun screenTexts(activity: Activity) = texts(activity.window.decorView)

    @Test
    fun pushTokenIsRegisteredAndMessageOpensTheRecord() {
        signIn()
        val service = Robolectric.setupService(ZCreatorFirebaseMessagingService::class.java)
        // The token alone must leave push registered and an installation id stored in preferences.
        service.onNewToken("fcm-token-1")
        assertTrue(ZOHOCreator.isPushNotificationRegistered(app))
        assertEquals("ins-1", ZOHOCreator.getInsIdFromPref(app))

        // The record screen is expected to show rfid and appOwner joined by a comma, and the
        // stored notification list to hold this rfid.
        val data = mapOf("rfid" to "rf-5001", "appOwner" to "asharao", "title" to "Help Desk", "message" to "Ticket 1001 was assigned to you")
        service.onMessageReceived(RemoteMessage.Builder("fcm@example.com").setData(data).build())
        idle(2000)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single() also asserts that exactly one notification was posted.
        val notification = manager.allNotifications.single()
        assertEquals("1001", notification.channelId)
        assertEquals("rf-5001", ZOHOCreator.getRecordDBHelper()!!.notificationList.single().getRfID())

        // The saved intent of the notification's PendingIntent is what a tap would send, so
        // starting it shows the screen the user would reach.
        val tapIntent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DetailViewListActivity::class.java.name, tapIntent.component!!.className)
        val record = start(DetailViewListActivity::class.java, tapIntent).get()
        assertTrue(screenTexts(record).containsAll(listOf("Help Desk", "Ticket 1001 was assigned to you", "rf-5001,asharao")))

        // A message that names no record is dropped.
        service.onMessageReceived(RemoteMessage.Builder("fcm@example.com").setData(mapOf("title" to "x", "message" to "no record")).build())
        idle(1000)
        // The count stays at one, so the record-less message neither posted nor replaced a
        // notification.
        assertEquals(1, manager.allNotifications.size)
    }

    @Test
    fun pushComponentChoiceSavesThroughServer() {
        // The app dashboard stays open so the application and sections it loaded remain current
        // for the settings screen; it is finished at the end.
        val appDashboard = openApp("Help Desk")
        // Started with no extras, so the settings screen works on the application opened above.
        val settings = start(ApplicationSettingsActivity::class.java).get()
        tap(settings, "Push notification")
        // The chooser is opened for a result, so it is read from nextStartedActivityForResult
        // rather than nextStarted.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ComponentSelectForPushNotification::class.java.name, started.intent.component!!.className)
        val chooser = start(ComponentSelectForPushNotification::class.java, started.intent).get()
        val list = chooser.findViewById<ListView>(R.id.list_view_component_select_push_notification)
        val rows = texts(list)
        assertTrue(rows.toString(), rows.containsAll(listOf("All Tickets", "Ticket Calendar")) && "New Ticket" !in rows)

        // All Tickets was enabled (server data): uncheck it, check the calendar, save.
        tap(chooser, "All Tickets")
        tap(chooser, "Ticket Calendar")
        // Done saves the choice; the result code and finishing state are checked after idling so
        // the save has completed.
        chooser.findViewById<View>(R.id.doneActionLayout).performClick()
        idle(2000)
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertTrue(chooser.isFinishing)
        // The in-memory section list must already carry the new flags before anything is fetched
        // again.
        val components = ZOHOCreator.getCurrentSectionList()!!.flatMap { it.getComponents() }.associateBy { it.getComponentLinkName() }
        assertTrue(components["Ticket_Calendar"]!!.isNotificationEnabled())
        assertFalse(components["All_Tickets"]!!.isNotificationEnabled())
        // The server kept it: the sections fetched again say the same.
        val fetched = ZOHOCreator.getSectionList(ZOHOCreator.getCurrentApplication()!!, true).flatMap { it.getComponents() }
        assertEquals(listOf("Ticket_Calendar"), fetched.filter { it.isNotificationEnabled() }.map { it.getComponentLinkName() })
        appDashboard.finish()
    }

    @Test
    fun approvalsListPendingRecordsAndApproveOne() {
        val appDashboard = openApp("Help Desk")
        // The Pending Approvals tile on the app dashboard opens the approvals screen.
        tap(appDashboard, "Pending Approvals")
        val approvals = startNext(appDashboard)
        assertTrue(approvals is ApprovalTasksActivity)
        // Tapping a pending row fills the details view on the same screen; no new activity starts.
        tap(approvals, "Printer jam on floor 2")
        val details = approvals.findViewById<TextView>(R.id.approval_details_textview).text.toString()
        assertTrue(details, details.contains("Subject: Printer jam on floor 2") && details.contains("ravi.k@example.com submitted: Needs a new drum"))

        // The comment is set before approving because it is sent with the approval and must show
        // up in the record's history.
        approvals.findViewById<EditText>(R.id.approval_comment_edittext).setText("Drum ordered")
        approvals.findViewById<View>(R.id.approval_approve_button).performClick()
        idle(2000)
        // After approving, the details view shows a one-line summary and the pending list is
        // empty.
        assertEquals("Record 1001: approve", approvals.findViewById<TextView>(R.id.approval_details_textview).text.toString())
        assertEquals(0, approvals.findViewById<ListView>(R.id.approval_tasks_listview).count)
        // The server recorded it: the record is now among the completed approvals, with the comment.
        assertEquals(listOf("1001"), ZOHOCreator.getApprovalTasks("asharao", "help-desk", false).map { it.recordId })
        // last() takes the newest history entry, which is the approval just made.
        val history = ZOHOCreator.getApprovalDetails("asharao", "help-desk", "New_Ticket", "1001", "ap-1").history.last()
        assertEquals("approve: Drum ordered", history.action + ": " + history.comment)
    }

    @Test
    fun nfcForegroundDispatchFollowsTheApplicationDashboard() {
        // Both the NFC hardware flag and the package feature are set so
        // NfcAdapter.getDefaultAdapter returns an adapter under Robolectric.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val dashboard = start(ZohoCreatorDashBoardActivity::class.java, signIn()).get()
        tap(dashboard, "Help Desk")
        val next = nextStarted(dashboard)!!
        // Keeps the controller, not just the activity, so the test can pause and resume it.
        val controller = start(ApplicationDashboardActivityKt::class.java, next)
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(app))
        // Resuming must enable foreground dispatch for this very activity, with a single
        // NDEF_DISCOVERED filter.
        assertEquals(controller.get(), nfc.enabledActivity)
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, nfc.filters.single().getAction(0))
        // Pausing must disable dispatch for the same activity.
        controller.pause()
        assertEquals(controller.get(), nfc.disabledActivity)

        val tagIntent = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        // A tag arriving while the screen is in front comes as a new intent. The check below
        // requires the activity to adopt it as its current intent.
        controller.resume().newIntent(tagIntent)
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, controller.get().intent.action)
    }

    @Test
    fun offlineFormAccessJobIsScheduledAfterSignInAndRuns() {
        val prefs = SharedPreferencesUtil.getSharedPreferencesObj("OFFLINE_FORM_ACCESS")
        // A pending offline-form entry; once the job has run, this store must be empty.
        prefs.edit().putString("asharao/help-desk/New_Ticket", "3").commit()
        // SharedPreferencesUtil keeps the JVM's first Application (one per process in the app), so its stores outlive a test.
        SharedPreferencesUtil.getSharedPreferencesObj("OFFLINE_FORM_ACCESS_SCHEDULE").edit().clear().commit()
        // Opening the signed-in dashboard schedules the job. Under Robolectric the scheduler shows
        // up as an AlarmManager alarm whose PendingIntent carries the job tag in
        // JobService.EXTRA_TAG.
        start(ZohoCreatorDashBoardActivity::class.java, signIn())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Other alarms may be pending; exactly one must carry this job's tag.
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.getStringExtra(JobService.EXTRA_TAG) == "OFFLINE_FORM_ACCESS_SCHEDULE" }
        val jobIntent = shadowOf(alarm.operation).savedIntent
        assertEquals(AppUpdateService::class.java.name, jobIntent.component!!.className)

        // Runs the service the way the scheduler would: create, then one start command with the
        // saved intent.
        val controller = Robolectric.buildService(AppUpdateService::class.java, jobIntent).create().startCommand(0, 1)
        assertTrue(SharedPreferencesUtil.getSharedPreferencesObj("OFFLINE_FORM_ACCESS_SCHEDULE").getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_FINISHED", false))
        // The job consumes every pending entry it was given.
        assertTrue(prefs.all.isEmpty())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun signedOutJobsSetTheirFlagsAndForceUpdateReschedules() {
        // Each call builds a fresh AppUpdateService, runs create and one start command with the
        // tag, and returns the service.
        fun run(tag: String) = Robolectric.buildService(AppUpdateService::class.java,
            Intent(app, AppUpdateService::class.java).putExtra(JobService.EXTRA_TAG, tag)).create().startCommand(0, 1).get()
        // SharedPreferencesUtil keeps the JVM's first Application (one per process in the app), so its stores outlive a test.
        listOf("OFFLINE_FORM_ACCESS_SCHEDULE", "SAKE_FEDBACK_INFO", "APP_UPDATE_RECOMMENTATION").forEach { SharedPreferencesUtil.getSharedPreferencesObj(it).edit().clear().commit() }
        // A signed-in job is finished without running while signed out.
        assertTrue("ignored job finished", shadowOf(run("OFFLINE_FORM_ACCESS_SCHEDULE")).isStoppedBySelf)
        // The absent flag shows the job body never ran.
        assertFalse(SharedPreferencesUtil.getSharedPreferencesObj("OFFLINE_FORM_ACCESS_SCHEDULE").contains("IS_OFFLINE_FORM_ACCESS_SCHEDULE_FINISHED"))

        // The feedback job runs while signed out and sets SHOW_FEEDBACK_INFO.
        run("FEEDBACK_INFO_SCHEDULE")
        assertTrue("feedback", SharedPreferencesUtil.getSharedPreferencesObj("SAKE_FEDBACK_INFO").getBoolean("SHOW_FEEDBACK_INFO", false))
        // The force-update job stops itself, sets a retry flag and schedules its next run.
        val service = run("FORCE_UPDATE_JOB")
        assertTrue("stopped", shadowOf(service).isStoppedBySelf)
        assertTrue("retry", SharedPreferencesUtil.getSharedPreferencesObj("APP_UPDATE_RECOMMENTATION").getBoolean("RETRY_VERSION_FETCH_TASK", false))
        // Exactly one alarm may be pending, and it must be the rescheduled force-update job.
        val next = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals("FORCE_UPDATE_JOB", shadowOf(next.operation).savedIntent.getStringExtra(JobService.EXTRA_TAG))
        // FORCE_UPDATE_CHECK_INTERVAL is in seconds, and 60 seconds of slack allow for time that
        // has passed. For example, an interval of 3600 requires a trigger more than 3,540,000 ms
        // ahead.
        assertTrue("interval", next.triggerAtMs - System.currentTimeMillis() > (AppUpdateService.FORCE_UPDATE_CHECK_INTERVAL - 60) * 1000L)
    }

    @Test
    fun oldRecordsDatabasesUpgradeToVersion5() {
        // Each old version 1 to 4 is rebuilt from scratch with the same minimal schema and one
        // component row.
        for (version in 1..4) {
            app.deleteDatabase("zohocreator")
            // Deleting the file and clearing the cached helper makes the next open go through the
            // upgrade path instead of reusing an open database.
            ZOHOCreator.setRecordsDBHelper(null)
            SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("zohocreator"), null).use { db ->
                db.execSQL("CREATE TABLE view_details(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, COMP_LINK_NAME text)")
                db.execSQL("CREATE TABLE components_table(COMPONENT_ID text, COMPONENT_LINK_NAME text, COMPONENT_NAME text, COMPONENT_TYPE text, APP_CATEGORY text, APPLICATION_ID text)")
                db.execSQL("INSERT INTO components_table VALUES ('c1', 'All_Tickets', 'All Tickets', 'REPORT', '1', 'a1')")
                // Sets the SQLite user_version, which SQLiteOpenHelper compares with its own
                // version to choose the upgrade steps to run.
                db.version = version
            }
            // Starting the splash screen opens the records database here; the checks below require
            // the upgrade to have run.
            start(SplashScreen::class.java)
            val db = SQLiteDatabase.openDatabase(app.getDatabasePath("zohocreator").path, null, SQLiteDatabase.OPEN_READONLY)
            db.use {
                assertEquals(5, it.version)
                val viewColumns = it.rawQuery("PRAGMA table_info(view_details)", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }
                assertTrue("v$version $viewColumns", viewColumns.containsAll(listOf("FILES_DOWNLOAD_STATUS", "NO_OF_FILES_DOWNLOADED")))
                // The existing row must survive the upgrade with its name, and the added column
                // must be null.
                it.rawQuery("SELECT COMPONENT_NAME, COMPONENT_SPECIFIC_PROPERTIES FROM components_table", null).use { c ->
                    assertTrue(c.moveToFirst())
                    assertEquals("All Tickets", c.getString(0))
                    assertNull(c.getString(1))
                }
            }
        }
    }

    @Test
    fun viewMigrationGoesOnPastAViewWithNoSearch() {
        app.deleteDatabase("zohocreator")
        ZOHOCreator.setRecordsDBHelper(null)
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("zohocreator"), null).use { db ->
            db.execSQL("CREATE TABLE view_details(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, COMP_LINK_NAME text, TIME_ZONE text, " +
                "SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text, DOWNLOADED_COUNT text, TOTAL_RECORDS_COUNT text)")
            // SEARCH_CRITERIA is left null, so this is the view with no search.
            db.execSQL("INSERT INTO view_details(TABLE_NAME, APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, TIME_STAMP, DOWNLOADED_COUNT) VALUES ('zc_v1', 'asharao', 'help-desk', 'All_Tickets', '1', '2')")
            db.execSQL("CREATE TABLE zc_v1(ID text)")
            db.execSQL("CREATE TABLE auto_cache_view_details(TABLE_NAME text)")
            db.execSQL("INSERT INTO auto_cache_view_details VALUES ('zc_auto1')")
            db.execSQL("CREATE TABLE zc_auto1(ID text)")
            // Version 2 makes the upgrade run the view migration on this table.
            db.version = 2
        }
        start(SplashScreen::class.java)
        SQLiteDatabase.openDatabase(app.getDatabasePath("zohocreator").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
            // The view without a search is kept under its offline name; the auto-cache view is dropped.
            assertTrue(tables.toString(), "zcViewOffline_asharao_help-desk_All_Tickets" in tables)
            assertFalse(tables.toString(), "zc_auto1" in tables)
        }
    }

    @Test
    fun insertValuesIntoTableCountsInsertedRowsAndRollsBackOnBadValue() {
        val storage = RecordsDataBaseStorage(app)
        val db = storage.writableDatabase
        // The composite primary key makes a second ("A") row for the same owner a conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_forms(APP_OWNER text, COMP_LINK_NAME text, PRIMARY KEY(APP_OWNER, COMP_LINK_NAME))")
        // A non-String owner is put as a Byte; the second batch below uses this to carry a bad
        // value.
        fun row(comp: String, owner: Any = "asharao") = ContentValues().apply { put("COMP_LINK_NAME", comp); if (owner is String) put("APP_OWNER", owner) else put("APP_OWNER", owner as Byte) }
        // With CONFLICT_IGNORE the repeated A is skipped, so the returned count is 2 of the 3 rows
        // given: only rows actually inserted are counted.
        assertEquals(2, storage.insertValuesIntoTable(db, "offline_forms", listOf(row("A"), row("B"), row("A")), SQLiteDatabase.CONFLICT_IGNORE))
        // Whether or not this batch throws, the count below must stay at 2, so the good C row must
        // be rolled back along with the bad D row.
        try {
            storage.insertValuesIntoTable(db, "offline_forms", listOf(row("C"), row("D", 1.toByte())), SQLiteDatabase.CONFLICT_IGNORE)
        } catch (expected: RuntimeException) {
        }
        assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(db, "offline_forms"))
        // Closing the storage lets later tests reopen the database file.
        storage.close()
    }

    @Test
    fun sameWindowOpenUrlLoadsInPlaceOrHandsTheUrlBack() {
        // The helper installed at start-up; StartSignInTest checks it is ApplicationUIHelperImpl.
        val helper = ZCBaseUtil.getApplicationUIHelper()!!
        // Asset Tracker (bottom bar layout): a component of the same application loads in place.
        val assets = openApp("Asset Tracker") as ApplicationDashboardActivityKt
        val assetList = ZOHOCreator.getCurrentSectionList()!!.flatMap { it.getComponents() }.single { it.getComponentLinkName() == "Asset_List" }
        ZOHOCreator.setCurrentComponent(assetList)
        // True means the URL was handled. In this layout the component loads into the open screen,
        // so the screen stays open and the view model references the component.
        assertTrue(helper.handleSameWindowOpenURL(assets, Intent().putExtra("zc_NextUrl", "next"), null, "#Report:Asset_List"))
        idle(1000)
        assertFalse(assets.isFinishing)
        assertEquals(assetList, assets.viewModel.loadedComponentReference)

        // Help Desk (one column list): the URL is handed back to the caller and the screen closes.
        val helpDesk = start(ZohoCreatorDashBoardActivity::class.java).get().let { tap(it, "Help Desk"); startNext(it) }
        // Makes a Help Desk component current before the URL is handled.
        ZOHOCreator.setCurrentComponent(ZOHOCreator.getCurrentSectionList()!!.flatMap { it.getComponents() }.first())
        val openUrlIntent = Intent(app, DetailViewListActivity::class.java)
        assertTrue(helper.handleSameWindowOpenURL(helpDesk as ApplicationDashboardActivityKt, openUrlIntent, null, "#Report:All_Tickets"))
        // The URL goes back to the caller in the OPEN_URL result extra, the given intent is
        // started, and the screen finishes.
        assertEquals("#Report:All_Tickets", shadowOf(helpDesk).resultIntent.getStringExtra("OPEN_URL"))
        assertEquals(openUrlIntent, shadowOf(helpDesk).nextStartedActivity)
        assertTrue(helpDesk.isFinishing)
    }
}
