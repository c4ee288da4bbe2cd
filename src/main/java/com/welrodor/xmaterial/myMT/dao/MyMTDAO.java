package com.welrodor.xmaterial.myMT.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welrodor.xmaterial.Base64Util;
import com.welrodor.xmaterial.myMT.db.MyMTDBHelper;
import com.welrodor.xmaterial.myMT.db.MyMTDBInfo;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;

/**
 * The group-materials table (Table_MyMT), one row per user, group and file, so a material can sit
 * in several groups. Group names are stored encoded as MTGroupDAO stores them. Each instance opens
 * a writable database; callers must call close().
 */
public class MyMTDAO {
    private SQLiteDatabase db;
    private MyMTDBHelper helper;

    public MyMTDAO(Context context) {
        helper = new MyMTDBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void insert(MyMT myMT, String userId) {
        String group = Base64Util.base64Encode(myMT.getGroupName());
        // The key is userId + "_" + group + "_" + file name, so REPLACE updates the same
        // membership. Values follow the table's column order:
        // _id, file_name, type, user_id, time, group_name, up_load.
        AllMTDAO.replace(db, "REPLACE INTO " + MyMTDBInfo.TABLE_NAME + " VALUES(?,?,?,?,?,?,?)",
                new Object[] {
                        userId + "_" + group + "_" + myMT.getFileName(),
                        myMT.getFileName(),
                        myMT.getType(),
                        userId,
                        myMT.getTime(),
                        group,
                        myMT.getUpLoad()
                });
    }

    public void deleteByGroupName(String groupName, String userId) {
        db.execSQL("DELETE FROM " + MyMTDBInfo.TABLE_NAME + " WHERE group_name = ? and user_id = ?",
                new Object[] { Base64Util.base64Encode(groupName), userId });
    }

    /**
     * Removes the file from every group.
     */
    public void deleteByFileNameAndUserID(String fileName, String userId) {
        db.execSQL("DELETE FROM " + MyMTDBInfo.TABLE_NAME + " WHERE file_name = ? and user_id = ?",
                new Object[] { fileName, userId });
    }

    public void deleteInGroupByFileNameAndUserID(String groupName, String fileName, String userId) {
        db.execSQL("DELETE FROM " + MyMTDBInfo.TABLE_NAME
                        + " WHERE group_name = ? and file_name = ? and user_id = ?",
                new Object[] { Base64Util.base64Encode(groupName), fileName, userId });
    }

    /**
     * The user's group memberships, newest first.
     */
    public ArrayList<MyMT> findAllByUserId(String userId) {
        return AllMTDAO.find(db.rawQuery("select * from " + MyMTDBInfo.TABLE_NAME
                + " where user_id = ? order by time desc", new String[] { userId }));
    }

    public void close() {
        db.close();
    }
}
