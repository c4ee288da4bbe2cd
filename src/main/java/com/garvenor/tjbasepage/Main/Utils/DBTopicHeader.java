/*
 * Keeps tbl_topicHeader in step with TopicHeader objects over one writable SQLite connection
 * opened from DBHelper in the constructor. add writes a batch in one transaction,
 * deleteOldTopicHeader removes rows by socialID, and query turns the rows of a caller-supplied
 * SELECT into TopicHeader objects by reading the cursor from queryTheCursor. closeDB ends the
 * shared connection and has to be the final call.
 */
package com.garvenor.tjbasepage.Main.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjbasepage.Main.Model.TopicHeader;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBTopicHeader {
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBTopicHeader(Context context) {
        helper = new DBHelper(context);
        //第一次的时候创建数据库，若已有则会打开已有的数据库来用
        db = helper.getWritableDatabase();
    }

    /**
     * 添加TopicHeader
     * @param topicHeaders
     */
    public void add(List<TopicHeader> topicHeaders) {
        //采用事务来批量写入数据库
        db.beginTransaction();
        try {
            for (TopicHeader topicHeader : topicHeaders) {
                // Values bind by position after the null for the first column, so the nine fields
                // must match the table's column order. REPLACE overwrites any row that clashes on
                // a unique constraint instead of failing.
                db.execSQL("REPLACE INTO tbl_topicHeader VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        topicHeader.socialID,topicHeader.backImage,topicHeader.headIcon,topicHeader.introduction,topicHeader.socialName,
                        topicHeader.careNum,topicHeader.number,topicHeader.userName,topicHeader.timeNum
                });
            }
            //标记事务成功，则只要结束事务则会提交
            db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction. Rows are committed only if every REPLACE ran, otherwise
            // none are kept.
            db.endTransaction();
        }
    }



    //从数据库中删除消息(根据某个数据)
    public void deleteOldTopicHeader(TopicHeader topicHeader) {
        //第一个参数：表名
        //第二个参数：根据哪个字段信息对数据进行删除(其实是个wherecause)
        //第三个参数：数组，替换掉第二个参数中的那个占位符
        db.delete("tbl_topicHeader","socialID == ?", new String[]{"" + topicHeader.socialID});
    }


    /**
     * 执行查询语句，并把结果转换为TopicHeader列表
     * @param sql
     * @return
     */
    public List<TopicHeader> query(String sql){
        ArrayList<TopicHeader> myTopics = new ArrayList<TopicHeader>();
        // No selection arguments are passed, so the sql must be complete, literal text. It must
        // also return every column read below under those exact names.
        Cursor c = queryTheCursor(sql);
        while(c.moveToNext()){
            TopicHeader topicHeader = new TopicHeader();
            topicHeader.socialID = c.getInt(c.getColumnIndex("socialID"));
            topicHeader.backImage = c.getString(c.getColumnIndex("backImage"));
            topicHeader.headIcon = c.getString(c.getColumnIndex("headIcon"));
            topicHeader.introduction = c.getString(c.getColumnIndex("introduction"));
            topicHeader.socialName = c.getString(c.getColumnIndex("socialName"));
            topicHeader.careNum = c.getInt(c.getColumnIndex("careNum"));
            topicHeader.number = c.getInt(c.getColumnIndex("number"));
            topicHeader.userName = c.getString(c.getColumnIndex("userName"));
            topicHeader.timeNum = c.getLong(c.getColumnIndex("timeNum"));
            myTopics.add(topicHeader);
        }
        c.close();
        return myTopics;
    }


    /**
     * The cursor stays open and belongs to the caller, who has to close it.
     */
    public Cursor queryTheCursor(String sql) {

        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * Closes the one connection every other method depends on.
     */
    public void closeDB() {
        db.close();
    }
}
