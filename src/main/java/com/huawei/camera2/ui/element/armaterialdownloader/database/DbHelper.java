/*
 * Opens the camera_cosplay.db SQLite database at schema version 3 and builds its eight material
 * tables: five download tables holding full material rows, a favorite table with an insertion
 * time, and two tables holding only a value. First creation and every version upgrade run the same
 * createTable pass. Each statement uses CREATE TABLE IF NOT EXISTS, so existing tables and their
 * rows are kept and only missing tables are added.
 */
package com.huawei.camera2.ui.element.armaterialdownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; a changed column
     * list for a table that already exists is not applied there, because IF NOT EXISTS skips the
     * statement.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "camera_cosplay.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are created with IF NOT EXISTS, so upgrading only adds missing ones
        createTable(db);
    }

    /**
     * No table refers to another, so the order of these eight statements carries no meaning.
     */
    public void createTable(SQLiteDatabase db) {
        this.createARModeTable(DbManager.TABLE_MATERIAL_STICKER_DOWNLOAD, db);
        this.createARModeTable(DbManager.TABLE_MATERIAL_BG_DOWNLOAD, db);
        this.createFavoriteMaterialTable(DbManager.TABLE_MATERIAL_FAVORITE, db);
        this.createMaterialTable(DbManager.TABLE_MATERIAL_PRESET_DELETE, db);
        this.createMaterialTable(DbManager.TABLE_MATERIAL_LOCK, db);
        this.createARModeTable(DbManager.TABLE_MATERIAL_OBJECT_DOWNLOAD, db);
        this.createARModeTable(DbManager.TABLE_MATERIAL_STAR_DOWNLOAD, db);
        this.createARModeTable(DbManager.TABLE_MATERIAL_CARTOON_DOWNLOAD, db);
    }

    private void createMaterialTable(String tableName, SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        buffer.append("( ");
        buffer.append("`").append("mValue").append("` VARCHAR(64),");
        // mValue is the primary key, so each value can appear at most once per table.
        buffer.append("PRIMARY KEY(mValue)");
        buffer.append(")");
        db.execSQL(buffer.toString());
    }

    private void createFavoriteMaterialTable(String tableName, SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        buffer.append("( ");
        buffer.append("`").append("mValue").append("` VARCHAR(64),");
        // When an insert leaves putInTime out, as DbManager.insertMaterial does, SQLite fills in
        // the current time; getFavoriteColletion sorts on this column.
        buffer.append("`").append("putInTime").append("` TimeStamp NULL DEFAULT CURRENT_TIMESTAMP,");
        buffer.append("PRIMARY KEY(mValue)");
        buffer.append(")");
        db.execSQL(buffer.toString());
    }

    private void createARModeTable(String tableName, SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        buffer.append("( ");
        // Column order matters: DbManager reads these tables with SELECT * and takes columns by
        // index, 0 for mValue through 7 for fingerPrint, so adding or reordering a column here
        // shifts every read.
        buffer.append("`").append("mValue").append("` VARCHAR(64),");
        buffer.append("`").append("mIconUrl").append("` VARCHAR(64),");
        buffer.append("`").append("mPkgUrl").append("` VARCHAR(64),");
        buffer.append("`").append("mHasMusic").append("` INTEGER,");
        buffer.append("`").append("mIsDeletable").append("` INTEGER,");
        buffer.append("`").append("isLocal").append("` INTEGER,");
        buffer.append("`").append("type").append("` VARCHAR(64),");
        buffer.append("`").append("fingerPrint").append("` VARCHAR(64),");
        buffer.append("PRIMARY KEY(mValue)");
        buffer.append(")");
        db.execSQL(buffer.toString());
    }
}
