package com.brinerio.ioisupport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zoho.creator.framework.databases.DBHelper;
import com.zoho.creator.framework.databases.ZCSQLiteHelper;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.ui.base.StorageUtil;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own ZCSQLiteHelper: getSQLiteHelper returns this instance, and each open callback
 * does its own work first and then hands off to the stored DBHelper.
 */
public class  RecordsDataBaseStorage extends SQLiteOpenHelper implements ZCSQLiteHelper {

    /**
     * Used by StorageUtil.deleteOldFileDirectories, both on creation and in the version 5 upgrade
     * step.
     */
    private Context context;
    /**
     * Null until setDBHelper is called, and every callback skips delegation while it is null. This
     * class creates no tables itself, so the whole schema depends on this delegate.
     */
    private DBHelper dbHelper;
    public RecordsDataBaseStorage(Context context) {
        // Target schema version 5. SQLiteOpenHelper calls onUpgrade when the stored version is
        // lower and onDowngrade when it is higher. The null factory gives default cursors.
        super(context, "zohocreator", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Old file directories are cleared on a fresh database, before the delegate creates its
        // tables.
        StorageUtil.deleteOldFileDirectories(context);
        if (dbHelper != null) {
            dbHelper.onCreate(db);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The base configuration is applied before the delegate's, so the delegate can override
        // it.
        super.onConfigure(db);
        if(dbHelper!=null){
            dbHelper.onConfigure(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This override replaces SQLiteOpenHelper's default, which would throw on a downgrade.
        // Without a dbHelper, a downgrade silently does nothing.
        if (dbHelper != null) {
            dbHelper.onDowngrade(db,oldVersion,newVersion);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for upgrades from version 1 or 2. Each column is added only when absent, so a
        // table that already has it does not make ALTER TABLE fail on a duplicate column. The
        // first exception skips the rest of this block, but later blocks still run.
        if (newVersion > 2 && (oldVersion == 1 || oldVersion == 2)) {
            try {
                if (!isColumnAvailable(db, "table_names", "COMP_ID")) {
                    db.execSQL("ALTER TABLE table_names ADD COLUMN COMP_ID text DEFAULT '-1'");
                }
                if (!isColumnAvailable(db, "table_names", "LAST_META_FETCH_TIME")) {
                    db.execSQL("ALTER TABLE table_names ADD COLUMN LAST_META_FETCH_TIME text DEFAULT '-1'");
                }
                if (!isColumnAvailable(db, "table_names", "IS_STORED_OFFLINE")) {
                    db.execSQL("ALTER TABLE table_names ADD COLUMN IS_STORED_OFFLINE text DEFAULT 'false'");
                }
                // The composite primary key allows one row per app link name, owner and table.
                db.execSQL("CREATE TABLE IF NOT EXISTS app_tables_list"
                        + "(APP_LINK_NAME text, APP_OWNER text, TABLE_NAME text,PRIMARY KEY(APP_LINK_NAME, APP_OWNER, TABLE_NAME))");
                // Fills the new list from the tables that already exist in the database.
                addTablesToAppTablesList(db);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same version condition as above, kept separate so a failure in the table_names changes
        // does not stop the view migration.
        if (newVersion > 2 && (oldVersion == 1 || oldVersion == 2)) {
            try {
                if (!isColumnAvailable(db, "view_details", "IS_COMPLETION_VIEWED_BY_USER")) {
                    db.execSQL("ALTER TABLE view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false'");
                }
                if (!isColumnAvailable(db, "view_details", "IS_USER_VIEWING_OFFLINE_VIEW")) {
                    db.execSQL("ALTER TABLE view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false'");
                }
                if (!isColumnAvailable(db, "view_details", "ONE_DOWNLOAD_REQUEST_TIME")) {
                    db.execSQL("ALTER TABLE view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1'");
                }
                if (!isColumnAvailable(db, "auto_cache_view_details", "IS_COMPLETION_VIEWED_BY_USER")) {
                    db.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false'");
                }
                if (!isColumnAvailable(db, "auto_cache_view_details", "IS_USER_VIEWING_OFFLINE_VIEW")) {
                    db.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false'");
                }
                if (!isColumnAvailable(db, "auto_cache_view_details", "ONE_DOWNLOAD_REQUEST_TIME")) {
                    db.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1'");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One cursor variable serves both queries, so the finally below closes whichever one
            // is still open.
            Cursor cursor = null;
            try {
                // For each stored view, checks whether another row for the same component
                // supersedes it. The view is then kept in place, renamed to a backup name, or
                // dropped.
                cursor = db.query("view_details", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
                    String appOwner = cursor.getString(cursor.getColumnIndex("APP_OWNER"));
                    String appLinkName = cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"));
                    String compLinkName = cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME"));
                    String timeZone = cursor.getString(cursor.getColumnIndex("TIME_ZONE"));
                    String searchCriteria = cursor.getString(cursor.getColumnIndex("SEARCH_CRITERIA"));
                    String filterCriteria = cursor.getString(cursor.getColumnIndex("FILTER_CRITERIA"));

                    // A row with no search applied (null SEARCH_CRITERIA) parses as no criteria.
                    String parsedSearchCriteria = searchCriteria != null ? parseSearchCriterias(searchCriteria) : "";

                    // TIME_STAMP and DOWNLOADED_COUNT are stored as text. A non-numeric value
                    // throws NumberFormatException, which the outer catch takes, ending the whole
                    // pass over both view tables.
                    long timeStamp = Long
                            .parseLong(cursor.getString(cursor.getColumnIndex("TIME_STAMP")));
                    int downloadedRecordCount = Integer
                            .parseInt(cursor.getString(cursor.getColumnIndex("DOWNLOADED_COUNT")));
                    boolean isSearchOrFilterApplied = false;

                    // Empty strings count the same as null, so neither counts as an applied search
                    // or filter.
                    if ((searchCriteria != null && searchCriteria.length() > 0)
                            || (filterCriteria != null && filterCriteria.length() > 0)) {
                        isSearchOrFilterApplied = true;
                    }

                    // Name a kept unfiltered view is renamed to. For example, owner "owner1", app
                    // "app1" and component "comp1" give zcViewOffline_owner1_app1_comp1.
                    String backUpTableName = "zcViewOffline_" + appOwner + "_" + appLinkName + "_" + compLinkName;
                    // Second cursor over rows for the same owner, app and component. The current
                    // row is skipped by matching its TABLE_NAME.
                    Cursor sameComponentCursor = db.query("view_details", null,
                            "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
                            new String[]{appOwner, appLinkName, compLinkName}, null, null, null);
                    boolean isDuplicateAvailable = false;
                    try {
                        while (sameComponentCursor.moveToNext()) {
                            if (sameComponentCursor.getString(sameComponentCursor.getColumnIndex("TABLE_NAME"))
                                    .equals(tableName)) {
                                continue;
                            }

                            long timeStampNew = Long
                                    .parseLong(sameComponentCursor.getString(sameComponentCursor.getColumnIndex("TIME_STAMP")));
                            int downloadedRecordCountNew = Integer
                                    .parseInt(sameComponentCursor.getString(sameComponentCursor.getColumnIndex("DOWNLOADED_COUNT")));
                            boolean isSearchOrFilterAppliedNew = false;
                            String searchCriteriaNew = sameComponentCursor.getString(sameComponentCursor.getColumnIndex("SEARCH_CRITERIA"));
                            String filterCriteriaNew = sameComponentCursor.getString(sameComponentCursor.getColumnIndex("FILTER_CRITERIA"));

                            if ((searchCriteriaNew != null && searchCriteriaNew.length() > 0)
                                    || (filterCriteriaNew != null && filterCriteriaNew.length() > 0)) {
                                isSearchOrFilterAppliedNew = true;
                            }

                            // The other row counts as a duplicate only if it has no search or
                            // filter and fewer than 2000 downloaded records. In addition, either
                            // this row is filtered, or both are unfiltered and this row's
                            // timestamp is not newer. Example: this row unfiltered at time 100,
                            // other unfiltered with 1500 records at time 200 gives a duplicate;
                            // with the other at time 50 it does not.
                            if (!isSearchOrFilterAppliedNew && downloadedRecordCountNew < 2000
                                    && (!(isSearchOrFilterApplied) && timeStamp <= timeStampNew || isSearchOrFilterApplied)) {
                                isDuplicateAvailable = true;
                                break;
                            }
                        }
                    } finally {
                        // Closed in finally so a parse failure inside the loop does not leak the
                        // inner cursor.
                        sameComponentCursor.close();
                    }

                    // A filtered view always has its criteria copied into search_filter_history.
                    // Without a duplicate, it stays under its current name, marked complete with
                    // its downloaded count as the total.
                    if (isSearchOrFilterApplied) {
                        insertSearchFilterHistoryInTable(db, appLinkName, appOwner, compLinkName, parsedSearchCriteria,
                                filterCriteria, timeZone);
                        if (!isDuplicateAvailable) {
                            ContentValues values = new ContentValues();
                            values.put("TOTAL_RECORDS_COUNT", downloadedRecordCount);
                            values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
                            db.update("view_details", values, "TABLE_NAME=?",
                                    new String[]{tableName});
                        }
                    } else if ((!isDuplicateAvailable) && (downloadedRecordCount < 2000)) {
                        ContentValues values = new ContentValues();
                        values.put("TOTAL_RECORDS_COUNT", downloadedRecordCount);
                        values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
                        db.update("view_details", values, "TABLE_NAME=?",
                                new String[]{tableName});
                        renameOrDeleteViewTable(db, "view_details", tableName, backUpTableName, false);
                    }
                    // A superseded view is dropped whether or not it was filtered, along with its
                    // side tables, its view_details row and its XML file.
                    if (isDuplicateAvailable) {
                        renameOrDeleteViewTable(db, "view_details", tableName, null, true);
                    }
                }
                // Closed before the variable is reused for the auto cache query.
                closeCursor(cursor);

                // Every auto cache view is dropped and its details row deleted, whatever it holds.
                cursor = db.query("auto_cache_view_details", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
                    renameOrDeleteViewTable(db, "auto_cache_view_details", tableName, null, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        // Applies to any upgrade ending at version 4 or later, whatever the old version. The
        // column check keeps it from failing when the column is already there.
        if (newVersion > 3) {
            try {
                if (!isColumnAvailable(db, "table_names", "VIEW_LINK_NAME")) {
                    db.execSQL("ALTER TABLE table_names ADD COLUMN VIEW_LINK_NAME text");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Version 5 steps, each in its own try so that a failed directory cleanup does not block
        // the schema changes. Failures are also reported through MobileUtil as non-fatal
        // exceptions.
        if (newVersion > 4) {
            try {
                StorageUtil.deleteOldFileDirectories(context);
            } catch (Exception e) {
                e.printStackTrace();
                MobileUtil.addJAnalyticsNonFatalException("DB upgrade 5", e);
            }
            try {
                // Existence is checked first because these tables come from the delegate and may
                // be absent; ALTER TABLE on a missing table would throw.
                if (isTableAvailable(db, "view_details")) {
                    if (!isColumnAvailable(db, "view_details", "FILES_DOWNLOAD_STATUS")) {
                        db.execSQL("ALTER TABLE view_details ADD COLUMN [FILES_DOWNLOAD_STATUS] text DEFAULT '-1'");
                    }
                    if (!isColumnAvailable(db, "view_details", "NO_OF_FILES_DOWNLOADED")) {
                        db.execSQL("ALTER TABLE view_details ADD COLUMN [NO_OF_FILES_DOWNLOADED] text DEFAULT '-1'");
                    }
                }
                if (isTableAvailable(db, "components_table")) {
                    if (!isColumnAvailable(db, "components_table", "COMPONENT_SPECIFIC_PROPERTIES")) {
                        db.execSQL("ALTER TABLE components_table ADD COLUMN COMPONENT_SPECIFIC_PROPERTIES text");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Rebuilds the table with UNIQUE(APPLICATION_ID, COMPONENT_ID) by renaming,
                // recreating, copying and dropping. INSERT OR REPLACE collapses rows that clash on
                // that pair into the last one copied. SELECT * copies by position, so the old
                // columns must line up with these seven; COMPONENT_SPECIFIC_PROPERTIES was
                // appended just above. Only SQLiteException is caught here.
                if (isTableAvailable(db, "components_table")) {
                    db.execSQL("ALTER TABLE components_table RENAME TO components_table_temp");
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS components_table(COMPONENT_ID text, "
                                    + "COMPONENT_LINK_NAME text, COMPONENT_NAME text, "
                                    + "COMPONENT_TYPE text, APP_CATEGORY text, "
                                    + "APPLICATION_ID text, COMPONENT_SPECIFIC_PROPERTIES"
                                    + " text, UNIQUE(APPLICATION_ID, "
                                    + "COMPONENT_ID))");
                    db.execSQL("INSERT OR REPLACE INTO components_table SELECT * FROM "
                            + "components_table_temp");
                    db.execSQL("DROP TABLE components_table_temp");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                MobileUtil.addJAnalyticsNonFatalException("DB upgrade 5", e);
            }
        }
        // The delegate upgrades last, so it sees the schema already migrated above.
        if (dbHelper != null) {
            dbHelper.onUpgrade(db,oldVersion,newVersion);
        }
    }

    private boolean isColumnAvailable(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info([" + tableName + "])", null);
            if (cursor.moveToFirst()) {
                do {
                    String column_name = cursor.getString(1);
                    if (column_name.equals(columnName)) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Inserts only when no identical row exists, which avoids a primary key conflict. Any error is
     * printed and otherwise ignored.
     */
    private void insertIntoAppTablesList(SQLiteDatabase db, String appLinkName, String appOwner, String tableName) {

        Cursor cursor = null;

        try {
            ContentValues values = new ContentValues();
            values.put("APP_LINK_NAME", appLinkName);
            values.put("APP_OWNER", appOwner);
            values.put("TABLE_NAME", tableName);

            cursor = db.rawQuery("SELECT * FROM [app_tables_list] WHERE APP_LINK_NAME"
                    + "=? AND APP_OWNER=? AND TABLE_NAME=?", new String[]{appLinkName, appOwner, tableName});
            if (cursor.getCount() <= 0) {
                db.insert("app_tables_list", null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Lists every table in sqlite_master and registers those named zc_ or zclookup_ that have at
     * least three underscore-separated parts. Its result is false on every path.
     */
    private boolean addTablesToAppTablesList(SQLiteDatabase db) {
        String selectQuery = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String tableName = cursor.getString(0);
                    if (!tableName.equals("android_metadata") &&
                            (tableName.startsWith("zc_") ||
                                    tableName.startsWith("zclookup_"))) {
                        // The second part becomes the app link name and the third the owner. For
                        // example, zc_app1_owner1_x gives app1 and owner1.
                        String[] split = tableName.split(Pattern.quote("_"));

                        if (split.length >= 3) {
                            insertIntoAppTablesList(db, split[1], split[2], tableName);
                        }
                    }
                    cursor.moveToNext();

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            closeCursor(cursor);

        }

        return false;
    }

    /**
     * Records one criteria entry stamped with the current time in milliseconds, stored as text.
     * The target table is not created in this class, and any failure is only printed.
     */
    private void insertSearchFilterHistoryInTable(SQLiteDatabase db, String appLinkName, String appOwner,
                                                  String compLinkName, String searchCriteria, String filtercriteria, String timeZone) {
        try {
            ContentValues values = new ContentValues();
            values.put("APP_LINK_NAME", appLinkName);
            values.put("APP_OWNER", appOwner);
            values.put("COMP_LINK_NAME", compLinkName);
            values.put("TIME_ZONE", timeZone);
            values.put("SEARCH_CRITERIA", searchCriteria);
            values.put("FILTER_CRITERIA", filtercriteria);
            values.put("TIME_STAMP", "" + System.currentTimeMillis());

            db.insert("search_filter_history", null, values);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns column names in declared order, or an empty list when the table does not exist.
     */
    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {

        List<String> colList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info([" + tableName + "])", null);

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    colList.add(name);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return colList;
    }

    /**
     * Probes the table with a query that matches no rows. The query throws when the table is
     * missing, so any exception reads as false.
     */
    private boolean isTableAvailable(SQLiteDatabase db, String tableName) {

        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT * FROM [" + tableName + "] WHERE 1=0", null);
        } catch (Exception e) {
            return false;
        }

        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * Side tables are named parentTable_column for each column of the parent. Each one that exists
     * is dropped, or renamed to newTable_column. Example: parent T with columns A and B and side
     * table T_A present; renaming to N turns T_A into N_A.
     */
    private void renameOrDeleteViewTable(SQLiteDatabase db, String tableDetails, String parentTable, String newTable,
                                         boolean onlyDelete) {
        try {

            List<String> tableColumns = getTableColumns(db, parentTable);

            for (int i = 0; i < tableColumns.size(); i++) {
                String column = tableColumns.get(i);
                String containerTable = parentTable + "_" + column;

                if (isTableAvailable(db, containerTable)) {
                    if (onlyDelete) {
                        dropTable(db, containerTable);
                    } else {
                        String newContainerTable = newTable + "_" + column;
                        db.execSQL("ALTER TABLE [" + containerTable + "] RENAME TO [" + newContainerTable + "]");
                    }
                }
            }

            if (onlyDelete) {
                dropTable(db, parentTable);
                db.delete(tableDetails, "TABLE_NAME=?", new String[]{parentTable});

            } else {
                // The details row is updated to the new name so it keeps pointing at the renamed
                // table.
                db.execSQL("ALTER TABLE [" + parentTable + "] RENAME TO [" + newTable + "]");

                ContentValues values = new ContentValues();
                values.put("TABLE_NAME", newTable);
                db.update(tableDetails, values, "TABLE_NAME=?", new String[]{parentTable});
            }

            // The view's XML file in the user private directory follows its table: it is deleted
            // on drop and renamed on rename.
            File oldXmlFile = new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(), parentTable + ".xml");

            if (oldXmlFile.exists()) {
                if (onlyDelete) {
                    oldXmlFile.delete();
                } else {
                    oldXmlFile.renameTo(new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(), newTable + ".xml"));
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // IF EXISTS makes dropping an absent table a no-op rather than an error.
            db.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Turns each "field operator value" line into a tab-separated "field<TAB>operator value" line
    private String parseSearchCriterias(String criterias) {
        // Each line is one criterion. A line where no known operator is found is left out of the
        // result entirely.
        String[] searchCriteriaArr = criterias.split("\n");
        StringBuffer temp = new StringBuffer();

        for (int i = 0; i < searchCriteriaArr.length; i++) {
            String criteria = searchCriteriaArr[i].trim();

            int totalLength = criteria.length();

            int totalOpenAndCloseQuotesCount = 0;

            for (int j = 0; j < totalLength; j++) {
                if (criteria.charAt(j) == '"') {
                    totalOpenAndCloseQuotesCount++;
                }
            }

            int conditionIndex = -1;

            // When the value is quoted, the operator is looked for before each earlier quote in
            // turn, so spaces inside the quoted value are not taken as the operator's start.
            if (totalOpenAndCloseQuotesCount >= 2 && criteria.endsWith("\"")) {
                int lastQuoteIndex = criteria.lastIndexOf("\"");

                boolean isOperatorFound = false;

                // Walks back one quote at a time and stops at the first quote that has a known
                // operator before it, or when no quote is left. Example: for Name contains "x",
                // the quote at 14 gives operator text " contains "; if "contains" is a key of
                // searchOperatorMap the index is 4.
                while (!isOperatorFound) {
                    int nextIndex = criteria.lastIndexOf("\"", (lastQuoteIndex - 1));

                    if (nextIndex >= 0) {
                        lastQuoteIndex = nextIndex;

                        conditionIndex = getIndexOfCondition(criteria, lastQuoteIndex);

                        if (conditionIndex != -1) {
                            isOperatorFound = true;
                        }
                    } else {
                        isOperatorFound = true;
                    }
                }
            } else {
                // Without a trailing quoted value, the operator must be the whole remainder of the
                // line after some space.
                conditionIndex = getIndexOfCondition(criteria, -1);
            }

            if (conditionIndex != -1) {
                String fieldName = criteria.substring(0, conditionIndex);
                // The space at conditionIndex is dropped, so the example above yields Name, a tab,
                // then contains "x".
                String compareValue = criteria.substring(conditionIndex + 1);

                temp.append(fieldName + "\t" + compareValue + "\n");
            }
        }

        return temp.toString();
    }

    /**
     * Tries each space from left to right. The candidate operator runs from that space up to
     * lastQuoteIndex, or to the end of the line when it is -1. Returns the index of the first
     * space whose trimmed candidate is a key of searchOperatorMap, or -1 if none is.
     */
    private int getIndexOfCondition(String criteria, int lastQuoteIndex) {
        int lastSpaceIndex = -1;
        int searchFrom = 0;

        int totalLength = criteria.length();
        boolean isOperatorFound = false;

        while (!isOperatorFound) {
            int nextIndex = criteria.indexOf(" ", searchFrom);

            // A space after the quote cannot start this quote's operator.
            if (nextIndex < 0 || nextIndex >= totalLength || (lastQuoteIndex != -1 && nextIndex > lastQuoteIndex)) {
                isOperatorFound = true;
                continue;
            }

            // With a quote index, the candidate excludes the quoted value; without one, it takes
            // the rest of the line.
            String operator = (lastQuoteIndex != -1 && lastQuoteIndex < totalLength) ? criteria.substring(nextIndex, lastQuoteIndex) : criteria.substring(nextIndex);

            if (ZCBaseUtil.searchOperatorMap.containsKey(operator.trim())) {
                lastSpaceIndex = nextIndex;
                isOperatorFound = true;
            } else {
                nextIndex = nextIndex + 1;

                if (nextIndex < totalLength) {
                    searchFrom = nextIndex;
                } else {
                    isOperatorFound = true;
                }
            }
        }
        return lastSpaceIndex;
    }

    /**
     * Inserts every ContentValues row through one compiled statement in one transaction and
     * returns how many inserts reported a row id other than -1. Any exception propagates, and
     * endTransaction then rolls back every row of the batch.
     */
    public int insertValuesIntoTable(SQLiteDatabase db, String tableName, List<ContentValues> contentValuesList, int conflictAlgorithm) {
        int res =  0;
        try{
            db.beginTransaction();
            // Brackets the name so names with special characters still parse. A name already
            // starting with a bracket is used as given.
            if(!tableName.startsWith("[")) {
                tableName = "[" + tableName + "] ";
            }

            StringBuilder sbInsert = new StringBuilder();
            sbInsert.append("INSERT");
            // Any conflictAlgorithm other than these five gives a plain INSERT.
            if(conflictAlgorithm == SQLiteDatabase.CONFLICT_ROLLBACK) {
                sbInsert.append(" OR ROLLBACK");
            } else if(conflictAlgorithm == SQLiteDatabase.CONFLICT_ABORT) {
                sbInsert.append(" OR ABORT");
            } else if(conflictAlgorithm == SQLiteDatabase.CONFLICT_FAIL) {
                sbInsert.append(" OR FAIL");
            } else if(conflictAlgorithm == SQLiteDatabase.CONFLICT_IGNORE) {
                sbInsert.append(" OR IGNORE");
            } else if(conflictAlgorithm == SQLiteDatabase.CONFLICT_REPLACE) {
                sbInsert.append(" OR REPLACE");
            }
            sbInsert.append(" INTO ").append(tableName).append("(");
            LinkedHashSet<String> columnSet = null;
            // Columns are read from the table itself, so every column is bound for every row. A
            // column missing from a ContentValues is bound as null, so its default is not applied.
            // Keys that are not table columns are ignored.
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor.moveToFirst()) {
                columnSet = new LinkedHashSet<>();
                do {
                    String name = cursor.getString(1);
                    columnSet.add(name);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
	        int columnCount = 0;
            if(columnSet != null) {
                Iterator<String> iterator = columnSet.iterator();
                while (iterator.hasNext()){
	                columnCount++;
                    String str = iterator.next();
                    sbInsert.append("[").append(str).append("]");
                    if(iterator.hasNext()){
                        sbInsert.append(",");
                    }
                }
               sbInsert.append(") VALUES (");
	            // One placeholder per column. Example: columns a, b, c give INSERT OR REPLACE INTO
	            // [t] ([a],[b],[c]) VALUES (?,?,?).
	            for(int i=0; i<columnCount; i++) {
		            sbInsert.append("?");
		            if(i+1 < columnCount) {
			            sbInsert.append(",");
		            }
	            }
                sbInsert.append(")");
                // Compiled once and reused for each row; every index is rebound per row, so no
                // value carries over.
                SQLiteStatement statement = db.compileStatement(sbInsert.toString());
                try {
                    for(ContentValues cv:contentValuesList) {
                        int n = 0;
                        Iterator<String> iterator1 = columnSet.iterator();
                        while(iterator1.hasNext()) {
                            String cn = iterator1.next();
                            // Statement bind indices start at 1, so n is incremented before
                            // binding.
                            n++;
                            bindValueToStatement(statement, n, cv.get(cn));
                        }
                        long lrid = statement.executeInsert();
                        if(lrid != -1) {
                            res++;
                        }
                    }
                } finally {
                    statement.close();
                }
	            // Reached only after every row ran without an exception, so the batch commits as a
	            // whole.
	            db.setTransactionSuccessful();
            } else {
                // Thrown for a missing or column-less table. It is inside the try, so the
                // transaction ends without a commit.
                throw new RuntimeException("No columns found in table " + tableName);
            }
        } finally {
            db.endTransaction();
        }
        return res;
    }

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	// interface Implementation
	@Override
	public SQLiteOpenHelper getSQLiteHelper() {
		// Returning this instance means the framework opens the database through this class's
		// callbacks.
		return this;
	}

	@Override
    public void setDBHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Booleans are stored as 1 or 0, Integer, Short and Long as integers, Float widened to double,
     * and byte arrays as blobs. Any other type, such as Byte, throws and aborts the whole batch in
     * insertValuesIntoTable.
     */
    private void bindValueToStatement(SQLiteStatement statement, int index, Object value) {
        if(value == null) {
            statement.bindNull(index);
        } else if(value instanceof Boolean) {
            statement.bindLong(index, ((Boolean)value)?1:0);
        } else if(value instanceof Integer) {
            statement.bindLong(index, ((Integer)value).longValue());
        } else if(value instanceof Short) {
            statement.bindLong(index, ((Short)value).longValue());
        } else if(value instanceof Long) {
            statement.bindLong(index, ((Long)value));
        } else if(value instanceof Double) {
            statement.bindDouble(index, (Double)value);
        } else if(value instanceof Float) {
            statement.bindDouble(index, ((Float)value).doubleValue());
        } else if(value instanceof String) {
            statement.bindString(index, ((String)value));
        } else if(value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            throw new RuntimeException("Data type is not supported for DB");
        }
    }

}
