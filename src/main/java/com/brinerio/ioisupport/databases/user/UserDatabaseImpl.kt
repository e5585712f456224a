/*
 * Opens the user-level SQLite database through the inherited configuration helper and creates the
 * user, app, sandbox mapping and workspace tables each time an instance is built. Construction
 * first passes the context, version, helper and this object to initConfiguration, and only then
 * asks sqLiteOpenHelper for a writable database. Table creation runs from the init block rather
 * than from onCreate. Each DAO is built lazily with this instance, so the first getter call
 * creates it and later calls return that same object.
 */
package com.brinerio.ioisupport.databases.user

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.DBHelper
import com.zoho.creator.framework.databases.ZCSQLiteHelper
import com.zoho.creator.framework.databases.common.daos.UserDao
import com.zoho.creator.framework.databases.common.daos.impl.UserDaoImpl
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.databases.user.daos.SandboxAppInfoTable
import com.zoho.creator.framework.databases.user.daos.ZCAppTable
import com.zoho.creator.framework.databases.user.daos.ZCWorkSpaceTable
import com.zoho.creator.framework.databases.user.daos.impl.SandboxAppInfoTableImpl
import com.zoho.creator.framework.databases.user.daos.impl.ZCAppTableImpl
import com.zoho.creator.framework.databases.user.daos.impl.ZCWorkSpaceTableImpl

class UserDatabaseImpl(context: Context, zcsqLiteHelper: ZCSQLiteHelper) : UserDatabase(), DBHelper {

    /**
     * Table descriptors used only by the init block; the common user table is created before the
     * three app-level tables.
     */
    private val commonDbTables = arrayOf<AbstractZCDatabase.TableDBHelper>(UserDaoImpl)
    private val tables = arrayOf<AbstractZCDatabase.TableDBHelper>(ZCAppTableImpl, SandboxAppInfoTableImpl, ZCWorkSpaceTableImpl)

    /**
     * Built on first call to getUserTable and shared by every later call.
     */
    private val userDaoImpl by lazy { UserDaoImpl(this) }
    private val appTableDao by lazy { ZCAppTableImpl(this) }
    private val sandboxAppInfoTableImpl by lazy { SandboxAppInfoTableImpl(this) }
    private val workSpaceTableDao by lazy { ZCWorkSpaceTableImpl(this) }

    init {
        // This instance is passed as the DBHelper argument alongside the context, the database
        // name and DATABASE_VERSION.
        initConfiguration(context, "zohocreator", DATABASE_VERSION, zcsqLiteHelper, this)
        val database = sqLiteOpenHelper.writableDatabase
        // Runs on every construction, not only when the database file is first created.
        for (table in commonDbTables) {
            table.createTable(database)
        }
        for (table in tables) {
            table.createTable(database)
        }
    }

    /**
     * Hands the configure step to the base class's onDatabaseConfigure.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onDatabaseConfigure(db)
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onDowngrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onCreate(database: SQLiteDatabase) {

    }

    override fun getUserTable(): UserDao {
        return userDaoImpl
    }

    override fun getZCAppTable(): ZCAppTable {
        return appTableDao
    }

    override fun getSandboxMappingTable(): SandboxAppInfoTable {
        return sandboxAppInfoTableImpl
    }

    override fun getWorkSpaceTable(): ZCWorkSpaceTable {
        return workSpaceTableDao
    }

    companion object {

        /**
         * Schema version passed to initConfiguration at construction.
         */
        private const val DATABASE_VERSION = 1
    }
}
