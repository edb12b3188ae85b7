/*
 * Opens the app's SQLite file at schema version 1 and creates the music list table, whose columns
 * DbManager reads back by position.
 */
package com.huawei.aimagicskymusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * music database helper
 */
public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "mivovia_music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The statement uses IF NOT EXISTS, so on upgrade an existing table keeps its old columns
        // and rows.
        createTable(db);
    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append("mivovia_musiclist");
        buffer.append("( ");
        buffer.append("`").append("mTitle").append("` VARCHAR(64),");
        buffer.append("`").append("mAuthor").append("` VARCHAR(64),");
        buffer.append("`").append("mDuration").append("` INTEGER,");
        buffer.append("`").append("mPlayUrl").append("` VARCHAR(64),");
        buffer.append("`").append("mCoverUrl").append("` VARCHAR(64),");
        // SQLite fills this when an insert omits it; DbManager sorts newest first on this column.
        buffer.append("`").append("putInTime")
                .append("` TimeStamp NULL DEFAULT CURRENT_TIMESTAMP,");
        // Keying on the play url keeps one row per url.
        buffer.append("PRIMARY KEY(").append("mPlayUrl").append(")");
        buffer.append(")");
        db.execSQL(buffer.toString());
    }
}
