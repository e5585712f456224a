/*
 * Filters incoming broadcasts by an action built from the package name plus ".AUTO_SYNC_TASK" and,
 * on a match, hands the sync to the offline sync helper's WorkManager scheduling.
 */
package com.brinerio.ioisupport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the daily auto-sync alarm and queues the sync work.
 */
class AutoSyncTaskScheduleBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action == getActionString(context)) {
            OfflineSyncingUtil.scheduleSyncTaskToWorkManager(context)
        }
    }

    companion object {
        fun getActionString(context: Context): String = context.packageName + ".AUTO_SYNC_TASK"
    }
}
