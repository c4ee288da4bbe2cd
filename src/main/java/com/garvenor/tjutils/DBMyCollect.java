/*
 * Reads and writes collected themes in tbl_mycollect through one writable connection. The
 * constructor opens it and only closeDB releases it, so every method needs it still open. Rows are
 * added in a batch, removed by user, social and theme ids, and read back through SQL the caller
 * writes.
 */
package com.garvenor.tjutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.MyCollect;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for tbl_mycollect, the user's collected themes (mID is the local user's id).
 */
public class DBMyCollect {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBMyCollect(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void add(List<MyCollect> myCollects) {
		// The whole list goes in one transaction. If any row throws, endTransaction runs without
		// setTransactionSuccessful and rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (MyCollect myCollect : myCollects) {
				// The leading null fills the table's first column, and the eleven values must
				// follow the order of the remaining columns. REPLACE swaps out an existing row
				// only where one of the table's unique keys clashes.
				db.execSQL(
						"REPLACE INTO tbl_mycollect VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { myCollect.mID, myCollect.userID, myCollect.userName, myCollect.socialID,
								myCollect.socialName, myCollect.themeID, myCollect.file, myCollect.text,
								myCollect.time, myCollect.url, myCollect.icon });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteOldCollect(MyCollect myCollect) {
		db.delete("tbl_mycollect", "mID = ? and socialID = ? and themeID = ?", new String[] { "" + myCollect.mID,
				"" + myCollect.socialID, "" + myCollect.themeID });
	}

	public List<MyCollect> query(String sql) {
		ArrayList<MyCollect> myCollects = new ArrayList<MyCollect>();
		// The SQL runs as given, with no bound arguments, and must return every column named
		// below, since getColumnIndex gives -1 for a missing one. No rows gives an empty list.
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			MyCollect myCollect = new MyCollect();
			myCollect.mID = c.getInt(c.getColumnIndex("mID"));
			myCollect.userID = c.getInt(c.getColumnIndex("userID"));
			myCollect.userName = c.getString(c.getColumnIndex("userName"));
			myCollect.socialID = c.getInt(c.getColumnIndex("socialID"));
			myCollect.socialName = c.getString(c.getColumnIndex("socialName"));
			myCollect.themeID = c.getInt(c.getColumnIndex("themeID"));
			myCollect.file = c.getString(c.getColumnIndex("file"));
			myCollect.text = c.getString(c.getColumnIndex("text"));
			myCollect.time = c.getLong(c.getColumnIndex("time"));
			myCollect.url = c.getString(c.getColumnIndex("url"));
			myCollect.icon = c.getString(c.getColumnIndex("icon"));
			myCollects.add(myCollect);
		}
		c.close();
		return myCollects;
	}

	public void closeDB() {
		db.close();
	}
}
