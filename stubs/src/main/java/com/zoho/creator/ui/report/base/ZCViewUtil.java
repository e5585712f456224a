// Stand-in for the SDK's report helper: saving a report offline (counts its records, reports the start to the OfflineHelper; the records database has no store step for reports yet, so the save ends in an error).
package com.zoho.creator.ui.report.base;

import android.content.Context;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.OfflineHelper;

public final class ZCViewUtil {

    private ZCViewUtil() {
    }

    /**
     * Saves the report's records (recordsLimit -1: all) into the table tableName (null: a new table
     * "zcViewOffline_owner_app_report"); isIncomplete continues an earlier download.
     */
    public static void saveReportOffline(Context context, ZCApplication zcApp, ZCComponent zcComp, int recordsLimit, boolean isIncomplete,
                                         String tableName, boolean isFromAutoSync, OfflineHelper offlineHelper) throws ZCException {
        String table = tableName != null ? tableName
                : "zcViewOffline_" + zcComp.getAppOwner() + "_" + zcComp.getAppLinkName() + "_" + zcComp.getComponentLinkName();
        int total = ZOHOCreatorReportUtil.INSTANCE.getRecordsCountForReport(zcComp, false);
        if (recordsLimit >= 0) {
            total = Math.min(total, recordsLimit);
        }
        offlineHelper.initialDownloadStarted(table, total, !isIncomplete);
        ZCException error = new ZCException(zcComp.getComponentName() + " can not be stored offline.", 5, table);
        offlineHelper.setErrorOccurred(table, error);
        throw error;
    }
}
