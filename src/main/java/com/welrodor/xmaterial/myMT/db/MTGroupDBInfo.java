/*
 * Names the group table and its columns; INDEX refers to the group_index column.
 */
package com.welrodor.xmaterial.myMT.db;

public class MTGroupDBInfo {
    public static final String TABLE_NAME = "Table_MT_Group";
    public static final String ID = "_id";

    public static final String NAME = "name";
    public static final String INDEX = "group_index";
    public static final String USER_ID = "userId";
}
