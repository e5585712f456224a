// Stand-in for the SDK's database base class: opens its tables in a shared SQLite file (or its own file when none is shared).
package com.zoho.creator.framework.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractZCDatabase {

    /** One table of a database: creates itself (if missing) in the given database. */
    public interface TableDBHelper {
        void createTable(SQLiteDatabase database);
    }

    private SQLiteOpenHelper sqLiteOpenHelper;
    private ZCSQLiteHelper zcsqLiteHelper;

    /**
     * With a shared helper, the tables live in its file and that helper's version governs the file:
     * the name and version given here are then not used to open anything, so two databases of
     * different versions never clash over one file. Without one, a file of the given name and
     * version is opened and its steps go to dbHelper.
     */
    protected void initConfiguration(Context context, String databaseName, int databaseVersion,
                                     ZCSQLiteHelper zcsqLiteHelper, final DBHelper dbHelper) {
        this.zcsqLiteHelper = zcsqLiteHelper;
        if (zcsqLiteHelper != null) {
            sqLiteOpenHelper = zcsqLiteHelper.getSQLiteHelper();
            String sharedName = sqLiteOpenHelper.getDatabaseName();
            if (sharedName != null && !sharedName.equals(databaseName)) {
                throw new IllegalArgumentException("Database " + databaseName + " can not use the file of " + sharedName);
            }
            return;
        }
        sqLiteOpenHelper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                dbHelper.onConfigure(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                dbHelper.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                dbHelper.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                dbHelper.onDowngrade(db, oldVersion, newVersion);
            }
        };
    }

    public SQLiteOpenHelper getSqLiteOpenHelper() {
        return sqLiteOpenHelper;
    }

    /** The shared helper given to initConfiguration, or null when this database has its own file. */
    public ZCSQLiteHelper getZcsqLiteHelper() {
        return zcsqLiteHelper;
    }

    /** Per-connection settings every database of the SDK wants: foreign keys are enforced. */
    protected void onDatabaseConfigure(SQLiteDatabase database) {
        database.setForeignKeyConstraintsEnabled(true);
    }
}
