package com.garvenor.tjutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welrodor.xcommon.DBHelper;

/**
 * Data access for tbl_downloadImage, with its own connection released only by closeDB.
 */
public class DBDownLoadImage {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBDownLoadImage(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 删除全部下载图片记录
	 */
	public void deleteOldDownLoaderImage() {
		db.delete("tbl_downloadImage", null, null);
	}

	public void closeDB() {
		db.close();
	}
}
