/*
 * Handles every broadcast it gets in the same way, without looking at the intent's action, by
 * passing the context to the offline sync helper so it can reschedule.
 */
package com.brinerio.ioisupport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * After a reboot or a change of time or time zone the offline auto-sync alarm is set again.
 */
class AlarmRescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        OfflineSyncingUtil.scheduleAutoSyncIfEnabledByUser(context, true)
    }
}
