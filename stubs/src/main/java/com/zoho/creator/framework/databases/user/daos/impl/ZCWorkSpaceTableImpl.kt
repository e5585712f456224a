// Stand-in for the SDK's workspace table: a SQLite table of the user's workspaces with a flag on the default one.
package com.zoho.creator.framework.databases.user.daos.impl

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.user.daos.ZCWorkSpaceTable
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace

class ZCWorkSpaceTableImpl(private val zcDatabase: AbstractZCDatabase) : ZCWorkSpaceTable {

    override fun insertWorkSpaceInfo(workSpaceInfo: WorkSpaceInfo) {
        val database = zcDatabase.sqLiteOpenHelper.writableDatabase
        database.beginTransaction()
        try {
            database.delete(TABLE_NAME, null, null)
            workSpaceInfo.workSpaceList.forEachIndexed { index, workSpace ->
                val values = ContentValues()
                values.put("WORKSPACE_ID", workSpace.workSpaceId)
                values.put("NAME", workSpace.name)
                values.put("IS_SUPER_ADMIN", if (workSpace.isSuperAdmin) 1 else 0)
                values.put("IS_DEFAULT", if (workSpace.workSpaceId == workSpaceInfo.defaultWorkSpace?.workSpaceId) 1 else 0)
                values.put("LIST_ORDER", index)
                database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun getWorkSpaceInfo(): WorkSpaceInfo? {
        val workSpaces = mutableListOf<ZCWorkSpace>()
        var defaultWorkSpace: ZCWorkSpace? = null
        query(null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val workSpace = toWorkSpace(cursor)
                workSpaces.add(workSpace)
                if (cursor.getInt(cursor.getColumnIndexOrThrow("IS_DEFAULT")) == 1) {
                    defaultWorkSpace = workSpace
                }
            }
        }
        return if (workSpaces.isEmpty()) null else WorkSpaceInfo(workSpaces, defaultWorkSpace)
    }

    override fun getDefaultWorkSpace(): ZCWorkSpace? {
        query("IS_DEFAULT = 1", null).use { cursor ->
            return if (cursor.moveToFirst()) toWorkSpace(cursor) else null
        }
    }

    override fun setDefaultWorkSpace(workSpaceId: String) {
        val database = zcDatabase.sqLiteOpenHelper.writableDatabase
        database.beginTransaction()
        try {
            database.update(TABLE_NAME, ContentValues().apply { put("IS_DEFAULT", 0) }, null, null)
            database.update(TABLE_NAME, ContentValues().apply { put("IS_DEFAULT", 1) }, "WORKSPACE_ID = ?", arrayOf(workSpaceId))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun getWorkSpaceId(workSpaceName: String): String? {
        query("NAME = ?", arrayOf(workSpaceName)).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("WORKSPACE_ID")) else null
        }
    }

    override fun isAppListCacheExists(workSpaceId: String?): Boolean {
        val id = workSpaceId ?: getDefaultWorkSpace()?.workSpaceId ?: return false
        return ZCAppTableImpl(zcDatabase).isApplicationsAvailable(id)
    }

    private fun query(selection: String?, selectionArgs: Array<String>?): Cursor {
        return zcDatabase.sqLiteOpenHelper.readableDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, "LIST_ORDER")
    }

    private fun toWorkSpace(cursor: Cursor): ZCWorkSpace {
        return ZCWorkSpace(cursor.getString(cursor.getColumnIndexOrThrow("WORKSPACE_ID")),
                cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                cursor.getInt(cursor.getColumnIndexOrThrow("IS_SUPER_ADMIN")) == 1)
    }

    companion object : AbstractZCDatabase.TableDBHelper {
        private const val TABLE_NAME = "zc_workspace_table"

        override fun createTable(database: SQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME (WORKSPACE_ID text PRIMARY KEY, NAME text, IS_SUPER_ADMIN integer, "
                    + "IS_DEFAULT integer, LIST_ORDER integer)")
        }
    }
}
