// Stand-in for the SDK's notification of the file download of reports saved offline: removes it once no download runs.
package com.zoho.creator.ui.report.base;

import android.app.NotificationManager;
import android.content.Context;

public final class SaveOfflineFileDownloadNotification {

    private static final int NOTIFICATION_ID = 1001;

    private SaveOfflineFileDownloadNotification() {
    }

    public static void cancelSaveOfflineFileDownloadNotificationIfCompleted(Context context) {
        if (!FileDownloadService.isRunning()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
        }
    }
}
