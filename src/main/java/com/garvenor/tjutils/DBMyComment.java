/*
 * Keeps MyComment records in tbl_mycomment through one writable database handle. The constructor
 * obtains the handle and every method shares it, so closeDB must be the last call on an instance.
 * add writes batches, and updateupStatus and deleteOldComment match rows on the same seven key
 * columns. query turns rows from caller-supplied SQL back into objects.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.MyComment;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBMyComment {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBMyComment(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * In SQLite, REPLACE first deletes any existing row that would break a unique constraint, then
	 * inserts. The leading null fills the first column and the 18 values bind by position, so
	 * their order must follow the table's column order; here ptID comes before prID.
	 */
	public void add(List<MyComment> myComments) {
		// One transaction covers the whole list. If any execSQL throws, setTransactionSuccessful
		// is skipped and endTransaction rolls every row back.
		db.beginTransaction();
		try {
			for (MyComment myComment : myComments) {
				db.execSQL(
						"REPLACE INTO tbl_mycomment VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { myComment.type, myComment.muserID,myComment.userID, myComment.userName, myComment.avatPath,
								myComment.socialID, myComment.socialName, myComment.themeID,
								myComment.ptID,myComment.prID, myComment.file, myComment.text, myComment.tgfl, myComment.tgtx,
										myComment.time,myComment.status,myComment.url,myComment.icon});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/** 根据以下字段更新status字段
	 *  muserID        
	    userID         
	    socialID        
	    themeID        
	    prID        
	    ptID  
	    type
	 * @param myComment
	 */
	public void updateupStatus(MyComment myComment) {
		ContentValues cv = new ContentValues();
		cv.put("status", myComment.status);
		// Each key field is turned into a string by concatenation, so socialID 42 becomes "42". If
		// no row matches all seven keys, nothing changes.
		db.update("tbl_mycomment", cv, "muserID = ? and userID = ? and socialID = ? and themeID= ? and prID= ? and ptID= ? and type = ?", new String[] { "" + myComment.muserID,"" + myComment.userID,"" + myComment.socialID,"" + myComment.themeID,
				"" + myComment.prID,"" + myComment.ptID,"" + myComment.type});
	}
	
	public void deleteOldComment(MyComment myComment) {
		db.delete("tbl_mycomment", "muserID = ? and userID = ? and socialID = ? and themeID= ? and prID= ? and ptID= ? and type = ?", new String[] { "" + myComment.muserID,"" + myComment.userID,"" + myComment.socialID,"" + myComment.themeID,
				"" + myComment.prID,"" + myComment.ptID,"" + myComment.type });
	}
	
	/**
	 * The SQL must return every column read below, since getColumnIndex gives -1 for a name it
	 * cannot find. A query with no rows gives an empty list.
	 */
	public List<MyComment> query(String sql) {
		ArrayList<MyComment> myComments = new ArrayList<MyComment>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			MyComment myComment = new MyComment();
			myComment.type = c.getInt(c.getColumnIndex("type"));
			myComment.muserID = c.getInt(c.getColumnIndex("muserID"));
			myComment.userID = c.getInt(c.getColumnIndex("userID"));
			myComment.userName = c.getString(c.getColumnIndex("userName"));
			myComment.avatPath = c.getString(c.getColumnIndex("avatPath"));
			myComment.socialID = c.getInt(c.getColumnIndex("socialID"));
			myComment.socialName = c.getString(c.getColumnIndex("socialName"));
			myComment.themeID = c.getInt(c.getColumnIndex("themeID"));
			myComment.ptID = c.getInt(c.getColumnIndex("ptID"));
			myComment.prID = c.getInt(c.getColumnIndex("prID"));
			myComment.file = c.getString(c.getColumnIndex("file"));
			myComment.text = c.getString(c.getColumnIndex("text"));
			myComment.tgfl = c.getString(c.getColumnIndex("tgfl"));
			myComment.tgtx = c.getString(c.getColumnIndex("tgtx"));
			myComment.time = c.getLong(c.getColumnIndex("time"));
			myComment.status = c.getInt(c.getColumnIndex("status"));
			myComment.url = c.getString(c.getColumnIndex("url"));
			myComment.icon = c.getString(c.getColumnIndex("icon"));
			myComments.add(myComment);
		}
		c.close();
		return myComments;
	}
	
	/**
	 * The caller owns the returned cursor and must close it, as query does.
	 */
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
