/*
 * Keeps offline copies of reports and forms and runs a daily auto-sync schedule. Storing, deleting
 * and looking up offline copies branch on whether a component is a report or a form, and pass the
 * work to the record DB helper and the offline, view and form utilities. Auto-sync pairs a daily
 * inexact alarm set for about 02:00 with a unique WorkManager job named "Offline_Auto_Sync_Task".
 * Both share the "Login" preferences for the user's enabled flag and the last-executed timestamp.
 * Whether sync counts as scheduled depends only on whether the alarm's PendingIntent exists, so
 * scheduling, checking and removal must build the same intent.
 */
package com.brinerio.ioisupport

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper
import com.zoho.creator.ui.form.ZCFormUtil
import com.zoho.creator.ui.report.base.ZCViewUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object OfflineSyncingUtil {

    /**
     * Only reports can count as stored. Forms and other types give false, as do a missing DB
     * helper and a view with no saved table. A report gives true only once its download is marked
     * complete.
     */
    fun isComponentStoredInOffline(zcApp: ZCApplication, zcComp: ZCComponent): Boolean {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return false
        if (zcComp.isReportComponent()) {
            val tableName = dbHelper.getSavedViewTableName(zcApp.getAppLinkName()!!, zcApp.getAppOwner()!!, zcComp.componentLinkName)
            return if (tableName != null) {
                dbHelper.isDownloadCompletedForView(tableName)
            } else {
                false
            }
        }
        return false
    }

    fun storeComponentOffline(context: Context, zcApp: ZCApplication, zcComp: ZCComponent, offlineHelper: OfflineHelper, isSelectedToSync: Boolean) {
        val dbHelper = ZOHOCreator.getRecordDBHelper()!!
        if (zcComp.isReportComponent()) {
            val tableName = ZCOfflineUtil.getSavedViewTableName(zcComp)
            var isIncomplete = false
            if (tableName != null) {
                // With no saved table this stays false, so the report is saved as a fresh copy.
                isIncomplete = !dbHelper.isDownloadCompletedForView(tableName)
            }
            // A complete copy selected for sync is deleted and then saved again. An incomplete one
            // is kept, so the save can resume it.
            if (isSelectedToSync && !isIncomplete) {
                deleteStoredComponent(zcApp, zcComp)
            }

            ZCViewUtil.saveReportOffline(context, zcApp, zcComp, -1, isIncomplete, tableName, false, offlineHelper)
            // Re-checks the store after saving, so a save that fails silently still surfaces as a
            // ZCException with code 5003 (download error).
            if (isSelectedToSync && !isComponentStoredInOffline(zcApp, zcComp)) {
                throw ZCException(context.getString(R.string.error_occured_try_again_later), 5003, "")
            }
        } else if (zcComp.getType() === ZCComponentType.FORM) {
            ZCFormUtil.saveFormOffline(context, zcApp, zcComp, offlineHelper, isSelectedToSync)
        }
    }

    /**
     * Component types other than report and form are ignored without error.
     */
    fun deleteStoredComponent(zcApp: ZCApplication, zcComp: ZCComponent) {

        if (zcComp.isReportComponent()) {
            ZCOfflineUtil.removeSavedZCView(zcComp)
        } else if (zcComp.getType() === ZCComponentType.FORM) {
            ZCOfflineUtil.deleteOfflineForm(zcComp)
        }
    }


    /**
     * Any type other than report or form throws, and both branches throw if the DB helper is null.
     */
    fun getOfflineComponentForComponent(zcComp: ZCComponent): ZCComponent? {
        if (zcComp.isReportComponent()) {
            val dbHelper = ZOHOCreator.getRecordDBHelper()!!
            return dbHelper.getOfflineComponentForReport(zcComp)
        } else if (zcComp.getType() === ZCComponentType.FORM) {
            val dbHelper = ZOHOCreator.getRecordDBHelper()!!
            return dbHelper.getOfflineComponentForForm(zcComp)
        }
        throw RuntimeException("Unsupported component")
    }


    /**
     * Writes the flag to the "Login" preferences. apply() writes asynchronously, so a read right
     * after sees the new value but the disk write may still be pending.
     */
    fun enableDisableAutoSync(context: Context, isEnabeld: Boolean) {
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("IS_AUTO_SYNC_ENABLED_IN_OFFLINE_SETUP", isEnabeld).apply()
    }

    /**
     * JvmOverloads gives Java callers a one-argument form. Nothing happens while the user has
     * auto-sync disabled. forceSchedule sets the alarm again even when one already exists.
     */
    @JvmOverloads
    fun scheduleAutoSyncIfEnabledByUser(context: Context, forceSchedule: Boolean = false) {
        if (isAutoSyncEnabledByUser(context)) {
            if (!isAutoSyncScheduled(context) || forceSchedule) {
                scheduleAutoSync(context)
            }
        }
    }

    /**
     * Sets the enabled flag to true, then works from today's 02:00 local time.
     */
    fun scheduleAutoSync(context: Context) {
        enableDisableAutoSync(context, true)

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The old timestamp is read before being overwritten, so the catch-up check below compares
        // against the previous run.
        val lastExecutedTimeInMills = sharedPreferences.getLong("LAST_AUTO_SYNC_TASK_EXECUTED_TIME", -1)
        val timeInMills = calendar.getTimeInMillis()
        sharedPreferences.edit().putLong("LAST_AUTO_SYNC_TASK_EXECUTED_TIME", timeInMills).apply()
        // If 02:00 has already passed today, the first trigger moves to tomorrow. Called at 14:00,
        // the alarm first fires at 02:00 the next day.
        if (System.currentTimeMillis() >= timeInMills) {
            calendar.add(Calendar.DATE, 1)
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Repeats every day at an inexact time. FLAG_UPDATE_CURRENT reuses any existing matching
        // PendingIntent rather than adding a second alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS,
                getPendingIntentForAutoSync(context, PendingIntent.FLAG_UPDATE_CURRENT))

        // -1 means no earlier record, either on first scheduling or after removal, so no catch-up
        // runs. If yesterday's 02:00 was recorded, it is less than today's 02:00, and a job is
        // enqueued with KEEP so any queued job survives.
        if (lastExecutedTimeInMills != -1L && lastExecutedTimeInMills < timeInMills) {
            scheduleSyncTaskToWorkManager(context, true)
        }
    }

    /**
     * The job runs only with a network connection and a battery that is not low. Today's 02:00 is
     * recorded as the last-executed time at enqueue time, not when the worker runs.
     * executeForOldEntries reaches the worker as input data.
     */
    fun scheduleSyncTaskToWorkManager(context: Context, keepExisting: Boolean = false, executeForOldEntries: Boolean = false) {

        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

        val sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        sharedPreferences.edit().putLong("LAST_AUTO_SYNC_TASK_EXECUTED_TIME", calendar.timeInMillis).apply()

        val data = Data.Builder()
                .putBoolean("EXECUTE_FOR_OLD_ENTRIES", executeForOldEntries)
                .build();

        val request = OneTimeWorkRequest.Builder(AutoSyncWorker::class.java)
                .setInputData(data)
                .setConstraints(constraints)
                .build()
        // keepExisting picks KEEP, which leaves a pending job in place, or REPLACE, which cancels
        // it in favour of this request.
        WorkManager.getInstance(context).enqueueUniqueWork("Offline_Auto_Sync_Task",
                if (keepExisting) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Cancels both the alarm and the PendingIntent, so isAutoSyncScheduled then returns false.
     * Clears the timestamp so the next scheduleAutoSync enqueues no catch-up job. Cancels the
     * unique work. The user's enabled flag is left unchanged.
     */
    fun removeSyncTaskInWorkManager(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = getPendingIntentForAutoSync(context, PendingIntent.FLAG_NO_CREATE)
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }

        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().remove("LAST_AUTO_SYNC_TASK_EXECUTED_TIME").apply()
        WorkManager.getInstance(context).cancelUniqueWork("Offline_Auto_Sync_Task")
    }

    fun isAutoSyncScheduled(context: Context): Boolean {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so no intent is
        // created just by checking.
        return getPendingIntentForAutoSync(context, PendingIntent.FLAG_NO_CREATE) != null
    }

    /**
     * Request code 1, the receiver's action and the explicit package together identify the alarm.
     * Every caller must build the intent the same way for lookups and cancels to match.
     */
    private fun getPendingIntentForAutoSync(context: Context, flag: Int): PendingIntent? {
        val intent = Intent(AutoSyncTaskScheduleBroadcastReceiver.getActionString(context))
        intent.setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, 1, intent, flag)
    }

    /**
     * Defaults to true when the user has never set the flag.
     */
    fun isAutoSyncEnabledByUser(context: Context): Boolean {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("IS_AUTO_SYNC_ENABLED_IN_OFFLINE_SETUP", true)
    }

    fun getFormattedTimeForSyncedTime(context: Context, timeOnlyDateFormat: SimpleDateFormat, date: Date): String {
        val syncedTime = date.time
        val currentTimeStart = Calendar.getInstance()
        currentTimeStart.set(Calendar.HOUR_OF_DAY, 0)
        currentTimeStart.set(Calendar.MINUTE, 0)
        currentTimeStart.set(Calendar.SECOND, 0)
        currentTimeStart.set(Calendar.MILLISECOND, 0)
        val diff = syncedTime - currentTimeStart.timeInMillis

        // Any time at or after today's local midnight counts as today, including times in the
        // future.
        if (diff >= 0) {
            return context.getResources().getString(R.string.offlinesetup_sync_lastsynced_message_today, timeOnlyDateFormat.format(date))
        }
        // From yesterday's midnight (a calendar day back, whatever its length) counts as
        // yesterday, so exactly yesterday's midnight also counts.
        val yesterdayStart = currentTimeStart.clone() as Calendar
        yesterdayStart.add(Calendar.DAY_OF_MONTH, -1)
        if (syncedTime >= yesterdayStart.timeInMillis) {
            return context.getResources().getString(R.string.offlinesetup_sync_lastsynced_message_yesterday, timeOnlyDateFormat.format(date))
        }
        // Midnight of the sync day, for comparison with today's midnight.
        val customStartCal = Calendar.getInstance()
        customStartCal.time = date
        customStartCal.set(Calendar.HOUR_OF_DAY, 0)
        customStartCal.set(Calendar.MINUTE, 0)
        customStartCal.set(Calendar.SECOND, 0)
        customStartCal.set(Calendar.MILLISECOND, 0)

        // Counts days between the two midnights, rounded, so a day of 23 or 25 hours (a daylight
        // saving change) still counts as one. A sync three days ago at 15:00 gives 3.
        return String.format(context.getString(R.string.offlinesetup_sync_lastsynced_message_ndaysago), Math.round((currentTimeStart.timeInMillis - customStartCal.timeInMillis).toDouble() / DateUtils.DAY_IN_MILLIS))
    }

}
