/*
 * Keeps Support records in tbl_support through one writable handle that all methods share until
 * closeDB. add batches inserts. updateuploaderstatus and deleteOldSupport find rows by socialID,
 * themeID, commentID and userID together. query binds caller arguments into the SQL and maps rows
 * to objects, while queryTheCursor hands back a raw cursor.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.Support;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBSupport {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBSupport(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<Support> supports) {
		db.beginTransaction();
		try {
			for (Support support : supports) {
				// Ten values bind by position after the null first column, so their order must
				// match the table's columns. One transaction makes the batch all-or-nothing.
				db.execSQL(
						"REPLACE INTO tbl_support VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] {support.userID,support.socialID,support.themeID,
								support.commentID,support.authorID,support.imageName,support.replyText,
								support.timeNum,support.uploadStatus,support.status});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/** //根据作品更新uploadStatus、status字段
	 * @param support
	 */
	public void updateuploaderstatus(Support support) {
		ContentValues cv = new ContentValues();
		cv.put("uploadStatus", support.uploadStatus);
		cv.put("status",support.status);
		// Sets only uploadStatus and status, on rows matching all four key fields. Each key is
		// made a string by concatenation, so commentID 7 becomes "7".
		db.update("tbl_support", cv, "socialID = ? and themeID=? and commentID=? and userID=?", new String[] {""+support.socialID,""+support.themeID,""+support.commentID,""+support.userID});
	}
	
	public void deleteOldSupport(Support support) {
		db.delete("tbl_support","socialID = ? and themeID=? and commentID=? and userID=?", new String[] {""+support.socialID,""+support.themeID,""+support.commentID,""+support.userID});
	}
	
	/**
	 * The SQL must return every column read below; its ? marks take the selection arguments.
	 */
	public List<Support> query(String sql, String... selectionArgs) {
		ArrayList<Support> supports = new ArrayList<Support>();
		// With no extra arguments, selectionArgs is an empty array, so the SQL must then hold no ?
		// marks.
		Cursor c = db.rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			Support support = new Support();
			support.userID = c.getInt(c.getColumnIndex("userID"));
			support.socialID = c.getInt(c.getColumnIndex("socialID"));
			support.themeID = c.getInt(c.getColumnIndex("themeID"));
			support.commentID = c.getInt(c.getColumnIndex("commentID"));
			support.authorID = c.getInt(c.getColumnIndex("authorID"));
			support.imageName = c.getString(c.getColumnIndex("imageName"));
			support.replyText = c.getString(c.getColumnIndex("replyText"));
			support.timeNum = c.getLong(c.getColumnIndex("timeNum"));
			support.uploadStatus = c.getInt(c.getColumnIndex("uploadStatus"));
			support.status = c.getInt(c.getColumnIndex("status"));
			supports.add(support);
		}
		c.close();
		return supports;	
	}
	
	/**
	 * No arguments are passed, so the SQL must be complete; the caller must close the cursor.
	 */
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
