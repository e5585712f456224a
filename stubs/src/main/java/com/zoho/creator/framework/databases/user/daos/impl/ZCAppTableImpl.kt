// Stand-in for the SDK's application table: a SQLite table of each application's workspace, theme, icon and offline properties.
package com.zoho.creator.framework.databases.user.daos.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.user.daos.ZCAppTable
import com.zoho.creator.framework.model.ZCApplication

class ZCAppTableImpl(private val zcDatabase: AbstractZCDatabase) : ZCAppTable {

    override fun insertApplications(applications: List<ZCApplication>) {
        val rows = applications.map { app ->
            ContentValues().apply {
                put("APP_OWNER", app.appOwner)
                put("APP_LINK_NAME", app.appLinkName)
                put("APP_NAME", app.appName)
                put("WORKSPACE_ID", app.workspaceId)
                put("THEME_COLOR", app.themeColor)
                put("ACTUAL_THEME_COLOR", app.actualThemeColor)
                put("APP_ICON_TYPE", app.appIconType)
                put("APP_ICON_TEXT", app.appIconText)
                put("IS_OFFLINE_SUPPORTED", if (app.isOfflineSupported) 1 else 0)
            }
        }
        val database = zcDatabase.sqLiteOpenHelper.writableDatabase
        val sharedHelper = zcDatabase.zcsqLiteHelper
        if (sharedHelper != null) {
            sharedHelper.insertValuesIntoTable(database, TABLE_NAME, rows, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            rows.forEach { database.insertWithOnConflict(TABLE_NAME, null, it, SQLiteDatabase.CONFLICT_REPLACE) }
        }
    }

    override fun setApplicationProperties(zcApp: ZCApplication): Boolean {
        val owner = zcApp.appOwner ?: return false
        val linkName = zcApp.appLinkName ?: return false
        zcDatabase.sqLiteOpenHelper.readableDatabase.query(TABLE_NAME,
                arrayOf("WORKSPACE_ID", "THEME_COLOR", "ACTUAL_THEME_COLOR", "APP_ICON_TYPE", "APP_ICON_TEXT", "IS_OFFLINE_SUPPORTED"),
                "APP_OWNER = ? AND APP_LINK_NAME = ?", arrayOf(owner, linkName), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) {
                return false
            }
            zcApp.workspaceId = cursor.getString(0)
            zcApp.themeColor = cursor.getInt(1)
            zcApp.actualThemeColor = cursor.getInt(2)
            zcApp.appIconType = cursor.getInt(3)
            zcApp.appIconText = cursor.getString(4)
            zcApp.isOfflineSupported = cursor.getInt(5) == 1
            return true
        }
    }

    override fun isApplicationsAvailable(workSpaceId: String?): Boolean {
        val selection = if (workSpaceId == null) "WORKSPACE_ID IS NULL" else "WORKSPACE_ID = ?"
        zcDatabase.sqLiteOpenHelper.readableDatabase.query(TABLE_NAME, arrayOf("APP_LINK_NAME"), selection,
                workSpaceId?.let { arrayOf(it) }, null, null, null, "1").use { cursor ->
            return cursor.moveToFirst()
        }
    }

    companion object : AbstractZCDatabase.TableDBHelper {
        internal const val TABLE_NAME = "zc_app_table"

        override fun createTable(database: SQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME (APP_OWNER text, APP_LINK_NAME text, APP_NAME text, WORKSPACE_ID text, "
                    + "THEME_COLOR integer, ACTUAL_THEME_COLOR integer, APP_ICON_TYPE integer, APP_ICON_TEXT text, IS_OFFLINE_SUPPORTED integer, "
                    + "PRIMARY KEY(APP_OWNER, APP_LINK_NAME))")
        }
    }
}
