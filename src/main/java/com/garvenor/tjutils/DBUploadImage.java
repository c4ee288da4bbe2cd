/*
 * Records image files with a status in tbl_uploadImage, via one writable handle used by all
 * methods until closeDB. add batches inserts, updatestatus sets the status by file, and query
 * reads rows back into UploaderImage objects.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.UploaderImage;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBUploadImage {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBUploadImage(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<UploaderImage> uploaderImages) {
		db.beginTransaction();
		try {
			for (UploaderImage uploaderImage : uploaderImages) {
				// status and file bind by position after the null first column. An exception
				// anywhere in the loop rolls back the whole batch.
				db.execSQL(
						"REPLACE INTO tbl_uploadImage VALUES(null, ?, ?)",
						new Object[] { uploaderImage.status,uploaderImage.file});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void updatestatus(UploaderImage uploaderImages) {
		ContentValues cv = new ContentValues();
		cv.put("status", uploaderImages.status);
		// Matches on file, so every row with that path gets the new status.
		db.update("tbl_uploadImage", cv, "file = ?", new String[] {uploaderImages.file});
	}
	
	/**
	 * 删除全部上传图片记录
	 */
	public void deleteOldUpLoaderImage() {
		db.delete("tbl_uploadImage", null, null);
	}
	
	/**
	 * The SQL must select status and file. The cursor is closed before the list is returned.
	 */
	public List<UploaderImage> query(String sql) {
		ArrayList<UploaderImage> uploaderImages = new ArrayList<UploaderImage>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			UploaderImage uploaderImage = new UploaderImage();
			uploaderImage.status = c.getInt(c.getColumnIndex("status"));
			uploaderImage.file = c.getString(c.getColumnIndex("file"));
			uploaderImages.add(uploaderImage);
		}
		c.close();
		return uploaderImages;
	}
	
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}

}
