/*
 * Creates and upgrades the SQLite database camera_cosplay.db, which holds the camera's material
 * records. The SQLiteOpenHelper base calls onCreate on first open and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. Both go through createTable, which issues CREATE TABLE
 * IF NOT EXISTS for every table, so it can be rerun without touching existing tables or rows. Each
 * table builder checks that the database is open, then logs and swallows any SQLException, so a
 * failure on one table does not stop the rest. Beyond creating tables, the only schema change is
 * the isVectorExist column that an upgrade adds to the qmoji table.
 */
package com.huawei.camera2.processer.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.camera2.utils.Log;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DbHelper";
    private static final String DATABASE_NAME = "camera_cosplay.db";
    /**
     * Raising this triggers onUpgrade; the column migration there runs when upgrading from any
     * version below this value.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * SQLiteOpenHelper defers opening until a database is first requested; passing no cursor
     * factory means the default one is used.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the full current schema, including isVectorExist, so no ALTER is
        // needed here.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A null database cannot be migrated, so the whole upgrade is skipped.
        if (db == null) {
            return;
        }
        // Runs first so that every table, including any table added since the old version, exists
        // before the ALTER below targets material_qmoji_download.
        createTable(db);
        // Any upgrade from an older version to this one adds the column.
        if (oldVersion < DATABASE_VERSION && newVersion == DATABASE_VERSION) {
            // If createTable has only just created the qmoji table, it already has isVectorExist,
            // so the ALTER throws SQLException, which is logged and otherwise ignored. An older
            // table gains the column, with NULL in its existing rows.
            try {
                db.execSQL("ALTER TABLE material_qmoji_download ADD COLUMN isVectorExist INTEGER");
            } catch (SQLException e) {
                Log.error(TAG, "exec sql failed");
            }
        }
    }

    /**
     * Public, so it can be called outside the open-helper callbacks. It covers ten tables: five
     * share the createArModeTable layout and two share the single-column createMaterialTable
     * layout, differing only by name.
     */
    public void createTable(SQLiteDatabase db) {
        createQmojiMaterialTable(db);
        createCosplayMaterialTable(db);
        createArModeTable("material_sticker_download", db);
        createArModeTable("material_bg_download", db);
        createFavoriteMaterialTable("material_favorite", db);
        createMaterialTable("material_preset_delete", db);
        createMaterialTable("material_lock", db);
        createArModeTable("material_object_download", db);
        createArModeTable("material_star_download", db);
        createArModeTable("material_cartoon_download", db);
    }

    /**
     * contentId is the primary key, so the table holds one row per content item. isVectorExist is
     * part of this create statement as well as being added by onUpgrade.
     */
    private void createQmojiMaterialTable(SQLiteDatabase database) {
        StringBuilder createStr = new StringBuilder(16)
                .append("CREATE TABLE IF NOT EXISTS ").append("material_qmoji_download")
                .append("( ").append("`").append("contentId").append("` VARCHAR(64),").append("`")
                .append("name").append("` VARCHAR(64),").append("`").append("contentDesc").append("` VARCHAR(64),")
                .append("`").append("previewFilepath").append("` VARCHAR(64),").append("`").append("contentType")
                .append("` INTEGER,").append("`").append("authorName").append("` VARCHAR(64),").append("`")
                .append("localpath").append("` VARCHAR(64),").append("`").append("zipFileSize").append("` INTEGER,")
                .append("`").append("createTime").append("` INTEGER,").append("`").append("updateTime")
                .append("` INTEGER,").append("`").append("thumbnailFile").append("` VARCHAR(64),").append("`")
                .append("homePageFile").append("` VARCHAR(64),").append("`").append("thumbnailLarge")
                .append("` VARCHAR(64),").append("`").append("thumbnailMiddle").append("` VARCHAR(64),").append("`")
                .append("thumbnailSmall").append("` VARCHAR(64),").append("`").append("isLocal").append("` INTEGER,")
                .append("`").append("isDeletable").append("` INTEGER,").append("`").append("isVectorExist")
                .append("` INTEGER,")
                .append("PRIMARY KEY(").append("contentId").append(")").append(")");
        try {
            // On a closed database the statement is not run and nothing is logged.
            if (database.isOpen()) {
                database.execSQL(createStr.toString());
            }
        } catch (SQLException e) {
            Log.error(TAG, "createQmojiTable failed.");
        }
    }

    private void createCosplayMaterialTable(SQLiteDatabase database) {
        StringBuilder createStr = new StringBuilder(16)
                .append("CREATE TABLE IF NOT EXISTS ").append("material_cosplay_download")
                .append("( ").append("`").append("contentId").append("` VARCHAR(64),").append("`")
                .append("name").append("` VARCHAR(64),").append("`").append("localpath").append("` VARCHAR(64),")
                .append("`").append("sceneTag").append("` VARCHAR(64),").append("`").append("thumbnailFile")
                .append("` VARCHAR(64),").append("`").append("isLocal").append("` INTEGER,").append("`")
                .append("isDeletable").append("` INTEGER,").append("`").append("isVectorExist")
                .append("` INTEGER,")
                .append("PRIMARY KEY(").append("contentId").append(")").append(")");
        try {
            if (database.isOpen()) {
                database.execSQL(createStr.toString());
            }
        } catch (SQLException e) {
            Log.error(TAG, "createCosplayTable failed.");
        }
    }

    /**
     * Shared layout for the five download tables. mValue is the primary key, so each value appears
     * at most once per table.
     */
    private void createArModeTable(String tableName, SQLiteDatabase database) {
        StringBuilder createStr = new StringBuilder(16)
                .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("( ").append("`").append("mValue")
                .append("` VARCHAR(64),").append("`").append("mIconUrl").append("` VARCHAR(64),").append("`")
                .append("mPkgUrl").append("` VARCHAR(64),").append("`").append("mHasMusic").append("` INTEGER,")
                .append("`").append("mIsDeletable").append("` INTEGER,").append("`").append("isLocal")
                .append("` INTEGER,").append("`").append("type").append("` VARCHAR(64),").append("`")
                .append("fingerPrint").append("` VARCHAR(64),").append("PRIMARY KEY(").append("mValue").append(")")
                .append(")");

        try {
            if (database.isOpen()) {
                database.execSQL(createStr.toString());
            }
        } catch (SQLException e) {
            Log.error(TAG, "createArModeTable failed.");
        }
    }

    /**
     * When an insert omits putInTime, SQLite fills it from CURRENT_TIMESTAMP with the insertion
     * time in UTC as YYYY-MM-DD HH:MM:SS text.
     */
    private void createFavoriteMaterialTable(String tableName, SQLiteDatabase database) {
        StringBuilder createStr = new StringBuilder(16)
                .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("( ").append("`").append("mValue")
                .append("` VARCHAR(64),").append("`")
                .append("putInTime").append("` TimeStamp NULL DEFAULT CURRENT_TIMESTAMP,").append("PRIMARY KEY(")
                .append("mValue").append(")").append(")");
        try {
            if (database.isOpen()) {
                database.execSQL(createStr.toString());
            }
        } catch (SQLException e) {
            Log.error(TAG, "createFavoriteMaterialTable failed.");
        }
    }

    /**
     * Single-column table keyed by mValue, used for the preset-delete and lock lists, so whether a
     * value is present is all that a row records.
     */
    private void createMaterialTable(String tableName, SQLiteDatabase database) {
        StringBuilder createStr = new StringBuilder(16)
                .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("( ").append("`").append("mValue")
                .append("` VARCHAR(64),").append("PRIMARY KEY(").append("mValue").append(")")
                .append(")");
        try {
            if (database.isOpen()) {
                database.execSQL(createStr.toString());
            }
        } catch (SQLException e) {
            Log.error(TAG, "createMaterialTable failed.");
        }
    }
}
