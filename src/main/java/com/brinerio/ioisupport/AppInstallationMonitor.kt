/*
 * Keeps a list of applications whose installation is still running, and one background thread that
 * checks them in rounds until the list is empty. Callers get the shared monitor from
 * getAppInstallationMonitorInstance, set a callback, then add applications; the first add starts
 * the thread. Each round copies the list under the object's lock, queries every task, removes
 * finished tasks from the records database and from the list, and posts one outcome through the
 * main-thread handler. The caller's thread and the poller share the pending list and the thread
 * reference, and both are only touched while holding the monitor's lock.
 */
package com.brinerio.ioisupport

import android.os.Handler
import android.os.Looper
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Follows the gallery applications being installed. While any is pending it asks the server
 * every few seconds for each install task's result, off the main thread. A finished task is
 * removed from the records database; the new application list (with the still pending
 * applications first) or the error reaches the callback on the main thread.
 */
class AppInstallationMonitor private constructor() {

    interface AppInstallationCallback {
        fun onErrorOccurred()
        fun onSuccess(taskIdList: List<String>)
        fun onSuccess(taskIdList: List<String>, zcApplicationList: MutableList<ZCApplication>)
        fun onNetworkFailed()
    }

    /**
     * Guarded by this object's lock, because adds come from callers while the poller reads and
     * prunes it.
     */
    private val pendingApplications: MutableList<ZCApplication> = ArrayList()
    private var appInstallationCallback: AppInstallationCallback? = null
    /**
     * Null means no poller is running; it is set and cleared only under the lock.
     */
    private var pollingThread: Thread? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAppInstallationCallback(callback: AppInstallationCallback?) {
        appInstallationCallback = callback
    }

    @Synchronized
    fun addZCApplicationIfTaskIdNotExists(zcApplication: ZCApplication) {
        // Duplicates are detected by task id, so adding the same task twice keeps one entry; two
        // applications whose task ids are both null also count as the same.
        if (pendingApplications.none { it.installationTaskId == zcApplication.installationTaskId }) {
            pendingApplications.add(zcApplication)
        }
        // Only the first add after the thread has ended starts a new one; later adds join the
        // running poller's next round.
        if (pollingThread == null) {
            pollingThread = Thread { pollPendingInstallations() }
            pollingThread!!.start()
        }
    }

    private fun pollPendingInstallations() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                // The sleep comes before each check, so the first query happens 3 seconds after
                // the first add.
                Thread.sleep(POLLING_INTERVAL_MILLIS)
                if (!checkPendingInstallations()) {
                    return
                }
            }
        } catch (e: InterruptedException) {
            // stopped by a newer monitor
        } finally {
            // Clearing this on every exit (return, interrupt or exception) lets the next add start
            // a fresh poller.
            synchronized(this) { pollingThread = null }
        }
    }

    /** One round over the pending tasks; returns whether polling goes on. */
    private fun checkPendingInstallations(): Boolean {
        // The network calls below run on this snapshot without holding the lock, so adds are not
        // blocked during a round.
        val pending = synchronized(this) { ArrayList(pendingApplications) }
        val installedTaskIds = ArrayList<String>()
        val failedTaskIds = ArrayList<String>()
        try {
            for (zcApplication in pending) {
                val taskId = zcApplication.installationTaskId ?: continue
                val result: Map<String, String?> = ZOHOCreator.getGalleryAppInstalledAppLinkName(zcApplication.appOwner ?: "", taskId)
                // A non-empty link name means installed and a non-empty ERROR means failed; a
                // result with neither leaves the task pending for the next round.
                if (!result["APP_LINK_NAME"].isNullOrEmpty()) {
                    installedTaskIds.add(taskId)
                } else if (!result["ERROR"].isNullOrEmpty()) {
                    failedTaskIds.add(taskId)
                }
            }
            val finishedTaskIds = installedTaskIds + failedTaskIds
            if (finishedTaskIds.isNotEmpty()) {
                // Finished tasks leave the database before they leave the in-memory list.
                ZOHOCreator.getRecordDBHelper()?.removePendingGalleryAppsInstallationInfo(finishedTaskIds)
            }
            // Only finished ids are removed, so applications added during the round stay pending.
            val stillPending = synchronized(this) {
                pendingApplications.removeAll { it.installationTaskId in finishedTaskIds }
                ArrayList(pendingApplications)
            }
            // A failure outranks success: if any task failed in this round, only onErrorOccurred
            // is posted, even when other tasks installed.
            if (failedTaskIds.isNotEmpty()) {
                postToCallback { it.onErrorOccurred() }
            } else if (installedTaskIds.isNotEmpty()) {
                val applicationList = try {
                    ZOHOCreator.getApplicationList(null, false)
                } catch (e: ZCException) {
                    e.printStackTrace()
                    null
                }
                if (applicationList == null) {
                    postToCallback { it.onSuccess(installedTaskIds) }
                } else {
                    // Pending applications go in front, e.g. 2 pending plus a fetched list of 5
                    // gives 7 entries with the pending ones at indices 0 and 1.
                    applicationList.addAll(0, stillPending)
                    postToCallback { it.onSuccess(installedTaskIds, applicationList) }
                }
            }
            // Polling stops once nothing is pending.
            return stillPending.isNotEmpty()
        } catch (e: ZCException) {
            e.printStackTrace()
            // Type 2 posts onNetworkFailed and ends polling; any other type posts onErrorOccurred
            // and polling goes on after the next interval.
            if (e.type == 2) {
                postToCallback { it.onNetworkFailed() }
                return false
            }
            postToCallback { it.onErrorOccurred() }
            return true
        }
    }

    private fun postToCallback(call: (AppInstallationCallback) -> Unit) {
        // The callback is read when the posted runnable runs on the main thread, so a callback
        // swapped in the meantime receives the call, and a null one drops it.
        mainHandler.post { appInstallationCallback?.let(call) }
    }

    companion object {
        private const val POLLING_INTERVAL_MILLIS = 3000L
        private var instance: AppInstallationMonitor? = null

        /**
         * The shared monitor. A new one replaces it (and stops its polling) when createNew is
         * true or none exists yet.
         */
        @JvmStatic
        @Synchronized
        fun getAppInstallationMonitorInstance(createNew: Boolean): AppInstallationMonitor {
            val current = instance
            if (current == null || createNew) {
                // Interrupting the old poller ends its loop through InterruptedException; the old
                // instance's pending list and callback are not carried over to the new one.
                current?.pollingThread?.interrupt()
                instance = AppInstallationMonitor()
            }
            return instance!!
        }
    }
}
