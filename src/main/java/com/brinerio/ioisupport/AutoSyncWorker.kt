/*
 * Runs as a WorkManager coroutine worker that stores pending offline setups for components on the
 * device while an ongoing progress notification is shown. doWork gets the records DB helper,
 * prepares the offline setup table on the first attempt, and queries job infos with setup type
 * filter 2. It then stores each component through OfflineSyncingUtil and either removes its setup
 * entry or gives it status 3. It retries while any matching setup is still pending. A no-op
 * OfflineHelper is handed to the sync utility, and getNotification builds the notification,
 * creating its channel on Android O and above.
 */
package com.brinerio.ioisupport

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper

class AutoSyncWorker(
    private val context: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Every callback ignores its arguments and isCancelled returns false, so syncing driven
     * through this helper reports no progress and is never cancelled from here.
     */
    private class DefaultOfflineHelper : OfflineHelper {

        override fun setProgress(tableName: String, progress: Long, isInitialDownload: Boolean) {

        }

        override fun setFinished(tableName: String, isCancel: Boolean) {

        }

        override fun setErrorOccurred(tableName: String?, e: Exception?) {

        }

        override fun isCancelled(tableName: String): Boolean = false

        override fun initialDownloadStarted(tableName: String, totalCount: Int, isFirstChunk: Boolean) {

        }
    }

    private val offlineHelper = DefaultOfflineHelper()

    /**
     * Fetched at construction; doWork uses this same manager to post and then cancel notification
     * id 500.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override suspend fun doWork(): Result {
        // When the helper is unavailable, the worker asks WorkManager to run it again later
        // instead of failing.
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
            ?: return Result.retry()

        // Read from the worker's input data; when the key is missing, the default false selects
        // the initialization in the else branch below.
        val shouldExecuteOnlyForJobInfoNotInOfflineSetupTableAndOldEntry =
            workerParams.inputData.getBoolean(
                "EXECUTE_FOR_OLD_ENTRIES",
                false
            )
        // The table is set up only when runAttemptCount is 0, so retries skip this step and
        // continue from the table as earlier attempts left it.
        if (workerParams.runAttemptCount == 0) {
            if (shouldExecuteOnlyForJobInfoNotInOfflineSetupTableAndOldEntry) {
                // only old entries: set up the sync table when offline components exist
                if (recordDBHelper.isOfflineComponentsAvailable(true)) {
                    recordDBHelper.initializeOfflineSetupTableForSync(true)
                }
            } else {
                recordDBHelper.initializeOfflineSetupTableForSync(false)
            }
        }

        // The same constraints object drives both the job query and the final pending check, so
        // the retry decision looks at the same filtered set of setups.
        val offlineSetupQueryConstraints =
            ZCRecordsDBHelper.OfflineSetupQueryConstraints().also {
                it.setupTypeFilter = 2
            }
        try {
            val jobInfoList =
                recordDBHelper.getJobInfoListForOfflineSyncing(offlineSetupQueryConstraints)
            if (jobInfoList.isNotEmpty()) {
                // The notification is posted before any component is processed, and the finally
                // block removes it even if the loop throws.
                val notification = getNotification(context)
                notificationManager.notify(500, notification)
                for (application in jobInfoList) {
                    // Applications with a null component list are skipped.
                    val offlineComponentList = application.offlineComponentList ?: continue
                    for (component in offlineComponentList) {
                        try {
                            // The last argument is true when the component's offlineSetupType is
                            // 1. After a successful store, the entry is removed so a later query
                            // does not return it again.
                            OfflineSyncingUtil.storeComponentOffline(
                                context,
                                application,
                                component,
                                offlineHelper,
                                component.offlineSetupType == 1
                            )
                            recordDBHelper.removeFromOfflineSetupTable(application, component)
                        } catch (e: Exception) {
                            // Failures are handled per component, so one failing component does
                            // not stop the rest. For forms, a ZCException of type 5003 sets status
                            // 3 and keeps the entry, while any other failure removes it. Every
                            // non-form failure sets status 3.
                            Log.e("Auto Sync Worker", e.message)
                            if (component.type == ZCComponentType.FORM) {
                                if (e is ZCException && e.type == 5003) {
                                    recordDBHelper.changeStatusOfOfflineSetupTable(
                                        application,
                                        component,
                                        3
                                    )
                                } else {
                                    recordDBHelper.removeFromOfflineSetupTable(
                                        application,
                                        component
                                    )
                                }
                            } else {
                                recordDBHelper.changeStatusOfOfflineSetupTable(
                                    application,
                                    component,
                                    3
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Auto Sync Worker", e.message)
        } finally {
            notificationManager.cancel(500)
        }
        // If the helper still reports a setup matching the filter after this pass, the worker
        // retries; otherwise it succeeds.
        return if (recordDBHelper.isOfflineSetupIsPendingForAnyComponent(
                offlineSetupQueryConstraints
            )
        )
            Result.retry()
        else
            Result.success()
    }

    companion object {
        /**
         * Builds an indeterminate, non-dismissable notification whose tap opens the intent from
         * DashboardOptionsActivity.getIntentForOffline.
         */
        fun getNotification(context: Context): Notification {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val intent = DashboardOptionsActivity.getIntentForOffline(context)
            val notificationChannelId = "1003"
            // Channels exist only from Android O on, and creating one again with an existing id
            // does not add a second channel; below O the builder ignores the channel id.
            val notificationBuilder: NotificationCompat.Builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            notificationChannelId,
                            context.resources.getString(R.string.generalinfo_notification_channel_formofflinerecordsync),
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    )
                    NotificationCompat.Builder(context, notificationChannelId)
                } else {
                    NotificationCompat.Builder(context, notificationChannelId)
                }
            val pendingIntent = PendingIntent.getActivity(context, 2, intent, 0)
            notificationBuilder.setAutoCancel(false)
            notificationBuilder.setTicker(context.resources.getString(R.string.offline_message_syncingstarted))
            notificationBuilder.setContentTitle(context.resources.getString(R.string.offlinesetup_sync_message))
            // A max of 100, a progress of 0 and the indeterminate flag make the bar animate
            // without showing a percentage.
            notificationBuilder.setProgress(100, 0, true)
            notificationBuilder.setSmallIcon(R.drawable.ic_creator_notification)
            notificationBuilder.setContentIntent(pendingIntent)
            // Ongoing and not auto-cancelled, so the user cannot swipe it away; doWork removes it
            // explicitly by id 500.
            notificationBuilder.setOngoing(true)
            notificationBuilder.build()
            return notificationBuilder.build()
        }
    }
}
