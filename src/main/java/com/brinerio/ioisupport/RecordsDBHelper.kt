/*
 * Stores the SDK's offline data in SQLite tables and answers the records database interface over
 * them. Construction creates any missing tables; each later call runs on the writable database.
 * Raw reads go through query, which closes the cursor once the reader lambda has consumed it.
 * Offline reports and forms are merged into applications by readApplications. The setup queue
 * reuses that reader with SELECT *, so it yields stored state for reports and forms, and setup
 * type with status for queued rows. Offline entries are addressed by position in ID order within
 * one component and status.
 */
package com.brinerio.ioisupport

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.brinerio.ioisupport.databases.user.UserDatabaseImpl
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType

import java.util.HashMap
import java.util.Vector

/**
 * The SDK's records database: offline reports (view_details), offline forms, the offline setup
 * queue, offline entries, pending gallery installs, notifications and accessed server URLs. It and
 * the user database live in one file, "zohocreator", opened by RecordsDataBaseStorage at its
 * version; the user database only adds its tables to that file.
 */
class RecordsDBHelper(context: Context) : ZCRecordsDBHelper {

    /**
     * Application context, so the helper never holds an Activity.
     */
    private val storage = RecordsDataBaseStorage(context.applicationContext)
    /**
     * Shares storage with this helper, so its tables live in the same file.
     */
    private val userDatabase = UserDatabaseImpl(context.applicationContext, storage)

    init {
        // The user database receives the file's create and upgrade steps after this class's own.
        storage.setDBHelper(userDatabase)
        // IF NOT EXISTS makes this a no-op on an already-built file, so every construction may run
        // it.
        createTables(storage.writableDatabase)
    }

    /**
     * Read afresh on each use rather than kept in a field.
     */
    private val db: SQLiteDatabase get() = storage.writableDatabase

