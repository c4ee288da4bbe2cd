/*
 * Stores template entries (status, etid, file) in tbl_templatelist through one writable handle
 * that every method shares until closeDB. Entries are added in batches, have their status updated
 * by file name, and are read back from caller-supplied SQL.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.TemplateList;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBTemplateList {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBTemplateList(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<TemplateList> templateList) {
		db.beginTransaction();
		try {
			for (TemplateList templateLists : templateList) {
				// status, etid and file bind by position after the null first column. The
				// surrounding transaction rolls the batch back if any insert throws.
				db.execSQL(
						"REPLACE INTO tbl_templatelist VALUES(null, ?, ?, ?)",
						new Object[] {templateLists.status,templateLists.etid,templateLists.file});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void updatestatus(TemplateList templateLists) {
		ContentValues cv = new ContentValues();
		cv.put("status", templateLists.status);
		// All rows with this file name get the new status; if none match, nothing changes.
		db.update("tbl_templatelist", cv, "file = ?", new String[] {templateLists.file});
	}
	
	/**
	 * 删除全部模板列表
	 */
	public void deleteOldtemplatelist() {
		db.delete("tbl_templatelist", null, null);
	}
	
	/**
	 * The SQL must select status, etid and file. The cursor is closed before returning.
	 */
	public List<TemplateList> query(String sql) {
		ArrayList<TemplateList> templateLists = new ArrayList<TemplateList>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			TemplateList templateList = new TemplateList();
			templateList.status = c.getInt(c.getColumnIndex("status"));
			templateList.etid = c.getInt(c.getColumnIndex("etid"));
			templateList.file = c.getString(c.getColumnIndex("file"));
			templateLists.add(templateList);
		}
		c.close();
		return templateLists;	
		
	}
	
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
