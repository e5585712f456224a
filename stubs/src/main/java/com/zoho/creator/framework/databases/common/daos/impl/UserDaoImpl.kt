// Stand-in for the SDK's user table: one row in SQLite holding the signed-in user's own workspace id.
package com.zoho.creator.framework.databases.common.daos.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.common.daos.UserDao

class UserDaoImpl(private val zcDatabase: AbstractZCDatabase) : UserDao {

    override fun getMyWorkSpaceId(): String? {
        zcDatabase.sqLiteOpenHelper.readableDatabase.query(TABLE_NAME, arrayOf("MY_WORKSPACE_ID"), "ID = 1", null, null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    override fun setMyWorkSpaceId(myWorkSpaceId: String?) {
        val values = ContentValues()
        values.put("ID", 1)
        values.put("MY_WORKSPACE_ID", myWorkSpaceId)
        zcDatabase.sqLiteOpenHelper.writableDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object : AbstractZCDatabase.TableDBHelper {
        private const val TABLE_NAME = "zc_user_details"

        override fun createTable(database: SQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME (ID integer PRIMARY KEY, MY_WORKSPACE_ID text)")
        }
    }
}
