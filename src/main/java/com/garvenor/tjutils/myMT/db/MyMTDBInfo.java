/*
 * Shared names for a database table and its file-name column.
 */
package com.garvenor.tjutils.myMT.db;

/*********************
 * tj数据存储表
 *********************/
public class MyMTDBInfo {
    public static final String TABLE_NAME = "Table_MyMT";

    public static final String FILE_NAME = "file_name";  // 文件名称
}
