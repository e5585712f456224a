// Stand-in for the SDK's report helper: saving a report offline (its records from the stand-in server into a table of the records database, with its view_details row).
package com.zoho.creator.ui.report.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.StandInServer;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.OfflineHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ZCViewUtil {

    private ZCViewUtil() {
    }

    /**
     * Saves the report's records (recordsLimit -1: all) into the table tableName (null: a new table
     * "zcViewOffline_owner_app_report"); isIncomplete continues an earlier download. A failed or
     * cancelled download is told to the OfflineHelper and left incomplete; a report that can not be
     * kept offline throws type 5001.
     */
    public static void saveReportOffline(Context context, ZCApplication zcApp, ZCComponent zcComp, int recordsLimit, boolean isIncomplete,
                                         String tableName, boolean isFromAutoSync, OfflineHelper offlineHelper) throws ZCException {
        String table = tableName != null ? tableName
                : "zcViewOffline_" + zcComp.getAppOwner() + "_" + zcComp.getAppLinkName() + "_" + zcComp.getComponentLinkName();
        JSONArray records;
        try {
            JSONObject data = StandInServer.INSTANCE.getOfflineData(zcComp.getAppOwner(), zcComp.getAppLinkName(), zcComp.getComponentLinkName());
            records = data.optJSONArray("records") != null ? data.optJSONArray("records") : new JSONArray();
        } catch (ZCException e) {
            if (e.getType() == 5001) {
                throw e;
            }
            offlineHelper.setErrorOccurred(table, e);
            return;
        }
        int total = recordsLimit >= 0 ? Math.min(records.length(), recordsLimit) : records.length();
        SQLiteDatabase db = ZOHOCreator.INSTANCE.getRecordDBHelper().getUserDatabaseImpl().getSqLiteOpenHelper().getWritableDatabase();
        try {
            Set<String> columns = new LinkedHashSet<>();
            columns.add("ID");
            for (int i = 0; i < records.length(); i++) {
                for (Iterator<String> keys = records.getJSONObject(i).keys(); keys.hasNext(); ) {
                    columns.add(keys.next());
                }
            }
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS [" + table + "](");
            for (String column : columns) {
                create.append(column.equals("ID") ? "[ID] text PRIMARY KEY" : ", [" + column + "] text");
            }
            db.execSQL(create.append(")").toString());

            int downloaded = 0;
            if (isIncomplete) {
                android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM [" + table + "]", new String[0]);
                if (cursor.moveToFirst()) {
                    downloaded = cursor.getInt(0);
                }
                cursor.close();
            }
            ContentValues details = new ContentValues();
            details.put("TABLE_NAME", table);
            details.put("APP_OWNER", zcComp.getAppOwner());
            details.put("APP_LINK_NAME", zcComp.getAppLinkName());
            details.put("APP_DISP_NAME", zcApp.getAppName());
            details.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
            details.put("VIEW_DISP_NAME", zcComp.getComponentName());
            details.put("COMP_TYPE", zcComp.getType().name());
            details.put("DOWNLOADED_COUNT", String.valueOf(downloaded));
            details.put("TOTAL_RECORDS_COUNT", String.valueOf(total));
            db.insertWithOnConflict("view_details", null, details, SQLiteDatabase.CONFLICT_REPLACE);
            offlineHelper.initialDownloadStarted(table, total, !isIncomplete);

            for (int i = downloaded; i < total; i++) {
                if (offlineHelper.isCancelled(table)) {
                    offlineHelper.setFinished(table, true);
                    return;
                }
                JSONObject record = records.getJSONObject(i);
                ContentValues row = new ContentValues();
                for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put("[" + key + "]", record.getString(key));
                }
                db.insertWithOnConflict("[" + table + "]", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                ContentValues count = new ContentValues();
                count.put("DOWNLOADED_COUNT", String.valueOf(i + 1));
                db.update("view_details", count, "TABLE_NAME=?", new String[]{table});
                offlineHelper.setProgress(table, i + 1, !isIncomplete);
            }
            ContentValues synced = new ContentValues();
            synced.put("TIME_STAMP", String.valueOf(System.currentTimeMillis()));
            db.update("view_details", synced, "TABLE_NAME=?", new String[]{table});
            offlineHelper.setFinished(table, false);
        } catch (JSONException e) {
            offlineHelper.setErrorOccurred(table, e);
        }
    }
}
