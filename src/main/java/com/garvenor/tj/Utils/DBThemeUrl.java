/*
 * Keeps rows of tbl_themeurl through one writable SQLite database, opened in the constructor and
 * shared by every method until closeDB closes it. add writes a whole batch inside a single
 * transaction, while updatefile and deleteOldTopic find rows by socialID. query runs
 * caller-supplied SQL through queryTheCursor and turns each row into a ThemeURl from its themeID,
 * socialID and themeUrl columns.
 */
package com.garvenor.tj.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tj.Model.ThemeURl;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBThemeUrl {
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBThemeUrl(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * add some ThemeURls
     * @param themeURls
     */
    public void add(List<ThemeURl> themeURls) {
        db.beginTransaction();	//开始事务
        try {
            for (ThemeURl themeURl : themeURls) {
                // Values go in by position: the first column gets null, then themeID, socialID and
                // themeUrl in table order. REPLACE overwrites a row that breaks a unique
                // constraint instead of failing.
                db.execSQL("REPLACE INTO tbl_themeurl VALUES(null, ?, ?, ?)",
                        new Object[]{themeURl.themeID,themeURl.socialID,themeURl.themeUrl});
            }
            // The transaction is marked successful only after every row is written, so if any
            // execSQL throws, endTransaction in finally rolls back the whole batch.
            db.setTransactionSuccessful();	//设置事务成功完成
        } finally {
            db.endTransaction();	//结束事务
        }
    }

    /**
     * update the field themeUrl by socialID
     * @param themeURl
     */
    public void updatefile(ThemeURl themeURl) {
        ContentValues cv = new ContentValues();
        cv.put("themeUrl", themeURl.themeUrl);
        // socialID is turned into text for the selection argument, and every row with that
        // socialID gets the new URL.
        db.update("tbl_themeurl", cv, "socialID = ?", new String[]{""+themeURl.socialID});
    }

    /**
     * delete old topic
     * @param themeUrl
     */
    public void deleteOldTopic(ThemeURl themeUrl) {
        db.delete("tbl_themeurl", "socialID == ?", new String[]{""+themeUrl.socialID});
    }

    /**
     * query ThemeUrls with the given SQL, return list
     * @return List<ThemeUrl>
     */
    public List<ThemeURl> query(String sql) {
        ArrayList<ThemeURl> themeURls = new ArrayList<ThemeURl>();
        Cursor c = queryTheCursor(sql);

        // The SQL must select columns named themeID, socialID and themeUrl, because each one is
        // looked up by name.
        while (c.moveToNext()) {
            ThemeURl themeURl = new ThemeURl();
            themeURl.themeID = c.getInt(c.getColumnIndex("themeID"));
            themeURl.socialID = c.getInt(c.getColumnIndex("socialID"));
            themeURl.themeUrl = c.getString(c.getColumnIndex("themeUrl"));
            themeURls.add(themeURl);
        }
        c.close();
        return themeURls;
    }

    /**
     * run the given SQL, return cursor
     * @return	Cursor
     */
    public Cursor queryTheCursor(String sql) {
        // The caller owns the returned cursor and must close it; query closes its own.
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * close database
     */
    public void closeDB() {
        db.close();
    }
}
