// Stand-in for the SDK's service that downloads the files of reports saved offline: the stand-in reports carry no files, so each start finds nothing to fetch and the service stops.
package com.zoho.creator.ui.report.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FileDownloadService extends Service {

    private static boolean running;

    /** True while the service exists. */
    static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
