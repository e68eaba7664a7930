/*
 * Opens the local "airAD" SQLite database at version 1; on first creation the database gets one
 * table, par, with two short text columns, upload and fileversion.
 */
package com.mt.airad;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ParamsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "airAD";
    private static final int DB_VERSION = 1;

    protected ParamsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The shorter constructors all chain to the four-argument one with DB_NAME, no cursor factory
     * and DB_VERSION, so the name and version passed to them are not used.
     */
    protected ParamsDatabaseHelper(Context context, String name, int version) {
        this(context, DB_NAME);
    }

    protected ParamsDatabaseHelper(Context context, String name) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    protected ParamsDatabaseHelper(Context context) {
        this(context, DB_NAME);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failed create is swallowed, leaving the database without par.
            db.execSQL("create table par(upload varchar(10), fileversion varchar(10))");
        } catch (SQLException e) {
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
