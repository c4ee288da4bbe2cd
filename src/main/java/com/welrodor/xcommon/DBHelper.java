/*
 * Opens or creates the SQLite file tj.db and, when the file is first created, builds eleven tables
 * in one pass. Every table starts with an autoincrementing id, followed by the data columns in the
 * order the inserts give them. The UNIQUE constraints decide which earlier row a REPLACE removes.
 */
package com.welrodor.xcommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: every tbl_* table that the DAOs read and write. The DAOs insert with
 * positional "REPLACE INTO t VALUES(null, ...)", so the column order below is theirs, and each
 * table's UNIQUE key is the one its updates and reads match on.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tj.db";
    /**
     * SQLiteOpenHelper runs onCreate when tj.db does not exist yet and onUpgrade when this number
     * is higher than the stored one.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // REPLACE deletes any row that matches on all four of userID, socialID, themeID and
        // commentID, then inserts the new row with a new id. For example, (3, 1, 5, 7) inserted
        // twice leaves one row holding the second insert's values.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_support(id INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, socialID INTEGER,"
                + " themeID INTEGER, commentID INTEGER, authorID INTEGER, imageName TEXT, replyText TEXT, timeNum INTEGER,"
                + " uploadStatus INTEGER, status INTEGER, UNIQUE(userID, socialID, themeID, commentID))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_owntopic(id INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, socialID INTEGER,"
                + " socialName TEXT, level INTEGER, iconUrl TEXT, properieter INTEGER, modifyTime INTEGER, hide INTEGER,"
                + " uploadStatus INTEGER, upStatus INTEGER, UNIQUE(userID, socialID))");
        // Because type is part of the seven-column key, rows that differ only in type are kept
        // side by side.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_mycomment(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, muserID INTEGER,"
                + " userID INTEGER, userName TEXT, avatPath TEXT, socialID INTEGER, socialName TEXT, themeID INTEGER, ptID INTEGER,"
                + " prID INTEGER, file TEXT, text TEXT, tgfl TEXT, tgtx TEXT, time INTEGER, status INTEGER, url TEXT, icon TEXT,"
                + " UNIQUE(muserID, userID, socialID, themeID, prID, ptID, type))");
        // Only name is unique here, so replacing a repeated name keeps a single row that carries
        // the later insert's time.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_searchhistory(id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_templatelist(id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, etid INTEGER, file TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_uploadImage(id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, file TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_downloadImage(id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, file TEXT UNIQUE)");
        // The key is socialID, not themeID: each socialID keeps at most one themeID and themeUrl,
        // namely the last one replaced in.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_themeurl(id INTEGER PRIMARY KEY AUTOINCREMENT, themeID INTEGER, socialID INTEGER UNIQUE, themeUrl TEXT)");
        // commentID alone is unique, so a new row with the same commentID replaces the earlier one
        // even when its socialID or themeID differs.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_themeSql(id INTEGER PRIMARY KEY AUTOINCREMENT, socialID INTEGER, themeID INTEGER,"
                + " userName TEXT, iconUrl TEXT, commentID INTEGER UNIQUE, commentNum INTEGER, supportNum INTEGER, contentImageUrl TEXT,"
                + " contentText TEXT, editImageStatus INTEGER, timeNum INTEGER, userID INTEGER, supportStatus INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_topicHeader(id INTEGER PRIMARY KEY AUTOINCREMENT, socialID INTEGER UNIQUE, backImage TEXT,"
                + " headIcon TEXT, introduction TEXT, socialName TEXT, careNum INTEGER, number INTEGER, userName TEXT, timeNum INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_mycollect(id INTEGER PRIMARY KEY AUTOINCREMENT, mID INTEGER, userID INTEGER, userName TEXT,"
                + " socialID INTEGER, socialName TEXT, themeID INTEGER, file TEXT, text TEXT, time INTEGER, url TEXT, icon TEXT,"
                + " UNIQUE(mID, socialID, themeID))");
    }

    /**
     * Nothing happens here, so a version bump leaves existing tables and data as they were. Tables
     * added to onCreate appear only in newly created databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
