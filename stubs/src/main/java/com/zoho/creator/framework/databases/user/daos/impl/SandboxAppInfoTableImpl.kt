// Stand-in for the SDK's sandbox mapping table: a SQLite table of application -> sandbox environment.
package com.zoho.creator.framework.databases.user.daos.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.user.daos.SandboxAppInfoTable

class SandboxAppInfoTableImpl(private val zcDatabase: AbstractZCDatabase) : SandboxAppInfoTable {

    override fun getSandboxEnvironment(appOwner: String, appLinkName: String): String? {
        zcDatabase.sqLiteOpenHelper.readableDatabase.query(TABLE_NAME, arrayOf("ENVIRONMENT"), "APP_OWNER = ? AND APP_LINK_NAME = ?",
                arrayOf(appOwner, appLinkName), null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    override fun setSandboxEnvironment(appOwner: String, appLinkName: String, environment: String?) {
        val database = zcDatabase.sqLiteOpenHelper.writableDatabase
        if (environment == null) {
            database.delete(TABLE_NAME, "APP_OWNER = ? AND APP_LINK_NAME = ?", arrayOf(appOwner, appLinkName))
            return
        }
        val values = ContentValues()
        values.put("APP_OWNER", appOwner)
        values.put("APP_LINK_NAME", appLinkName)
        values.put("ENVIRONMENT", environment)
        database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object : AbstractZCDatabase.TableDBHelper {
        private const val TABLE_NAME = "zc_sandbox_app_info"

        override fun createTable(database: SQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME (APP_OWNER text, APP_LINK_NAME text, ENVIRONMENT text, PRIMARY KEY(APP_OWNER, APP_LINK_NAME))")
        }
    }
}
