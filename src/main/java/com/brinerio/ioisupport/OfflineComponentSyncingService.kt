/*
 * A started and bound service whose single-thread executor runs all queue work in order. onCreate
 * reloads pending jobs from the DB, and each onStartCommand may add one job and then drains the
 * queue. The job list is shared between the executor and binder calls, so every access goes
 * through synchronized(jobs). Client callbacks always run through mainHandler on the main thread,
 * over a copy of the set, so a client may unregister from inside a callback.
 */
package com.brinerio.ioisupport

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import com.brinerio.ioisupport.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper
import com.zoho.creator.ui.base.OfflineServiceClientCallback

import java.util.concurrent.Executors

/**
 * Stores the components the user picked for offline use, one job at a time, in the foreground.
 * The queue is kept in the records DB's offline setup table (setup type 1), so jobs left by an
 * earlier run are picked up again when the service starts.
 */
class OfflineComponentSyncingService : Service() {

    /**
     * Lets a bound client in this process listen for results, cancel a queued job by its component
     * key, and read the queue.
     */
    interface BindingInterface {
        fun registerCallback(callback: OfflineServiceClientCallback)
        fun unregisterCallback(callback: OfflineServiceClientCallback)
        fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String)
        fun getAllJobs(): MutableList<ZCComponent>?
    }

    /**
     * A local binder: clients in the same process cast the IBinder from onBind to this class and
     * call the interface directly, with no IPC.
     */
    inner class LocalOfflineBinder : Binder() {
        val service: BindingInterface
            get() = bindingInterface
    }

    private class Job(val zcApp: ZCApplication, val zcComp: ZCComponent) {
        /**
         * Volatile because stopJob sets it from the client's thread while the executor reads it
         * during the download.
         */
        @Volatile var isCancelled = false
        /**
         * The identity used for de-duplication and for stopJob lookups.
         */
        val key: String = OfflineSetupViewModel.getUniqueKeyForComponent(zcComp)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread runs DB loading, addJob and runJobs in the order they are submitted, so a job
     * added by onStartCommand is queued before the runJobs submitted after it.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val jobs = ArrayList<Job>()
    private val callbacks = LinkedHashSet<OfflineServiceClientCallback>()
    private val binder = LocalOfflineBinder()

    private val bindingInterface = object : BindingInterface {
        override fun registerCallback(callback: OfflineServiceClientCallback) {
            callbacks.add(callback)
        }

        override fun unregisterCallback(callback: OfflineServiceClientCallback) {
            callbacks.remove(callback)
        }

        override fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String) {
            val key = OfflineSetupViewModel.getUniqueKeyForComponent(appOwnerName, appLinkName, compLinkName)
            synchronized(jobs) {
                // Only marks the job. runJobs still removes it, deletes its DB row and reports
                // onJobCancelled. An unknown key does nothing.
                jobs.firstOrNull { it.key == key }?.isCancelled = true
            }
        }

        override fun getAllJobs(): MutableList<ZCComponent>? {
            synchronized(jobs) {
                // Returns a copy, so callers cannot change the queue.
                return jobs.map { it.zcComp }.toMutableList()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // startForeground is called here and in every onStartCommand, so the service is in the
        // foreground however it was started.
        startForeground(NOTIFICATION_ID, AutoSyncWorker.getNotification(this))
        OfflineComponentSyncingServiceApplicationBindingHelper.bindToOfflineService()
        executor.execute {
            val dbHelper = ZOHOCreator.getRecordDBHelper()
            val constraints = ZCRecordsDBHelper.OfflineSetupQueryConstraints().also { it.setupTypeFilter = 1 }
            // Loaded jobs are not written back to the DB (storeInDB is false), because their rows
            // already exist.
            dbHelper?.getJobInfoListForOfflineSyncing(constraints)?.forEach { app ->
                app.offlineComponentList?.forEach { comp -> addJob(app, comp, false) }
            }
            // Runs after loading on the executor, so clients are told only once the queue holds
            // the saved jobs.
            mainHandler.post { callbacks.toList().forEach { it.onInitializedFromDB() } }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, AutoSyncWorker.getNotification(this))
        val zcApp = intent?.getParcelableExtra<ZCApplication>("ZC_APPLICATION")
        val zcComp = intent?.getParcelableExtra<ZCComponent>("ZC_COMPONENT")
        if (zcApp != null && zcComp != null) {
            // New jobs are also written to the DB, so a run that was interrupted picks them up at
            // the next onCreate.
            executor.execute { addJob(zcApp, zcComp, true) }
        }
        // runJobs is queued on every start. A run queued behind another finds the queue already
        // empty and only calls stopSelf with its own startId.
        executor.execute { runJobs(startId) }
        // The system does not restart the service after it is killed. Pending rows come back at
        // the next onCreate.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts the running job and drops queued tasks. Their DB rows stay for
        // the next start.
        executor.shutdownNow()
        OfflineComponentSyncingServiceApplicationBindingHelper.unBindFromOfflineServices()
    }

    /**
     * Runs on the executor. A component already queued is not queued twice.
     */
    private fun addJob(zcApp: ZCApplication, zcComp: ZCComponent, storeInDB: Boolean) {
        val job = Job(zcApp, zcComp)
        synchronized(jobs) {
            // A duplicate key returns before the DB write, so a queued component never gets a
            // second row.
            if (jobs.any { it.key == job.key }) return
            jobs.add(job)
        }
        if (storeInDB) {
            ZOHOCreator.getRecordDBHelper()?.addToOfflineSetupTable(zcApp, zcComp, 1)
        }
    }

    /**
     * Runs on the executor: stores each queued component, removes its row and reports the result
     * on the main thread. The service stops once the queue is empty
     * and no later start is pending.
     */
    private fun runJobs(startId: Int) {
        while (true) {
            // The head is read under the lock but removed only after it has run, so getAllJobs
            // still lists the running job and stopJob can still cancel it.
            val job = synchronized(jobs) { jobs.firstOrNull() } ?: break
            var error: Exception? = null
            // A job cancelled before it starts skips the download, but it is still removed and
            // reported as cancelled.
            if (!job.isCancelled) {
                val offlineHelper = object : OfflineHelper {
                    override fun setProgress(tableName: String, progress: Long, isInitialDownload: Boolean) {}
                    override fun setFinished(tableName: String, isCancel: Boolean) {}
                    override fun setErrorOccurred(tableName: String?, e: Exception?) {}
                    // Lets storeComponentOffline see a stopJob cancellation while the download is
                    // running.
                    override fun isCancelled(tableName: String): Boolean = job.isCancelled
                    override fun initialDownloadStarted(tableName: String, totalCount: Int, isFirstChunk: Boolean) {}
                }
                try {
                    OfflineSyncingUtil.storeComponentOffline(this, job.zcApp, job.zcComp, offlineHelper, true)
                    // A stored component is what the daily auto-sync keeps fresh.
                    OfflineSyncingUtil.scheduleAutoSyncIfEnabledByUser(this)
                } catch (e: Exception) {
                    error = e
                }
            }
            // The row is removed after success, failure or cancellation alike, so a failed job is
            // not retried on a later start.
            ZOHOCreator.getRecordDBHelper()?.removeFromOfflineSetupTable(job.zcApp, job.zcComp)
            synchronized(jobs) { jobs.remove(job) }
            mainHandler.post {
                for (callback in callbacks.toList()) {
                    // Checked when the post runs. A cancel that arrives after
                    // storeComponentOffline has returned is still reported as a cancellation, and
                    // any error is dropped.
                    if (job.isCancelled) {
                        callback.onJobCancelled(job.zcApp, job.zcComp)
                    } else {
                        callback.onJobFinished(job.zcApp, job.zcComp, error)
                    }
                }
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived. A newer
        // onStartCommand keeps it alive for its own runJobs.
        mainHandler.post { stopSelf(startId) }
    }

    companion object {
        private const val NOTIFICATION_ID = 501
    }
}
