/*
 * Runs the scheduled background jobs, picking what to do from each job's tag and whether a user is
 * signed in right now. Every handler first calls jobFinished without asking for a reschedule. It
 * then does its own bookkeeping in shared preferences. The force update handler also schedules its
 * own next run, and the offline form handler reports stored counts to analytics before clearing
 * them. Sign-in is decided by the OAuth provider when the framework runs in OAuth mode, and
 * otherwise by whether a current user can be loaded.
 */
package com.brinerio.ioisupport;

import android.content.SharedPreferences;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Job handler keyed by tag. Signed-in users only get the offline form access task; signed-out
 * users get the force update, update recommendation and feedback tasks. A tag from the other group
 * is finished without running.
 */
public class AppUpdateService extends JobService {

    public final static int[] SCHEDULE_DAYS = { 259200, 432000, 864000, 1296000, 2592000};
    /**
     * Takes the first SCHEDULE_DAYS entry, and each force update job passes this same value when
     * it schedules its successor, so the repeat interval never changes between runs.
     */
    public final static int FORCE_UPDATE_CHECK_INTERVAL = SCHEDULE_DAYS[0];

    /**
     * Returns false only when params or its tag is null. Otherwise returns true and each handler
     * calls jobFinished itself; a tag of the other group is finished at once.
     */
    public boolean onStartJob(JobParameters params) {
        if (params != null && params.getTag() != null) {
            String tag = params.getTag();
            if (isUserSignedIn()) {
                switch (tag) {
                    case "OFFLINE_FORM_ACCESS_SCHEDULE":
                        completeOfflineFormAccessScheduleTask(params);
                        break;
                    default:
                        completeCurrentJob(params);
                        break;
                }
            } else {
                switch (tag) {
                    case "FORCE_UPDATE_JOB":
                        completeForceUpdateJobAndScheduleNextJob(params);
                        // The retry flag is written only after the job has been finished and the
                        // next check scheduled, into the APP_UPDATE_RECOMMENTATION preferences
                        // file that setRetryVersionFetchTask uses.
                        setRetryVersionFetchTask(true);
                        break;
                    case "APP_UPDATE_RECOMMENTATION":
                        completeCurrentJob(params);
                        setRetryVersionFetchTask(true);
                        break;
                    case "FEEDBACK_INFO_SCHEDULE":
                        completeFeedBackScheduleTask(params);
                        break;
                    default:
                        completeCurrentJob(params);
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * In OAuth mode the provider alone decides. Otherwise a non-null cached user counts as signed
     * in, and a ZCException from loading it is printed and treated as signed out.
     */
    private boolean isUserSignedIn(){
        if (ZOHOCreator.INSTANCE.getOAuthImplementationEnabled()) {
            if (CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(getApplicationContext())) {
                return true;
            }
        } else {
            ZOHOUser currentUser = null;
            try {
                currentUser = ZOHOCreator.getZohoUser(false);
            } catch (ZCException e) {
                e.printStackTrace();
            }
            if (currentUser != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing false tells the dispatcher the work is done and must not be retried; each handler
     * calls this before its own bookkeeping.
     */
    private void completeCurrentJob(JobParameters params){
        jobFinished(params, false);
    }

    private void completeForceUpdateJobAndScheduleNextJob(JobParameters params) {
        completeCurrentJob(params);
        // Re-creates the schedule under the same FORCE_UPDATE_JOB tag, so this job keeps recurring
        // at FORCE_UPDATE_CHECK_INTERVAL.
        MobileUtil.createAppUpdateSchedule(getApplicationContext(), true, FORCE_UPDATE_CHECK_INTERVAL, "FORCE_UPDATE_JOB");
    }

    private void completeFeedBackScheduleTask(JobParameters params) {
        completeCurrentJob(params);
        SharedPreferences.Editor editor = SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("SAKE_FEDBACK_INFO").edit();
        editor.putBoolean("SHOW_FEEDBACK_INFO", true);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    private void completeOfflineFormAccessScheduleTask(JobParameters params) {
        completeCurrentJob(params);
        SharedPreferences sharedPreferencesObj = SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("OFFLINE_FORM_ACCESS");
        // The capacity of 2 is only a starting size; the map grows to hold one entry per stored
        // form.
        HashMap<String, String> metaMap = new HashMap<>(2);

        Map<String,?> offlineFormList = sharedPreferencesObj.getAll();

        if (offlineFormList != null && offlineFormList.size() > 0) {
            int i = 1;
            for (Map.Entry<String, ?> entry: offlineFormList.entrySet()) {
                // The key's text after its last "/" names the form, and i numbers the entries from
                // 1. For example, a first entry with key "apps/x/form1" and value 4 becomes
                // "f1_noOfLookups_form1" mapped to "4". A key with no "/" is used whole, because
                // lastIndexOf returns -1.
                metaMap.put("f" + i + "_noOfLookups_"+entry.getKey().substring(entry.getKey().lastIndexOf("/") + 1),entry.getValue().toString());
                i++;
            }
            // Sent only when at least one form count was stored; with an empty store no event is
            // added.
            ZOHOCreator.INSTANCE.addJAnalyticsEvent(9000, metaMap);
        }

        SharedPreferences.Editor editor = sharedPreferencesObj.edit();
        // Clearing after reporting means the next run reports only counts recorded since this one.
        editor.clear();
        editor.commit();

        sharedPreferencesObj = SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("OFFLINE_FORM_ACCESS_SCHEDULE");
        editor = sharedPreferencesObj.edit();
        // The completion marker goes to a separate preferences file from the counts, so it is not
        // removed by the clear above.
        editor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_FINISHED", true);
        editor.commit();
    }

    private void setRetryVersionFetchTask(boolean value){
        SharedPreferences.Editor editor = SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("APP_UPDATE_RECOMMENTATION")
                .edit();
        editor.putBoolean("RETRY_VERSION_FETCH_TASK", value);
        editor.commit();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

}
