package com.welrodor.xmaterial.myMT.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrodor.xmaterial.Base64Util;
import com.welrodor.xmaterial.myMT.db.AllMTDBInfo;
import com.welrodor.xmaterial.myMT.db.MyMTDBHelper;
import com.welrodor.xmaterial.myMT.db.MyMTDBInfo;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;

/**
 * The all-materials table (Table_All_MT), one row per user and file. Each instance opens a
 * writable database; callers must call close().
 */
public class AllMTDAO {
    private SQLiteDatabase db;
    private MyMTDBHelper helper;

    public AllMTDAO(Context context) {
        helper = new MyMTDBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void insert(MyMT myMT, String userId) {
        // The key is userId + "_" + file name, so REPLACE updates the row of the same file
        // (setUploadStatus re-inserts it). Values follow the table's column order:
        // _id, file_name, type, user_id, time, up_load.
        replace(db, "REPLACE INTO " + AllMTDBInfo.TABLE_NAME + " VALUES(?,?,?,?,?,?)",
                new Object[] {
                        userId + "_" + myMT.getFileName(),
                        myMT.getFileName(),
                        myMT.getType(),
                        userId,
                        myMT.getTime(),
                        myMT.getUpLoad()
                });
    }

    /** One row written in a transaction, as MyMTDAO writes its rows too. */
    static void replace(SQLiteDatabase db, String sql, Object[] values) {
        db.beginTransaction();
        try {
            db.execSQL(sql, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByFileNameAndUserID(String fileName, String userId) {
        db.execSQL("DELETE FROM " + AllMTDBInfo.TABLE_NAME + " WHERE file_name = ? and user_id = ?",
                new Object[] { fileName, userId });
    }

    /**
     * The user's materials, newest first. Their group name is "", the all-materials view.
     */
    public ArrayList<MyMT> findAllByUserId(String userId) {
        return find(db.rawQuery("select * from " + AllMTDBInfo.TABLE_NAME
                + " where user_id = ? order by time desc", new String[] { userId }));
    }

    public ArrayList<MyMT> findAll() {
        return find(db.rawQuery("select * from " + AllMTDBInfo.TABLE_NAME + " order by time desc", null));
    }

    /** The rows of this table or of MyMTDAO's, whose rows also name their group. */
    static ArrayList<MyMT> find(Cursor c) {
        int group = c.getColumnIndex(MyMTDBInfo.GROUP_NAME);
        ArrayList<MyMT> list = new ArrayList<>();
        while (c.moveToNext()) {
            MyMT myMT = new MyMT();
            myMT.setFileName(c.getString(c.getColumnIndex(AllMTDBInfo.FILE_NAME)));
            myMT.setType(c.getString(c.getColumnIndex(AllMTDBInfo.TYPE)));
            myMT.setUserId(c.getString(c.getColumnIndex(AllMTDBInfo.USER_ID)));
            myMT.setTime(c.getString(c.getColumnIndex(AllMTDBInfo.TIME)));
            myMT.setUpLoad(c.getString(c.getColumnIndex(AllMTDBInfo.UP_LOAD)));
            myMT.setGroupName(group < 0 ? "" : Base64Util.base64Decode(c.getString(group)));
            list.add(myMT);
        }
        c.close();
        return list;
    }

    public void close() {
        db.close();
    }
}
