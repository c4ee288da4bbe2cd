/*
 * Keeps MyTopic records in tbl_owntopic through one writable handle, taken in the constructor and
 * used by every method until closeDB. add writes rows in batches. Every update and the delete
 * match on socialID alone, so they touch all rows sharing that socialID. query maps rows from
 * caller-supplied SQL back into objects.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.MyTopic;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBMyTopic {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBMyTopic(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<MyTopic> mytopic) {
		// A single transaction makes the batch all-or-nothing: an exception skips
		// setTransactionSuccessful, so endTransaction rolls the batch back.
		db.beginTransaction();
		try {
			for (MyTopic myTopic : mytopic) {
				// The leading null fills the first column, and the ten values bind by position in
				// the table's column order. REPLACE drops any existing row that clashes on a
				// unique constraint before it inserts.
				db.execSQL(
						"REPLACE INTO tbl_owntopic VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { myTopic.userID, myTopic.socialID,myTopic.socialName, myTopic.level, myTopic.iconUrl,
								myTopic.properieter, myTopic.modifyTime,
								myTopic.hide,myTopic.uploadStatus,myTopic.upStatus});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/** //根据socialID更新upStatus、modifyTime、uploadStatus字段
	 * @param mytopic
	 */
	public void updateupStatus(MyTopic mytopic) {
		ContentValues cv = new ContentValues();
		// Both this method and updateuphide also write modifyTime and uploadStatus, so callers
		// must set those fields on the passed topic first.
		cv.put("upStatus", mytopic.upStatus);
		cv.put("modifyTime", mytopic.modifyTime);
		cv.put("uploadStatus",mytopic.uploadStatus);
		db.update("tbl_owntopic", cv, "socialID = ?", new String[] { "" + mytopic.socialID });
	}
	
	/** //根据socialID更新hide、modifyTime、uploadStatus字段
	 * @param mytopic
	 */
	public void updateuphide(MyTopic mytopic) {
		ContentValues cv = new ContentValues();
		cv.put("hide", mytopic.hide);
		cv.put("modifyTime", mytopic.modifyTime);
		cv.put("uploadStatus",mytopic.uploadStatus);
		db.update("tbl_owntopic", cv, "socialID = ?", new String[] { "" + mytopic.socialID });
	}
	
	/** //根据socialID更新uploadStatus字段
	 * @param mytopic
	 */
	public void updateuploaderstatus(MyTopic mytopic) {
		ContentValues cv = new ContentValues();
		cv.put("uploadStatus",mytopic.uploadStatus);
		db.update("tbl_owntopic", cv, "socialID = ?", new String[] { "" + mytopic.socialID });
	}
	
	/** //根据socialID更新properieter字段
	 * @param mytopic
	 */
	public void updateupproperieter(MyTopic mytopic) {
		ContentValues cv = new ContentValues();
		cv.put("properieter", mytopic.properieter);
		db.update("tbl_owntopic", cv, "socialID = ?", new String[] { "" + mytopic.socialID });
	}
	
	/**
	 * 根据socialID删除话题
	 */
	public void deleteOldTopic(MyTopic mytopic) {
		// SQLite accepts == as equality, so this matches the same rows as the socialID = ? clauses
		// above.
		db.delete("tbl_owntopic", "socialID == ?", new String[] { "" + mytopic.socialID });
	}
	
	/**
	 * The SQL must return every column read below, because getColumnIndex yields -1 for a missing
	 * one. The cursor is closed before the list is returned.
	 */
	public List<MyTopic> query(String sql) {
		ArrayList<MyTopic> myTopics = new ArrayList<MyTopic>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			MyTopic myTopic = new MyTopic();
			myTopic.userID = c.getInt(c.getColumnIndex("userID"));
			myTopic.socialID = c.getInt(c.getColumnIndex("socialID"));
			myTopic.socialName = c.getString(c.getColumnIndex("socialName"));
			myTopic.level = c.getInt(c.getColumnIndex("level"));
			myTopic.iconUrl = c.getString(c.getColumnIndex("iconUrl"));
			myTopic.properieter = c.getInt(c.getColumnIndex("properieter"));
			myTopic.modifyTime = c.getLong(c.getColumnIndex("modifyTime"));
			myTopic.hide = c.getInt(c.getColumnIndex("hide"));
			myTopic.uploadStatus = c.getInt(c.getColumnIndex("uploadStatus"));
			myTopic.upStatus = c.getInt(c.getColumnIndex("upStatus"));
			myTopics.add(myTopic);
		}
		c.close();
		return myTopics;
	}
	
	/**
	 * The returned cursor stays open, and the caller must close it.
	 */
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
