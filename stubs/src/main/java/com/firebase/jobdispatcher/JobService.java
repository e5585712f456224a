// Stand-in for the job scheduler library's job service: an Android Service that runs onStartJob for the tag (EXTRA_TAG) of each intent that starts it, and stops when every started job has finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public abstract class JobService extends Service {

    /** The extra of the starting intent that names the job to run. */
    public static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Set<JobParameters> runningJobs = new HashSet<>();
    private int lastStartId;

    /** Runs the job on the main thread; true when the job goes on and will call jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called for jobs still running when the service is destroyed; true asks for a retry. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        JobParameters job = new JobParameters(intent == null ? null : intent.getStringExtra(EXTRA_TAG));
        runningJobs.add(job);
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    /** Marks the job done; the service stops once no started job is running. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (runningJobs.remove(job) && runningJobs.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : runningJobs) {
            onStopJob(job);
        }
        runningJobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
