/*
 * Drives the offline screens of the settings activity end to end under Robolectric: it keeps
 * components offline, stops and removes them, checks the daily auto-sync alarm and its worker,
 * sets the alarm again after system broadcasts, and sends an entry saved offline once the network
 * is back. Setup reports a charged, connected phone and starts a new process. Each test then opens
 * the offline setup, picks an application and taps a component. The tap only records a start of
 * the syncing service, so `runStartedService` replays the last recorded start against one
 * `ServiceController`. The `serviceCreated` flag and `startId` counter carry that controller's
 * state across the test and into teardown.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.texts
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.form.FormActivity
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.Calendar

/** J33-J36: keeping components offline, stopping and removing them, the daily auto-sync, what comes back after a reboot. */
@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    /**
     * One controller for the whole test, so repeated downloads reach the same service instance
     * whose binder was registered in setUp.
     */
    private lateinit var service: ServiceController<OfflineComponentSyncingService>
    /**
     * True only between create and destroy, so teardown never destroys a service that was never
     * created or was already destroyed.
     */
    private var serviceCreated = false
    /**
     * Null until openOfflineSetup runs, so tests that start no settings screen skip its pause,
     * stop and destroy.
     */
    private var settings: ActivityController<SettingsActivity>? = null
    /**
     * Raised before each startCommand, so every replayed start gets a new id: 1 for the first
     * download, 2 for the next.
     */
    private var startId = 0

    @Before
    fun setUp() {
        // Android binds the app to the syncing service once the service runs: Robolectric hands out this instance's binder.
        service = Robolectric.buildService(OfflineComponentSyncingService::class.java)
        // Without this mapping a bind to the syncing service would have no binder to return, and
        // the app's binding helper could not reach the service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, OfflineComponentSyncingService::class.java), service.get().onBind(null))
        // WorkManager's constraints (network, battery not low) as a charged, connected phone reports them.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        // The capabilities go on the active network, so a check of the active network sees Wi-Fi
        // with a validated internet connection.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Runs after the battery and network state are set, so the new process starts with both
        // already in place.
        TestSupport.newProcess()
    }

    @After
    fun tearDown() {
        // Pause, stop and destroy run in the order Android uses, and the safe calls skip all three
        // when no settings screen was opened.
        settings?.pause()?.stop()?.destroy()
        if (serviceCreated) service.destroy()
        // Clears the app's binding to the offline services, so the next test does not start with a
        // connection left from this one.
        OfflineComponentSyncingServiceApplicationBindingHelper.unBindFromOfflineServices()
    }

    /**
     * Signs in first, because the offline setup intent is built for a signed-in user, then keeps
     * the controller for teardown.
     */
    private fun openOfflineSetup(): SettingsActivity {
        TestSupport.signIn()
        settings = TestSupport.start(SettingsActivity::class.java, DashboardOptionsActivity.getIntentForOffline(app))
        return settings!!.get()
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so rows that are not laid out
     * are missed.
     */
    private fun rows(activity: Activity, listId: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(listId)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Matches on trimmed texts anywhere in the row; when nothing matches, the error lists every
     * row's texts to show what was on screen.
     */
    private fun row(activity: Activity, listId: Int, text: String): View =
        rows(activity, listId).firstOrNull { r -> texts(r).any { it.trim() == text } } ?: error("no row $text in ${rows(activity, listId).map { texts(it) }}")

    /**
     * The idle lets the component list for the tapped application load before the test reads it.
     */
    private fun openApplication(activity: SettingsActivity, name: String) {
        row(activity, R.id.offline_setup_applications_recyclerview, name).performClick()
        idle()
    }

    /** Back to the first screen. (activity.onBackPressed() leaves the fragment back stack as it is under Robolectric here.) */
    private fun back(activity: SettingsActivity) {
        activity.supportFragmentManager.popBackStackImmediate()
        idle()
    }

    /**
     * Component rows live in their own list, separate from the first screen's applications list.
     */
    private fun component(activity: SettingsActivity, name: String) = row(activity, R.id.offline_setup_components_list_recyclerview, name)

    private fun status(activity: SettingsActivity, name: String): String =
        component(activity, name).findViewById<android.widget.TextView>(R.id.offline_setup_component_status_textview).text.toString()

    /** Taps the component; the download it asks for then runs as Android runs the started service. */
    private fun tapAndRunService(activity: SettingsActivity, name: String, beforeRun: () -> Unit = {}) {
        // The tap records a start of the syncing service but does not run it, so nothing downloads
        // until runStartedService.
        component(activity, name).performClick()
        // The 500 ms idle gives the tap's work time to reach the service start before `beforeRun`
        // acts, for example before it drops the network.
        idle(500)
        beforeRun()
        runStartedService()
    }

    /** The last start of the syncing service for a component (binds are recorded among the started services too). */
    private fun startedDownload(): Intent? = generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.hasExtra("ZC_COMPONENT") }

    /**
     * Has no effect unless a download was started first, because it fails when no start with a
     * component extra has been recorded.
     */
    private fun runStartedService(whileRunning: () -> Unit = {}) {
        // The sequence drains every started-service entry, so a second call right after finds
        // nothing until another start is recorded.
        val intent = startedDownload() ?: error("no download started")
        service.withIntent(intent)
        // Create runs once per service life; later downloads in the same test only add a start
        // command.
        if (!serviceCreated) service.create().also { serviceCreated = true }
        service.startCommand(0, ++startId)
        // Runs right after startCommand and before the idle, so assertions there see the component
        // while it is still syncing.
        whileRunning()
        // The 1500 ms idle lets the download finish and the row update before the caller checks
        // status or alerts.
        idle(1500)
    }

    /** The texts of the alert showing, title first. */
    private fun latestAlert(): List<String>? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.let { texts(it.window!!.decorView) }

    /**
     * Reads the count straight from the user database's SQLite table; the square brackets let
     * table names with hyphens work in the query.
     */
    private fun storedRecords(table: String): Int =
        ZOHOCreator.getRecordDBHelper()!!.getUserDatabaseImpl().getSqLiteOpenHelper().readableDatabase
            .rawQuery("SELECT COUNT(*) FROM [$table]", null).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Picks the alarm whose PendingIntent carries the auto-sync receiver's action, so other
     * scheduled alarms are ignored; null when none is set.
     */
    private fun autoSyncAlarm() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .firstOrNull { shadowOf(it.operation).savedIntent.action == AutoSyncTaskScheduleBroadcastReceiver.getActionString(app) }

    @Test
    fun j33_tappedComponentIsStoredWithItsRecordsAndShowsLastSyncedTime() {
        val activity = openOfflineSetup()
        openApplication(activity, "Help Desk")
        // Only the first text of each row is compared, so the application heading comes first and
        // then its two components.
        assertEquals(listOf("Tickets", "New Ticket", "All Tickets"), rows(activity, R.id.offline_setup_components_list_recyclerview).map { texts(it).first() })

        tapAndRunService(activity, "All Tickets") {
            assertEquals("Syncing", status(activity, "All Tickets"))
            assertEquals(View.VISIBLE, component(activity, "All Tickets").findViewById<View>(R.id.offline_setup_component_stop_icon).visibility)
        }
        // The status is also the assertion message, so a failure shows the text the row really
        // had.
        assertTrue(status(activity, "All Tickets"), status(activity, "All Tickets").startsWith("Last synced today at "))
        // The table name follows the pattern the app's offline views use; 2 is the number of
        // records the server returns for this report.
        assertEquals(2, storedRecords("zcViewOffline_asharao_help-desk_All_Tickets"))
        // The foreground notification opens the offline setup.
        val notification = shadowOf(service.get()).lastForegroundNotification
        // The extra on the notification's content intent names the screen to load, so a tap on it
        // opens the offline setup.
        assertEquals("settings_offline_setup", shadowOf(notification.contentIntent).savedIntent.getStringExtra("LOAD_SCREEN"))

        // Back on the first screen the component is listed under its application.
        back(activity)
        // Keeps only the expected labels from the first five texts, which checks their order
        // (application, component, state) and ignores other labels.
        assertEquals(listOf("Help Desk", "All Tickets", "Stored offline"),
            texts(activity.findViewById(R.id.offline_setup_applications_recyclerview)).map { it.trim() }.take(5).filter { it in setOf("Help Desk", "All Tickets", "Stored offline") })

        // The service ends: the app lets go of its binding to it.
        service.destroy()
        // Reset so tearDown does not destroy the service a second time.
        serviceCreated = false
        // Exactly one connection released shows the app had a single binding and let it go when
        // the service ended.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun j33_unsupportedDownloadErrorAndNoNetworkAlert() {
        val activity = openOfflineSetup()
        openApplication(activity, "Leave Requests")

        tapAndRunService(activity, "Apply Leave")
        // The title is the component name, then the message, then the button.
        assertEquals(listOf("Apply Leave", "This component cannot be kept offline.", "OK"), latestAlert())
        // After the unsupported alert the row keeps that state instead of going back to blank.
        assertEquals("Not supported offline", status(activity, "Apply Leave"))

        // The network goes away while the report downloads: a download error.
        tapAndRunService(activity, "My Leaves") { TestSupport.setNetwork(false) }
        // Alert titles here name the component, like the unsupported alert above.
        assertEquals(listOf("My Leaves", "The download failed. Try again later.", "OK"), latestAlert())

        // Without network a tap only alerts.
        component(activity, "My Leaves").performClick()
        // The idle gives the tap time to alert, and gives it time to start a download if it were
        // going to.
        idle(500)
        // With no network the alert has no title, only the message and its button.
        assertEquals(listOf("No network connection.", "OK"), latestAlert())
        // Null here also relies on the earlier replays having drained the recorded starts.
        assertNull(startedDownload())
        // The network error does not change the state the row showed before.
        assertEquals("Not supported offline", status(activity, "My Leaves"))
    }

    @Test
    fun j33_applicationWithoutOfflineSupportShowsSubscriptionMessage() {
        val activity = openOfflineSetup()
        openApplication(activity, "Asset Tracker")
        // Applications with no offline support show this message in place of a component list.
        val message = activity.findViewById<android.widget.TextView>(R.id.offline_setup_components_list_no_components_found_textView)
        assertEquals(View.VISIBLE, message.visibility)
        // The message compared is the admin's subscription text from the app's resources.
        assertEquals(app.getString(R.string.offlinesetup_subscription_message_foradmin), message.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.offline_setup_components_list_recyclerview).visibility)
    }

    @Test
    fun j34_stopIconCancelsTheDownloadAndRemoveDeletesStoredData() {
        val activity = openOfflineSetup()
        openApplication(activity, "Help Desk")
        // Only the tap; the service start runs below inside the synchronized block.
        component(activity, "All Tickets").performClick()
        idle(500)
        // A slow server: the download waits for the server while the user taps stop.
        val server = Class.forName("com.zoho.creator.framework.utils.StandInServer").getField("INSTANCE").get(null)!!
        // Holds the server object's monitor for the whole replay, so any download code that locks
        // the same object blocks until the stop tap is done.
        synchronized(server) {
            runStartedService {
                // Gives the download time to start before stop is tapped.
                Thread.sleep(300)
                component(activity, "All Tickets").findViewById<View>(R.id.offline_setup_component_stop_icon).performClick()
            }
        }
        // The lock is free again here, so this idle lets the cancelled download end and the row
        // update.
        idle(1500)
        // A stopped download leaves the status blank and hides the stop icon, with no alert.
        assertEquals("", status(activity, "All Tickets"))
        assertEquals(View.GONE, component(activity, "All Tickets").findViewById<View>(R.id.offline_setup_component_stop_icon).visibility)
        assertNull(latestAlert())

        // Downloaded again (continuing the stopped download), then removed from the first screen.
        tapAndRunService(activity, "All Tickets")
        // The second download reaches the synced state even though the first was cancelled.
        assertTrue(status(activity, "All Tickets").startsWith("Last synced today at "))
        back(activity)
        // The remove icon is on the component's row in the first screen's list, not on the
        // application row.
        row(activity, R.id.offline_setup_applications_recyclerview, "All Tickets").findViewById<View>(R.id.offline_setup_application_remove_icon).performClick()
        idle()
        assertFalse(texts(activity.findViewById(R.id.offline_setup_applications_recyclerview)).any { it.trim() == "All Tickets" })
        // Removal must clear both the saved-view entry and the view's table, or stored data would
        // remain.
        assertNull(ZOHOCreator.getRecordDBHelper()!!.getSavedViewTableName("help-desk", "asharao", "All_Tickets"))
        assertFalse(ZOHOCreator.getRecordDBHelper()!!.isTableAvailable("zcViewOffline_asharao_help-desk_All_Tickets"))
    }

    @Test
    fun j35_dailyAlarmRunsAutoSyncWorkerAndSwitchOffCancelsIt() {
        val activity = openOfflineSetup()
        openApplication(activity, "Help Desk")
        tapAndRunService(activity, "All Tickets")
        // The first component stored offline schedules the daily alarm.
        val alarm = autoSyncAlarm()
        assertNotNull(alarm)
        val at = Calendar.getInstance().apply { timeInMillis = alarm!!.triggerAtTime }
        // Read in the default time zone: the trigger time falls at 02:00 on the device clock.
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(AlarmManager.INTERVAL_DAY, alarm!!.interval)
        // The time before the worker runs, to be compared with the time after it.
        val syncedBefore = ZOHOCreator.getRecordDBHelper()!!.getOfflineApplicationListWithComponents(null, null)[0].offlineComponentList!![0].lastSyncedTime

        // 02:00: the alarm's broadcast queues the worker, which stores the component again.
        Thread.sleep(20)
        // Sending the PendingIntent delivers the alarm's broadcast at once; the 20 ms sleep before
        // it lets the new sync time differ from syncedBefore.
        alarm.operation!!.send()
        idle(3000)
        // The worker is queued as unique work under this name, so a single WorkInfo is expected.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Offline_Auto_Sync_Task").get()
        // SUCCEEDED only if the network and battery constraints from setUp were met.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.map { it.state })
        val stored = ZOHOCreator.getRecordDBHelper()!!.getOfflineApplicationListWithComponents(null, null)[0].offlineComponentList!![0]
        // Both must hold: the component is still stored and its sync time moved forward.
        assertTrue(stored.isStoredInOffline && stored.lastSyncedTime > syncedBefore)
        // Its ongoing notification is gone once the sync ends.
        assertNull(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(500))

        // Switching auto-sync off cancels the alarm.
        back(activity)
        // The switch is on the first screen, so the test goes back before tapping it.
        activity.findViewById<SwitchCompat>(R.id.offline_setup_autosync_switch).performClick()
        idle()
        assertNull(autoSyncAlarm())
        // The user's choice is saved as well as the alarm cancelled.
        assertFalse(OfflineSyncingUtil.isAutoSyncEnabledByUser(app))
    }

    @Test
    fun j36_alarmIsSetAgainAfterRebootAndTimeChange() {
        val activity = openOfflineSetup()
        openApplication(activity, "Help Desk")
        tapAndRunService(activity, "All Tickets")
        // The shadow lists scheduled alarms; cancelling goes through the real AlarmManager.
        val am = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Each broadcast is tested on its own, starting from no alarms.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED)) {
            // A copy of the list is cancelled, since cancelling changes the shadow's list while it
            // is walked.
            am.scheduledAlarms.toList().forEach { (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it.operation) }
            assertNull(autoSyncAlarm())
            // Only the broadcast runs here, so an alarm found afterwards was set by its receiver.
            app.sendBroadcast(Intent(action))
            idle(300)
            // The action is the assertion message, so a failure names the broadcast that did not
            // set the alarm.
            assertNotNull(action, autoSyncAlarm())
        }
    }

    @Test
    fun j36_entrySavedOfflineIsSentWhenTheNetworkIsBack() {
        // The form is kept offline, so it opens without network.
        val settings = openOfflineSetup()
        openApplication(settings, "Help Desk")
        // The form is stored offline before the network drops, so it can open without one.
        tapAndRunService(settings, "New Ticket")
        // Passing true to getApplicationList is meant to give the list without fetching from the
        // server.
        val helpDesk = ZOHOCreator.getApplicationList(true).first { it.appLinkName == "help-desk" }
        TestSupport.setNetwork(false)
        // The dashboard gets the application as a parcelable extra under the key it reads.
        val dashboard = TestSupport.start(ApplicationDashboardActivityKt::class.java, Intent().putExtra("ZCAPPLICATION", helpDesk)).get()
        row(dashboard, R.id.sectionsCustomRecyclerView, "New Ticket").performClick()
        idle()
        // nextStarted reads the form intent the dashboard recorded, and that intent starts the
        // form.
        val form = TestSupport.start(FormActivity::class.java, TestSupport.nextStarted(dashboard)!!).get()
        // The form's single fragment wraps its fields in one child group; the fields are that
        // group's children.
        val content = (form.supportFragmentManager.fragments.single().view as ViewGroup).getChildAt(0) as ViewGroup
        val views = (0 until content.childCount).map { content.getChildAt(it) }
        assertEquals(listOf("New Ticket", "Subject", "Priority", "Status", "Submit"), texts(content))
        // The first EditText is the Subject field.
        views.filterIsInstance<EditText>()[0].setText("Door lock broken")
        views.filterIsInstance<Button>().single().performClick()
        idle()
        val records = ZOHOCreator.getRecordDBHelper()!!
        // Submitted without network, the entry is counted as unsynced.
        assertEquals(1, records.offlineUnsyncedEntriesCount)
        val serverData = File(app.filesDir, "standin/data.json")
        // Checks the server's data file to prove the entry was not sent yet.
        assertFalse(serverData.readText().contains("Door lock broken"))

        // The network is back: the receiver starts OfflineService, which sends the entry.
        TestSupport.setNetwork(true)
        // Drains earlier starts, so the next entry read after the broadcast is the one the
        // receiver started.
        while (shadowOf(app).nextStartedService != null) continue
        // The connectivity broadcast is what the receiver acts on once the network is back.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(300)
        val started = shadowOf(app).nextStartedService
        assertEquals(OfflineService::class.java.name, started.component!!.className)
        // Runs the exact intent the receiver started, extras included.
        Robolectric.buildService(OfflineService::class.java, started).create().startCommand(0, 1)
        idle()
        // Zero unsynced plus zero failed means the entry was sent, not just moved to the failed
        // list.
        assertEquals(0, records.offlineUnsyncedEntriesCount + records.allFailedEntriesCount)
        // The file format is checked with a space after the colon, as the server writes it.
        assertTrue(serverData.readText().contains("\"Subject\": \"Door lock broken\""))
    }
}
