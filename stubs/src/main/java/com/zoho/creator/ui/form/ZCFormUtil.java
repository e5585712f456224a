// Stand-in for the SDK's form helper: saving a form offline (its fields from the stand-in server into the records database's offline_forms row).
package com.zoho.creator.ui.form;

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

public final class ZCFormUtil {

    private ZCFormUtil() {
    }

    /**
     * Stores the form's fields; a form that can not be kept offline throws type 5001, a failed
     * download type 5003 (download error).
     */
    public static void saveFormOffline(Context context, ZCApplication zcApp, ZCComponent zcComp, OfflineHelper offlineHelper,
                                       boolean isSelectedToSync) throws ZCException {
        JSONArray fields;
        try {
            fields = StandInServer.INSTANCE.getOfflineData(zcComp.getAppOwner(), zcComp.getAppLinkName(), zcComp.getComponentLinkName()).optJSONArray("fields");
        } catch (ZCException e) {
            offlineHelper.setErrorOccurred(zcComp.getComponentLinkName(), e);
            if (e.getType() == 5001) {
                throw e;
            }
            throw new ZCException(e.getMessage(), 5003, zcComp.getComponentLinkName());
        }
        ContentValues values = new ContentValues();
        values.put("APP_OWNER", zcComp.getAppOwner());
        values.put("APP_LINK_NAME", zcComp.getAppLinkName());
        values.put("APP_DISP_NAME", zcApp.getAppName());
        values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
        values.put("COMP_NAME", zcComp.getComponentName());
        values.put("FIELDS", fields != null ? fields.toString() : "[]");
        values.put("TIME_STAMP", String.valueOf(System.currentTimeMillis()));
        ZOHOCreator.INSTANCE.getRecordDBHelper().getUserDatabaseImpl().getSqLiteOpenHelper().getWritableDatabase()
                .insertWithOnConflict("offline_forms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        offlineHelper.setFinished(zcComp.getComponentLinkName(), false);
    }
}
