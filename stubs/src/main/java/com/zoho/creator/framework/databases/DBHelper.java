// Stand-in for the SDK's database callbacks: the steps a SQLiteOpenHelper hands to the database that owns the schema.
package com.zoho.creator.framework.databases;

import android.database.sqlite.SQLiteDatabase;

public interface DBHelper {
    void onCreate(SQLiteDatabase database);

    void onConfigure(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
