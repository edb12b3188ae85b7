/*
 * Keeps one writable database opened through DbHelper and moves Music objects in and out of its
 * table. getInstance hands out a shared instance. insertDbMusic writes five fields and lets SQLite
 * stamp putInTime, and getMusicList reads every row back, newest first. Errors in either method
 * are logged and swallowed, so callers see nothing on failure.
 */
package com.huawei.aimagicskymusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.huawei.aimagicskymusic.model.Music;
import com.huawei.camera2.utils.DataBaseUtil;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    DbHelper helper;
    private SQLiteDatabase db;

    private static DbManager instance;

    public DbManager(Context context) {
        this.helper = new DbHelper(context);
        // Opening the writable database here runs DbHelper's table creation, so the table exists
        // once construction returns.
        db = helper.getWritableDatabase();
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    public void close() {
        db.close();
    }

    @Override
    protected void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        super.finalize();
    }

    /**
     * 插入Music table 数据
     *
     * @param music     单个数据
     * @param tableName 表名
     */
    public void insertDbMusic(Music music, String tableName) {
        if (music != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("mTitle", music.getTitle());
                values.put("mAuthor", music.getAuthor());
                values.put("mDuration", music.getDuration());
                values.put("mPlayUrl", music.getPlayUrl());
                values.put("mCoverUrl", music.getCoverUrl());
                // putInTime is left out so its default timestamp records the insert order that
                // getMusicList sorts by.
                DataBaseUtil.insert(db, tableName, values);
            } catch (Exception e) {
                Log.e("DbManager", "insert musicinfo" + e.getMessage());
            }
        }
    }

    /**
     * 获取音乐列表
     *
     * @return 音乐list
     */
    public List<Music> getMusicList() {
        final List<Music> list = new ArrayList<>();
        String sql = "SELECT * FROM " + "mivovia_musiclist" + " ORDER BY " + "putInTime"
                + " DESC";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            // while循环将全部音乐读取
            while (cursor.moveToNext()) {
                Music item = new Music();
                // Indices 0 to 4 follow the column order in DbHelper.createTable; reordering those
                // columns would mix up these fields.
                item.setTitle(cursor.getString(0));
                item.setAuthor(cursor.getString(1));
                item.setDuration(cursor.getInt(2));
                item.setPlayUrl(cursor.getString(3));
                item.setCoverUrl(cursor.getString(4));
                list.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DbManager", "get musicList" + e.getMessage());
        }
        // On a query error the list holds whatever rows were read before it, or is empty.
        return list;
    }
}
