// Stand-in for the SDK's shared SQLite file: the app's open helper that several databases use as one file.
package com.zoho.creator.framework.databases;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public interface ZCSQLiteHelper {
    SQLiteOpenHelper getSQLiteHelper();

    void setDBHelper(DBHelper dbHelper);

    /** Inserts every row in one transaction and returns how many were inserted. */
    int insertValuesIntoTable(SQLiteDatabase db, String tableName, List<ContentValues> contentValuesList, int conflictAlgorithm);
}
