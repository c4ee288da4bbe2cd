/*
 * Names the all-items table and its columns, in the order MyMTDBHelper creates them.
 */
package com.welrodor.xmaterial.myMT.db;

public class AllMTDBInfo {
    public static final String TABLE_NAME = "Table_All_MT";
    public static final String ID = "_id";

    public static final String FILE_NAME = "file_name";
    public static final String TYPE = "type";
    public static final String USER_ID = "user_id";
    public static final String TIME = "time";
    public static final String UP_LOAD = "up_load";
}