    private fun createTables(db: SQLiteDatabase) {
        // Counts and flags are stored as text with defaults; a TOTAL_RECORDS_COUNT of '-1' keeps
        // isDownloadCompletedForView false until a total is written.
        db.execSQL("CREATE TABLE IF NOT EXISTS view_details(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, " +
                "APP_DISP_NAME text, COMP_LINK_NAME text, VIEW_DISP_NAME text, COMP_TYPE text, TIME_ZONE text, SEARCH_CRITERIA text, " +
                "FILTER_CRITERIA text, TIME_STAMP text, DOWNLOADED_COUNT text DEFAULT '0', TOTAL_RECORDS_COUNT text DEFAULT '-1', " +
                "IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false', IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false', " +
                "ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1', FILES_DOWNLOAD_STATUS text DEFAULT '-1', NO_OF_FILES_DOWNLOADED text DEFAULT '-1')")
        // COMPONENT_ID holds the link name, and the unique pair lets
        // insertComponentsIntoComponentsTable replace a component's earlier row within the same
        // application.
        db.execSQL("CREATE TABLE IF NOT EXISTS components_table(COMPONENT_ID text, COMPONENT_LINK_NAME text, COMPONENT_NAME text, " +
                "COMPONENT_TYPE text, APP_CATEGORY text, APPLICATION_ID text, COMPONENT_SPECIFIC_PROPERTIES text, UNIQUE(APPLICATION_ID, COMPONENT_ID))")
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_forms(APP_OWNER text, APP_LINK_NAME text, APP_DISP_NAME text, COMP_LINK_NAME text, " +
                "COMP_NAME text, FIELDS text, TIME_STAMP text, PRIMARY KEY(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME))")
        // One queue row per component; addToOfflineSetupTable replaces it and
        // removeFromOfflineSetupTable deletes it by these three columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_setup(APP_OWNER text, APP_LINK_NAME text, APP_DISP_NAME text, COMP_LINK_NAME text, " +
                "COMP_NAME text, COMP_TYPE text, SETUP_TYPE integer, STATUS integer DEFAULT 0, PRIMARY KEY(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME))")
        // AUTOINCREMENT IDs give the insertion order that entryIds sorts by, so a position names
        // the same entry across calls until rows are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_action(ID integer PRIMARY KEY AUTOINCREMENT, APP_OWNER text, APP_LINK_NAME text, " +
                "COMP_LINK_NAME text, COMP_NAME text, COMP_TYPE text, ENTRY_TEXT text, STATUS integer DEFAULT $ENTRY_UNSYNCED)")
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications(RFID text PRIMARY KEY, APP_OWNER text, TITLE text, MESSAGE text, RECEIVED_TIME integer)")
        db.execSQL("CREATE TABLE IF NOT EXISTS accessed_server_urls(URL text PRIMARY KEY, ACCESSED_TIME integer)")
        db.execSQL("CREATE TABLE IF NOT EXISTS pending_gallery_apps(TASK_ID text PRIMARY KEY, LOGIN_NAME text, APP_LINK_NAME text, " +
                "APP_NAME text, THEME_COLOR integer, APP_ICON_TEXT text)")
    }

    /**
     * use closes the cursor even if read throws, so read must finish with the cursor before
     * returning; returning the cursor itself would hand back a closed one.
     */
    private inline fun <T> query(sql: String, args: Array<String>, read: (Cursor) -> T): T =
        db.rawQuery(sql, args).use(read)

    /**
     * Throws when the column is absent, unlike getColumnIndex, which readApplications uses for
     * optional columns.
     */
    private fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))

    // ---- tables and user database ----

    override fun isAllTablesDeleted(): Boolean = !isTableAvailable("view_details")

    /**
     * moveToFirst is true only when sqlite_master lists a table of that name.
     */
    override fun isTableAvailable(tableName: String): Boolean =
        query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(tableName)) { it.moveToFirst() }

    override fun getUserDatabaseImpl(): UserDatabase = userDatabase

    override fun setApplicationSpecificPropertiesFromZCAppTable(application: ZCApplication) {
        userDatabase.getZCAppTable().setApplicationProperties(application)
    }

    // ---- server URLs and notifications ----

    override fun getAllAccessedServerUrls(): List<String> =
        query("SELECT URL FROM accessed_server_urls ORDER BY ACCESSED_TIME DESC", arrayOf()) { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    override fun addToAccessedServerURLs(serverURL: String) {
        val values = ContentValues()
        values.put("URL", serverURL)
        values.put("ACCESSED_TIME", System.currentTimeMillis())
        // REPLACE on a known URL refreshes its time, which moves it to the front of
        // getAllAccessedServerUrls.
        db.insertWithOnConflict("accessed_server_urls", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun insertNewNotificationInTable(rfid: String) {
        val values = ContentValues()
        values.put("RFID", rfid)
        values.put("RECEIVED_TIME", System.currentTimeMillis())
        // REPLACE keeps one row per RFID, and getNotificationList returns the newest first.
        db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun getNotificationList(): List<ZCNotification> =
        query("SELECT RFID, APP_OWNER, TITLE, MESSAGE FROM notifications ORDER BY RECEIVED_TIME DESC", arrayOf()) { c ->
            val list = ArrayList<ZCNotification>()
            while (c.moveToNext()) list.add(ZCNotification(c.getString(0), c.getString(1), c.getString(2), c.getString(3)))
            list
        }

    // ---- offline components ----

    override fun getOfflinedApplicationList(): Vector<String> {
        val keys = Vector<String>()
        // UNION drops pairs present in both tables; owner o and link a give the key o_SPLIT_a.
        query("SELECT APP_OWNER, APP_LINK_NAME FROM view_details UNION SELECT APP_OWNER, APP_LINK_NAME FROM offline_forms", arrayOf()) { c ->
            while (c.moveToNext()) keys.add(c.getString(0) + "_SPLIT_" + c.getString(1))
        }
        return keys
    }

    override fun getOfflineApplicationListWithComponents(appOwner: String?, appLinkName: String?): List<ZCApplication> {
        // An empty argument disables its filter through ? = '', and each filter binds its value
        // twice; form rows get the constant type FORM and a NULL table name.
        val sql = "SELECT APP_OWNER, APP_LINK_NAME, APP_DISP_NAME, COMP_LINK_NAME, VIEW_DISP_NAME AS COMP_NAME, COMP_TYPE, TABLE_NAME, TIME_STAMP FROM view_details " +
                "WHERE (? = '' OR APP_OWNER = ?) AND (? = '' OR APP_LINK_NAME = ?) UNION ALL " +
                "SELECT APP_OWNER, APP_LINK_NAME, APP_DISP_NAME, COMP_LINK_NAME, COMP_NAME, ?, NULL, TIME_STAMP FROM offline_forms " +
                "WHERE (? = '' OR APP_OWNER = ?) AND (? = '' OR APP_LINK_NAME = ?)"
        // A null owner or link name becomes '', so that filter matches every row.
        val owner = appOwner ?: ""
        val link = appLinkName ?: ""
        // Nine arguments in placeholder order: owner and link twice each for reports, the form
        // type, then owner and link twice each for forms.
        return query(sql, arrayOf(owner, owner, link, link, ZCComponentType.FORM.name, owner, owner, link, link)) { readApplications(it, true) }
    }

    /**
     * Groups component rows by application, each application carrying its components as its
     * offline component list.
     */
    private fun readApplications(c: Cursor, isStoredOffline: Boolean): List<ZCApplication> {
        // Keeps applications in first-seen order; the key has the same owner_SPLIT_link form as
        // getOfflinedApplicationList.
        val applications = LinkedHashMap<String, ZCApplication>()
        while (c.moveToNext()) {
            val owner = c.string("APP_OWNER")!!
            val linkName = c.string("APP_LINK_NAME")!!
            val application = applications.getOrPut(owner + "_SPLIT_" + linkName) {
                // The display name falls back to the link name when null.
                ZCApplication(owner, c.string("APP_DISP_NAME") ?: linkName, linkName, false, null).also {
                    it.setOfflineSupported(true)
                    it.setOfflineComponentList(ArrayList())
                }
            }
            // A missing or unknown type name reads as REPORT.
            val type = c.string("COMP_TYPE")?.let { runCatching { ZCComponentType.valueOf(it) }.getOrNull() } ?: ZCComponentType.REPORT
            val component = ZCComponent(owner, linkName, type, c.string("COMP_NAME"), c.string("COMP_LINK_NAME"), -1)
            // A report counts as stored once its download is complete.
            val tableName = c.getColumnIndex("TABLE_NAME").takeIf { it != -1 }?.let { c.getString(it) }
            // Forms have a NULL table name and queue rows lack the column, so only reports are
            // checked. With isStoredOffline false, as for the queue, nothing counts as stored.
            component.setStoredInOffline(isStoredOffline && (tableName == null || isDownloadCompletedForView(tableName)))
            if (c.getColumnIndex("TIME_STAMP") != -1) {
                // A NULL or unparsable timestamp becomes 0.
                component.setLastSyncedTime(c.string("TIME_STAMP")?.toLongOrNull() ?: 0)
            }
            // Only offline_setup rows carry SETUP_TYPE and STATUS; OfflineService reads
            // offlineSetupType from these components.
            if (c.getColumnIndex("SETUP_TYPE") != -1) {
                component.setOfflineSetupType(c.getInt(c.getColumnIndexOrThrow("SETUP_TYPE")))
                component.setSyncStatus(c.getInt(c.getColumnIndexOrThrow("STATUS")))
            }
            (application.getOfflineComponentList() as MutableList<ZCComponent>).add(component)
        }
        // Copies the values into a list, keeping first-seen order.
        return ArrayList(applications.values)
    }

    /**
     * With both filters given, at most one application comes back; its report with that link name
     * is returned, otherwise null.
     */
    override fun getOfflineComponentForReport(component: ZCComponent): ZCComponent? =
        getOfflineApplicationListWithComponents(component.appOwner, component.appLinkName).firstOrNull()
            ?.getOfflineComponentList()?.firstOrNull { it.isReportComponent() && it.componentLinkName == component.componentLinkName }

    /**
     * As the report lookup, but matching a form of that link name.
     */
    override fun getOfflineComponentForForm(component: ZCComponent): ZCComponent? =
        getOfflineApplicationListWithComponents(component.appOwner, component.appLinkName).firstOrNull()
            ?.getOfflineComponentList()?.firstOrNull { it.type == ZCComponentType.FORM && it.componentLinkName == component.componentLinkName }

    override fun getSavedViewTableName(appLinkName: String, appOwner: String, componentLinkName: String): String? =
        query("SELECT TABLE_NAME FROM view_details WHERE APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?",
            arrayOf(appLinkName, appOwner, componentLinkName)) { if (it.moveToFirst()) it.getString(0) else null }

    /** Drops the report's stored records and its view_details row. */
    override fun deleteSavedView(appLinkName: String, appOwner: String, componentLinkName: String) {
        val tableName = getSavedViewTableName(appLinkName, appOwner, componentLinkName) ?: return
        // The records table is dropped before its detail row, and only when a detail row names it.
        db.execSQL("DROP TABLE IF EXISTS [$tableName]")
        db.delete("view_details", "TABLE_NAME=?", arrayOf(tableName))
    }

    override fun deleteOfflineForm(appLinkName: String, appOwner: String, componentLinkName: String) {
        db.delete("offline_forms", "APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?", arrayOf(appLinkName, appOwner, componentLinkName))
    }

    /**
     * Complete once the known total of records has been downloaded.
     */
    override fun isDownloadCompletedForView(tableName: String): Boolean =
        query("SELECT DOWNLOADED_COUNT, TOTAL_RECORDS_COUNT FROM view_details WHERE TABLE_NAME=?", arrayOf(tableName)) {
            // A table with no detail row counts as incomplete.
            if (!it.moveToFirst()) return@query false
            val total = it.getString(1)?.toIntOrNull() ?: -1
            // Downloaded 50 of a total of 50 is complete, but 49 is not; a total of 0 is complete
            // at once; an unknown or -1 total never is.
            total >= 0 && (it.getString(0)?.toIntOrNull() ?: 0) >= total
        }

    /**
     * FILES_DOWNLOAD_STATUS "0" marks a report whose files download was paused.
     */
    override fun getFileDownloadPausedViewTableNamesInfo(): List<HashMap<String, String>> =
        query("SELECT TABLE_NAME, VIEW_DISP_NAME, APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME FROM view_details WHERE FILES_DOWNLOAD_STATUS=?",
            arrayOf(FILES_DOWNLOAD_PAUSED)) { c ->
            val rows = ArrayList<HashMap<String, String>>()
            while (c.moveToNext()) {
                val row = HashMap<String, String>()
                // Each map goes from column name to value, with NULL read as an empty string.
                for (i in 0 until c.columnCount) row[c.getColumnName(i)] = c.getString(i) ?: ""
                rows.add(row)
            }
            rows
        }

    override fun updateValuesInOfflineViewsDetailTable(table: String, value: String, column: String, viewTableName: String) {
        val values = ContentValues()
        values.put(column, value)
        // Table and column come from the caller; only the row whose TABLE_NAME matches is changed.
        db.update(table, values, "TABLE_NAME=?", arrayOf(viewTableName))
    }

    override fun insertComponentsIntoComponentsTable(application: ZCApplication, sections: List<ZCSection>) {
        // Components of all sections are written in one call; the application ID and category come
        // from the application.
        val rows = sections.flatMap { it.getComponents() }.map { component ->
            ContentValues().apply {
                put("COMPONENT_ID", component.componentLinkName)
                put("COMPONENT_LINK_NAME", component.componentLinkName)
                put("COMPONENT_NAME", component.componentName)
                put("COMPONENT_TYPE", component.type.name)
                put("APP_CATEGORY", application.appCategory.toString())
                put("APPLICATION_ID", application.applicationID)
            }
        }
        storage.insertValuesIntoTable(db, "components_table", rows, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun getComponentsInfoListFromComponetsTable(): List<Any> =
        query("SELECT APPLICATION_ID, COMPONENT_NAME, COMPONENT_LINK_NAME FROM components_table", arrayOf()) { c ->
            val list = ArrayList<Any>()
            // NULL values become empty strings in each CachedComponent.
            while (c.moveToNext()) list.add(CachedComponent(c.getString(0) ?: "", c.getString(1) ?: "", c.getString(2) ?: ""))
            list
        }

    // ---- offline entries ----

    override fun getAllFailedEntriesCount(): Int = countEntries(ENTRY_FAILED)

    override fun getOfflineUnsyncedEntriesCount(): Int = countEntries(ENTRY_UNSYNCED)

    /**
     * A status bound as text still matches the integer column through SQLite's type affinity.
     */
    private fun countEntries(status: Int): Int =
        query("SELECT COUNT(*) FROM offline_action WHERE STATUS=?", arrayOf(status.toString())) { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Maps the flag to the failed or unsynced status as text, for query arguments and inserts.
     */
    private fun entryStatus(isFailedEntries: Boolean) = (if (isFailedEntries) ENTRY_FAILED else ENTRY_UNSYNCED).toString()

    override fun getComponentsWithOfflineEntries(isFailedEntries: Boolean): List<ZCComponent> =
        query("SELECT DISTINCT APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, COMP_NAME, COMP_TYPE FROM offline_action WHERE STATUS=?",
            arrayOf(entryStatus(isFailedEntries))) { c ->
            val list = ArrayList<ZCComponent>()
            while (c.moveToNext()) {
                // A missing or unknown type name reads as FORM here, unlike in readApplications.
                val type = c.getString(4)?.let { runCatching { ZCComponentType.valueOf(it) }.getOrNull() } ?: ZCComponentType.FORM
                // Column 3 is the display name and column 2 the link name, matching the
                // constructor's argument order.
                list.add(ZCComponent(c.getString(0), c.getString(1), type, c.getString(3), c.getString(2), -1))
            }
            list
        }

    /**
     * Oldest first by ID; a NULL entry text becomes ''.
     */
    private fun entryIds(component: ZCComponent, isFailedEntries: Boolean): List<Pair<Long, String>> =
        query("SELECT ID, ENTRY_TEXT FROM offline_action WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND STATUS=? ORDER BY ID",
            arrayOf(component.appOwner, component.appLinkName, component.componentLinkName, entryStatus(isFailedEntries))) { c ->
            generateSequence { if (c.moveToNext()) Pair(c.getLong(0), c.getString(1) ?: "") else null }.toList()
        }

    override fun getOfflineEntries(component: ZCComponent, isFailedEntries: Boolean): List<String> =
        entryIds(component, isFailedEntries).map { it.second }

    override fun deleteOfflineEntry(component: ZCComponent, isFailedEntries: Boolean, position: Int) {
        // Positions index the list in ID order: with IDs 7, 9 and 12, position 1 deletes 9; a
        // position past the end deletes nothing.
        val id = entryIds(component, isFailedEntries).getOrNull(position)?.first ?: return
        // Deletes by ID, so other rows of the component stay untouched.
        db.delete("offline_action", "ID=?", arrayOf(id.toString()))
    }

    override fun addOfflineEntry(component: ZCComponent, entryText: String, isFailedEntry: Boolean) {
        val values = ContentValues()
        values.put("APP_OWNER", component.appOwner)
        values.put("APP_LINK_NAME", component.appLinkName)
        values.put("COMP_LINK_NAME", component.componentLinkName)
        values.put("COMP_NAME", component.componentName)
        values.put("COMP_TYPE", component.type.name)
        values.put("ENTRY_TEXT", entryText)
        // The status goes in as text, and the integer column stores it as a number.
        values.put("STATUS", entryStatus(isFailedEntry))
        db.insert("offline_action", null, values)
    }

    // ---- offline setup queue ----

    override fun isOfflineComponentsAvailable(onlyOldEntries: Boolean): Boolean {
        // Counts distinct report and form components; with onlyOldEntries, only those lacking a
        // queue row are counted.
        val sql = "SELECT COUNT(*) FROM (SELECT APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME FROM view_details UNION " +
                "SELECT APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME FROM offline_forms) o" +
                if (onlyOldEntries) " WHERE NOT EXISTS (SELECT 1 FROM offline_setup s WHERE s.APP_OWNER=o.APP_OWNER " +
                        "AND s.APP_LINK_NAME=o.APP_LINK_NAME AND s.COMP_LINK_NAME=o.COMP_LINK_NAME)" else ""
        return query(sql, arrayOf()) { it.moveToFirst() && it.getInt(0) > 0 }
    }

    /**
     * Queues every offline component with setup type 2 (sync); rows already queued are kept unless
     * all are requested.
     */
    override fun initializeOfflineSetupTableForSync(onlyOldEntries: Boolean) {
        // IGNORE leaves existing queue rows with their own setup type and status; REPLACE resets
        // every one to type 2 and status 0.
        val conflict = if (onlyOldEntries) "IGNORE" else "REPLACE"
        // Arguments bind in order: the setup type for report rows, then the form type name and the
        // setup type for form rows.
        db.execSQL("INSERT OR $conflict INTO offline_setup(APP_OWNER, APP_LINK_NAME, APP_DISP_NAME, COMP_LINK_NAME, COMP_NAME, COMP_TYPE, SETUP_TYPE, STATUS) " +
                "SELECT APP_OWNER, APP_LINK_NAME, APP_DISP_NAME, COMP_LINK_NAME, VIEW_DISP_NAME, COMP_TYPE, ?, 0 FROM view_details UNION " +
                "SELECT APP_OWNER, APP_LINK_NAME, APP_DISP_NAME, COMP_LINK_NAME, COMP_NAME, ?, ?, 0 FROM offline_forms",
            arrayOf<Any>(SETUP_TYPE_SYNC, ZCComponentType.FORM.name, SETUP_TYPE_SYNC))
    }

    /**
     * A setupTypeFilter of -1 selects every queue row; any other value keeps only that setup type.
     */
    private fun setupWhere(constraints: ZCRecordsDBHelper.OfflineSetupQueryConstraints): Pair<String, Array<String>> =
        if (constraints.setupTypeFilter == -1) Pair("", arrayOf())
        else Pair(" WHERE SETUP_TYPE=?", arrayOf(constraints.setupTypeFilter.toString()))

    override fun getJobInfoListForOfflineSyncing(constraints: ZCRecordsDBHelper.OfflineSetupQueryConstraints): List<ZCApplication> {
        val (where, args) = setupWhere(constraints)
        // SELECT * gives readApplications SETUP_TYPE and STATUS but no TABLE_NAME, and it is
        // called with isStoredOffline false, so every component comes back as not stored.
        return query("SELECT * FROM offline_setup$where", args) { readApplications(it, false) }
    }

    override fun isOfflineSetupIsPendingForAnyComponent(constraints: ZCRecordsDBHelper.OfflineSetupQueryConstraints): Boolean {
        val (where, args) = setupWhere(constraints)
        // Same filter as getJobInfoListForOfflineSyncing, counted instead of read.
        return query("SELECT COUNT(*) FROM offline_setup$where", args) { it.moveToFirst() && it.getInt(0) > 0 }
    }

    override fun addToOfflineSetupTable(application: ZCApplication, component: ZCComponent, setupType: Int) {
        val values = ContentValues()
        values.put("APP_OWNER", application.getAppOwner())
        values.put("APP_LINK_NAME", application.getAppLinkName())
        values.put("APP_DISP_NAME", application.getAppName())
        values.put("COMP_LINK_NAME", component.componentLinkName)
        values.put("COMP_NAME", component.componentName)
        values.put("COMP_TYPE", component.type.name)
        values.put("SETUP_TYPE", setupType)
        values.put("STATUS", 0)
        // REPLACE resets STATUS to 0, so a component re-added after a failure is queued afresh.
        db.insertWithOnConflict("offline_setup", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun removeFromOfflineSetupTable(application: ZCApplication, component: ZCComponent) {
        db.delete("offline_setup", "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
            arrayOf(application.getAppOwner(), application.getAppLinkName(), component.componentLinkName))
    }

    override fun changeStatusOfOfflineSetupTable(application: ZCApplication, component: ZCComponent, status: Int) {
        val values = ContentValues()
        // Leaves the row queued; OfflineService sets 3 here when storing fails.
        values.put("STATUS", status)
        db.update("offline_setup", values, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
            arrayOf(application.getAppOwner(), application.getAppLinkName(), component.componentLinkName))
    }

    // ---- pending gallery installs ----

    override fun insertPendingGalleryAppInstallationInfo(taskId: String, loginName: String, appLinkName: String, appName: String?, themeColor: Int, appIconText: String?) {
        val values = ContentValues()
        values.put("TASK_ID", taskId)
        values.put("LOGIN_NAME", loginName)
        values.put("APP_LINK_NAME", appLinkName)
        values.put("APP_NAME", appName)
        values.put("THEME_COLOR", themeColor)
        values.put("APP_ICON_TEXT", appIconText)
        // One row per task ID; a repeated ID overwrites the earlier info.
        db.insertWithOnConflict("pending_gallery_apps", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun getPendingGalleryAppsInstallationInfo(): List<ZCApplication> =
        query("SELECT * FROM pending_gallery_apps", arrayOf()) { c ->
            val list = ArrayList<ZCApplication>()
            while (c.moveToNext()) {
                // LOGIN_NAME is passed in the owner position of the application.
                val app = ZCApplication(c.string("LOGIN_NAME"), c.string("APP_NAME"), c.string("APP_LINK_NAME"), false, null)
                app.setInstallationTaskId(c.string("TASK_ID"))
                app.setThemeColor(c.getInt(c.getColumnIndexOrThrow("THEME_COLOR")))
                app.setAppIconText(c.string("APP_ICON_TEXT"))
                list.add(app)
            }
            list
        }

    override fun removePendingGalleryAppsInstallationInfo(taskIds: List<String>) {
        for (taskId in taskIds) {
            // Deletes one task ID at a time; IDs not present match no rows.
            db.delete("pending_gallery_apps", "TASK_ID=?", arrayOf(taskId))
        }
    }

    companion object {
        private const val FILES_DOWNLOAD_PAUSED = "0"
        /**
         * Also the default STATUS of offline_action rows in createTables.
         */
        private const val ENTRY_UNSYNCED = 0
        private const val ENTRY_FAILED = 2
        private const val SETUP_TYPE_SYNC = 2
    }
}
