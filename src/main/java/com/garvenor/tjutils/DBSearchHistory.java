/*
 * Stores search terms with their times in tbl_searchhistory, using one writable handle that all
 * methods share until closeDB. add batches inserts, updatetime refreshes the time by name, and
 * query reads rows back.
 */
package com.garvenor.tjutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.tjutils.Model.SearchHistory;
import com.welrodor.xcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBSearchHistory {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBSearchHistory(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void add(List<SearchHistory> searchHistories) {
		db.beginTransaction();
		try {
			for (SearchHistory searchHistory : searchHistories) {
				// Values bind by position after the null first column: time, then name. The loop
				// runs in one transaction, so a failure rolls back the whole batch.
				db.execSQL(
						"REPLACE INTO tbl_searchhistory VALUES(null, ?, ?)",
						new Object[] {searchHistory.time,searchHistory.name});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	//更新结尾的时间
	public void updatetime(SearchHistory searchHistory) {
		ContentValues cv = new ContentValues();
		cv.put("time", searchHistory.time);
		// Every row with this name gets the new time; a name with no row changes nothing.
		db.update("tbl_searchhistory", cv, "name = ?", new String[] {searchHistory.name});
	}
	
	/**
	 * 删除全部搜索历史
	 */
	public void deleteOldSearchHistory() {
		// A null where clause deletes all rows.
		db.delete("tbl_searchhistory", null, null);
	}
	
	public List<SearchHistory> query(String sql) {
		ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
		Cursor c = queryTheCursor(sql);
		while (c.moveToNext()) {
			SearchHistory search = new SearchHistory();
			search.time = c.getLong(c.getColumnIndex("time"));
			search.name = c.getString(c.getColumnIndex("name"));
			searchHistories.add(search);
		}
		c.close();
		return searchHistories;
	}
	
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
