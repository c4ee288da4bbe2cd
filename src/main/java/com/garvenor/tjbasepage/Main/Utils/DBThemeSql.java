/*
 * Wraps one writable SQLite connection from DBHelper to write, change and read rows of
 * tbl_themeSql as ThemeSql objects. add stores a batch of rows. updatesupportstatus changes the
 * support fields of rows picked by commentID, and deleteOldThemeSql removes rows picked by
 * socialID. query and queryTheCursor run caller-supplied SQL. Every method uses the connection
 * opened in the constructor, so closeDB has to come last.
 */
package com.garvenor.tjbasepage.Main.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjbasepage.Main.Model.ThemeSql;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBThemeSql {
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBThemeSql(Context context) {
        helper = new DBHelper(context);
        //第一次的时候创建数据库，若已有则会打开已有的数据库来用
        db = helper.getWritableDatabase();
    }

    /**
     * 添加ThemeSql
     * @param themeSqls
     */
    public void add(List<ThemeSql> themeSqls) {
        //采用事务来批量写入数据库
        db.beginTransaction();
        try {
            for (ThemeSql themeSql : themeSqls) {
                // REPLACE is SQLite's insert that first deletes any existing row clashing with a
                // unique constraint. Values bind by position because no column names are given, so
                // the null fills the first column and the thirteen fields must stay in the table's
                // column order.
                db.execSQL("REPLACE INTO tbl_themeSql VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        themeSql.socialID,themeSql.themeID,themeSql.userName,themeSql.iconUrl,themeSql.commentID,themeSql.commentNum,themeSql.supportNum,themeSql.contentImageUrl,
                        themeSql.contentText,themeSql.editImageStatus,themeSql.timeNum,themeSql.userID,themeSql.supportStatus
                });
            }
            //标记事务成功，则只要结束事务则会提交
            db.setTransactionSuccessful();
        } finally {
            // Runs even when a statement throws. If setTransactionSuccessful was not reached, the
            // whole batch rolls back, so a list is stored all or nothing; an empty list commits an
            // empty transaction.
            db.endTransaction();
        }
    }

    /**
     * 更新supportStatus
     * @param themeSql
     */
    public void updatesupportstatus(ThemeSql themeSql){
        //第一个参数：表名
        //第二个参数：ContentValues进行包裹需要更新的字段值
        //第三个参数：需要更新的哪一行数据
        //第四个参数：数组，替换掉第三个参数中那个占位符
        ContentValues cv = new ContentValues();
        cv.put("supportStatus", themeSql.supportStatus);
        cv.put("supportNum",themeSql.supportNum);
        // Only supportStatus and supportNum change, and every row whose commentID matches is
        // updated, not just the first. The int id is turned into a String so it can bind to the ?
        // placeholder.
        db.update("tbl_themeSql", cv, "commentID = ?", new String[]{"" + themeSql.commentID});
    }


    //从数据库中删除消息(根据某个数据)
    public void deleteOldThemeSql(ThemeSql themeSql) {
        //第一个参数：表名
        //第二个参数：根据哪个字段信息对数据进行删除(其实是个wherecause)
        //第三个参数：数组，替换掉第二个参数中的那个占位符
        db.delete("tbl_themeSql","socialID == ?", new String[]{"" + themeSql.socialID});
    }


    /**
     * 执行查询语句，并把结果转换为ThemeSql列表
     * @param sql
     * @return
     */
    public List<ThemeSql> query(String sql, String... selectionArgs){
        // The sql must return every column read below, by those exact names; its ? marks take the selection arguments.
        ArrayList<ThemeSql> themeSqls = new ArrayList<ThemeSql>();
        Cursor c = db.rawQuery(sql, selectionArgs);
        // The cursor starts before the first row, so a result with no rows yields an empty list.
        while(c.moveToNext()){
            ThemeSql themeSql = new ThemeSql();
            themeSql.socialID = c.getInt(c.getColumnIndex("socialID"));
            themeSql.themeID = c.getInt(c.getColumnIndex("themeID"));
            themeSql.userName = c.getString(c.getColumnIndex("userName"));
            themeSql.iconUrl = c.getString(c.getColumnIndex("iconUrl"));
            themeSql.commentID = c.getInt(c.getColumnIndex("commentID"));
            themeSql.commentNum = c.getInt(c.getColumnIndex("commentNum"));
            themeSql.supportNum = c.getInt(c.getColumnIndex("supportNum"));
            themeSql.contentImageUrl = c.getString(c.getColumnIndex("contentImageUrl"));
            themeSql.contentText = c.getString(c.getColumnIndex("contentText"));
            themeSql.editImageStatus = c.getInt(c.getColumnIndex("editImageStatus"));
            // timeNum is the only column read as a long; every other number is read as an int.
            themeSql.timeNum = c.getLong(c.getColumnIndex("timeNum"));
            themeSql.userID = c.getInt(c.getColumnIndex("userID"));
            themeSql.supportStatus = c.getInt(c.getColumnIndex("supportStatus"));
            themeSqls.add(themeSql);
        }
        c.close();
        return themeSqls;
    }


    /**
     * Hands back the open cursor with no selection arguments. The caller must close it, and it can
     * only be read while the database is open.
     */
    public Cursor queryTheCursor(String sql) {

        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * After this the shared connection is closed, so any further call on this object works on a
     * closed database.
     */
    public void closeDB() {
        db.close();
    }
}
