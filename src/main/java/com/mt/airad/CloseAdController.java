package com.mt.airad;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Built by AdPollTask when the server answers CF "01": keeps the server's file version in the
 * par table of the airAD database, one row, updated in place.
 */
class CloseAdController {
    protected CloseAdController(Context context, String remoteVersion) {
        ParamsDatabaseHelper helper = new ParamsDatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Checked first so the table keeps a single row.
            Cursor cursor = db.rawQuery("select fileversion from par", null);
            boolean stored = cursor.getCount() > 0;
            cursor.close();
            if (stored) {
                // No where clause: every row is updated, which here is the one row.
                db.execSQL("update par set fileversion = ?", new Object[] { remoteVersion });
            } else {
                db.execSQL("insert into par(fileversion) values(?)", new Object[] { remoteVersion });
            }
        } catch (SQLException e) {
            // A failed write is only logged; the constructor never throws SQLException.
            AdLog.logException();
        } finally {
            // Closes the database on every path, failure included.
            helper.close();
        }
    }
}
