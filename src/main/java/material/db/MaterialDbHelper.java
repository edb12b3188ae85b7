/*
 * Creates and upgrades the version-5 SQLite database that stores material records. It holds two
 * full material tables (sticker and background downloads), a favorites table with an insertion
 * timestamp, and two single-column tables for preset deletions and locks. onCreate and onUpgrade
 * both run createAllTables, and every statement uses CREATE TABLE IF NOT EXISTS, so an upgrade
 * adds only the tables that are missing and leaves existing tables and rows untouched.
 */
package material.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.camera2.utils.Log;

public final class MaterialDbHelper extends SQLiteOpenHelper {
    public MaterialDbHelper(Context context) {
        // Raising this version makes the framework call onUpgrade, which only creates missing
        // tables, so column changes to an existing table are not applied.
        super(context, "camera_cosplay.db", null, 5);
    }

    private static void createMaterialTable(String tableName, SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder(16);
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append("( ");
        builder.append("`mValue` VARCHAR(64),");
        builder.append("`mIconUrl` VARCHAR(64),");
        builder.append("`mPkgUrl` VARCHAR(64),");
        builder.append("`mHasMusic` INTEGER,");
        builder.append("`mIsDeletable` INTEGER,");
        builder.append("`isLocal` INTEGER,");
        builder.append("`type` VARCHAR(64),");
        builder.append("`fingerPrint` VARCHAR(64),");
        // mValue is the primary key, so SQLite rejects a second row with the same value.
        builder.append("PRIMARY KEY(mValue))");
        try {
            // A closed database is skipped silently, and SQL errors are only logged, so the caller
            // gets no signal that creation failed.
            if (database.isOpen()) {
                database.execSQL(builder.toString());
            }
        } catch (SQLException e) {
            Log.error("DbHelper", "createArModeTable failed.");
        }
    }

    private static void createValueOnlyTable(String tableName, SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder(16);
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append("( ");
        builder.append("`mValue` VARCHAR(64),");
        builder.append("PRIMARY KEY(mValue))");
        try {
            if (database.isOpen()) {
                database.execSQL(builder.toString());
            }
        } catch (SQLException e) {
            Log.error("DbHelper", "createMaterialTable failed.");
        }
    }

    public static void createAllTables(SQLiteDatabase database) {
        createMaterialTable("material_sticker_download", database);
        createMaterialTable("material_bg_download", database);
        StringBuilder builder = new StringBuilder(16);
        // putInTime defaults to the insert time, and MaterialDbManager relies on it to list
        // favorites newest first.
        builder.append("CREATE TABLE IF NOT EXISTS material_favorite( `mValue` VARCHAR(64),`putInTime` TimeStamp NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY(mValue))");
        try {
            if (database.isOpen()) {
                database.execSQL(builder.toString());
            }
        } catch (SQLException e) {
            Log.error("DbHelper", "createFavoriteMaterialTable failed.");
        }
        createValueOnlyTable("material_preset_delete", database);
        createValueOnlyTable("material_lock", database);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        createAllTables(database);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database == null) {
            return;
        }
        createAllTables(database);
    }
}
