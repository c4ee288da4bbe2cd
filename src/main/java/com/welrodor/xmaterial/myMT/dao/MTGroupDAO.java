/*
 * Reads and writes the group table of the local material database. Group names are stored
 * Base64-encoded and decoded on read, and each row's key joins the userId and the encoded name.
 * The constructor opens a writable database that stays open until close is called, so callers must
 * call close after their last operation.
 */
package com.welrodor.xmaterial.myMT.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrodor.xmaterial.Base64Util;
import com.welrodor.xmaterial.myMT.db.MTGroupDBInfo;
import com.welrodor.xmaterial.myMT.db.MyMTDBHelper;
import com.welrodor.xmaterial.myMT.model.MTGroup;

import java.util.ArrayList;
import java.util.List;

public class MTGroupDAO {
    private Context context;
    private SQLiteDatabase db;
    private MyMTDBHelper helper;

    public MTGroupDAO(Context context) {
        this.context = context;
        helper = new MyMTDBHelper(context);
        db = helper.getWritableDatabase();
    }


    public void insert(MTGroup mtGroup, String userId) {
        db.beginTransaction();
        try {
            // REPLACE on the key userId_encodedName turns insert into an upsert: saving an
            // existing name for the same user overwrites its index. The values follow the table's
            // column order: _id, name, group_index, userId.
            db.execSQL("REPLACE INTO " + MTGroupDBInfo.TABLE_NAME+" VALUES(?,?,?,?)",
                    new Object[] {
                            userId+"_"+Base64Util.base64Encode(mtGroup.getName()),
                            Base64Util.base64Encode(mtGroup.getName()),
                            mtGroup.getIndex(),
                            userId
                    });

            db.setTransactionSuccessful();
        }  finally {
            db.endTransaction();
        }
    }

    public void deleteByName(String name, String userId) {
        // The name is encoded the same way as in insert so that the WHERE clause matches the
        // stored value.
        String s =  Base64Util.base64Encode(name);
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+ MTGroupDBInfo.TABLE_NAME +" WHERE name = ? and userId = ?",
                    new Object[] { s, userId });
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    public List<MTGroup> findAll(String userId) {
        // Rows come back highest group_index first, and callers rely on this order when they
        // renumber or reverse the list.
        Cursor c = db.rawQuery(
                "select * from " + MTGroupDBInfo.TABLE_NAME + " where userId = ? order by group_index desc",
                new String[]{ userId });

        if (c != null) {
            List<MTGroup> list = new ArrayList<>();
            while(c.moveToNext()) {
                String name = c.getString(c.getColumnIndex(MTGroupDBInfo.NAME));
                String index = c.getString(c.getColumnIndex(MTGroupDBInfo.INDEX));
                //Base64 解码
                name = Base64Util.base64Decode(name);
                // The stored index text is parsed with Integer.parseInt, which throws
                // NumberFormatException for a non-numeric value.
                MTGroup mtGroup = new MTGroup(name, Integer.parseInt(index));
                list.add(mtGroup);
            }
            c.close();
            return list;
        }

        // null is returned only when the query yields no cursor; a query with no rows gives an
        // empty list.
        return null;
    }

    public void close() {
        db.close();
    }
}
