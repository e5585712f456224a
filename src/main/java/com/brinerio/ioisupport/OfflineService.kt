/*
 * Runs the offline work in a started service. Each start spawns a worker thread that first stores
 * every component queued for offline setup, then uploads the entries saved without network, and
 * then stops the service for that start. The companion's runningInstance is set in onCreate and
 * cleared in onDestroy. The download callback reads it to cancel work once this instance is no
 * longer the running one. Queue rows and entries are read and updated through the SDK's records
 * database helper.
 */
package com.brinerio.ioisupport

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper
import org.json.JSONObject

/**
 * Downloads the components whose offline setup is still pending and sends the entries saved without
 * network, off the main thread, then stops.
 */
class OfflineService : Service() {

    /** Downloads stop once the service has been stopped. */
    private val offlineHelper = object : OfflineHelper {
        override fun setProgress(tableName: String, progress: Long, isInitialDownload: Boolean) {}
        override fun setFinished(tableName: String, isCancel: Boolean) {}
        override fun setErrorOccurred(tableName: String?, e: Exception?) {}
        // True once onDestroy has cleared runningInstance or a newer instance has replaced it; it
        // is read from the worker thread, which is why the field is volatile.
        override fun isCancelled(tableName: String): Boolean = runningInstance !== this@OfflineService
        override fun initialDownloadStarted(tableName: String, totalCount: Int, isFirstChunk: Boolean) {}
    }

    override fun onCreate() {
        super.onCreate()
        runningInstance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread {
            // One start at a time, so two starts in a row do not send the same entries twice.
            synchronized(OfflineService::class.java) {
                storePendingComponents()
                sendOfflineEntries()
            }
            // stopSelf with the start ID stops the service only if no later start has arrived, so
            // a newer start keeps the service alive for its own thread.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    private fun storePendingComponents() {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return
        val constraints = ZCRecordsDBHelper.OfflineSetupQueryConstraints()
        for (application in dbHelper.getJobInfoListForOfflineSyncing(constraints)) {
            val components: List<ZCComponent> = application.getOfflineComponentList() ?: continue
            for (component in components) {
                try {
                    // A setup type of 1 is passed as the last flag. The queue row is removed only
                    // after storing returns, so a failed store keeps the row queued.
                    OfflineSyncingUtil.storeComponentOffline(this, application, component, offlineHelper, component.offlineSetupType == 1)
                    dbHelper.removeFromOfflineSetupTable(application, component)
                } catch (e: Exception) {
                    Log.e("OfflineService", e.message ?: "")
                    // The failed component stays in the queue, now with status 3.
                    dbHelper.changeStatusOfOfflineSetupTable(application, component, 3)
                }
            }
        }
    }

    /**
     * Adds each entry not yet synced on the server: a sent entry is deleted, one the server refuses
     * is kept as failed; when the network goes away again the rest wait.
     */
    private fun sendOfflineEntries() {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return
        for (component in dbHelper.getComponentsWithOfflineEntries(false)) {
            for (entry in dbHelper.getOfflineEntries(component, false)) {
                try {
                    ZOHOCreator.addRecord(component, JSONObject(entry))
                } catch (e: Exception) {
                    // Returning before the delete leaves this entry and every later one unsynced
                    // for a later start.
                    if (e is ZCException && e.type == 2) return
                    Log.e("OfflineService", e.message ?: "")
                    dbHelper.addOfflineEntry(component, entry, true)
                }
                // Each pass deletes position 0 of the unsynced entries in ID order, which is the
                // entry just handled; a refused entry was first copied in as failed.
                dbHelper.deleteOfflineEntry(component, false, 0)
            }
        }
    }

    override fun onDestroy() {
        runningInstance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @Volatile
        var runningInstance: OfflineService? = null
            private set
    }
}
