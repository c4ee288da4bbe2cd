/*
 * Opens the local database my_mt_db at schema version 2 and defines its three tables: grouped
 * items, groups and all items. A fresh install runs onCreate, which already builds the version 2
 * layout. An older database runs onUpgrade instead, which applies each version step in order.
 */
package com.welrodor.xmaterial.myMT.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyMTDBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "my_mt_db";

    public MyMTDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Column order in these statements must match positional inserts, such as MTGroupDAO's REPLACE
     * with four values.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 分组中的mt
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS " + MyMTDBInfo.TABLE_NAME+
                        "(_id varchar(100)  PRIMARY KEY," +
                        "file_name varchar(50), " +
                        "type varchar(2), " +
                        "user_id varchar(10), " +
                        "time varchar(20), " +
                        "group_name varchar(50), " +
                        "up_load varchar(2)" +
                        ")"
        );

        // 分组信息
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS " + MTGroupDBInfo.TABLE_NAME +
                        "(_id varchar(50)  PRIMARY KEY," +
                        "name varchar(50)," +
                        "group_index varchar(10), " +
                        "userId varchar(10)" +
                        ")"
        );

        // 全部mt
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS "+AllMTDBInfo.TABLE_NAME+
                        "(_id varchar(50)  PRIMARY KEY," +
                        "file_name varchar(50)," +
                        "type varchar(10), " +
                        "user_id varchar(10), " +
                        "time varchar(20), " +
                        "up_load varchar(2)" +
                        ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Steps run from oldVersion+1 up to newVersion, with each case holding the change that
        // reaches that version; a database at version 1 runs case 2 once.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    // Version 2 adds up_load to both item tables; the group table has no such
                    // column.
                    sqLiteDatabase.execSQL(
                            "ALTER TABLE " + MyMTDBInfo.TABLE_NAME + " ADD COLUMN up_load VARCHAR(2)");
                    sqLiteDatabase.execSQL(
                            "ALTER TABLE " + AllMTDBInfo.TABLE_NAME + " ADD COLUMN up_load VARCHAR(2)");
                    break;
            }
        }
    }
}
