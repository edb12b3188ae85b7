/*
 * Wraps the material database behind a lazily created shared instance: getInstance opens a
 * writable database through MaterialDbHelper on first use, and later calls return that object
 * until release closes the database and clears it. Read methods run raw SELECT queries and turn
 * rows either into plain string lists (favorites, locks, preset deletions) or into MaterialItem
 * objects whose photo and video mode names depend on the table read. Write methods insert through
 * DataBaseUtil or execute bound DELETE and UPDATE statements. SQL and cursor errors in the query
 * and statement methods are logged rather than thrown, so callers then get a partial or empty
 * list, null, or no change.
 */
package material.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.OperationCanceledException;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MaterialDbManager {
    private static final String TAG = "DbManager";
    /**
     * Set by getInstance on its first call with a non-null context, and cleared by release.
     */
    private static MaterialDbManager instance;
    /**
     * Opened writable in the constructor and closed only by release; most methods check isOpen
     * before using it.
     */
    private SQLiteDatabase database;

    public MaterialDbManager(Context context) {
        MaterialDbHelper helper = new MaterialDbHelper(context);
        // getWritableDatabase runs MaterialDbHelper.onCreate or onUpgrade when needed, so the
        // tables are created before any query here.
        database = helper.getWritableDatabase();
        Log.debug("DbManager", "LabelUtil DbManager");
        LabelUtil.setLabelS2(database.getPath());
    }

    /**
     * 执行数据库操作
     *
     * @param sql SQL statement
     * @param bindArgs values bound to the statement's placeholders
     */
    private void execSafely(String sql, Object[] bindArgs) {
        try {
            // After release the database is closed, so the statement becomes a silent no-op; SQL
            // failures are only logged.
            if (database.isOpen()) {
                database.execSQL(sql, bindArgs);
            }
        } catch (SQLException e) {
            Log.error(TAG, "delete material failed " + CameraUtil.getExceptionMessage(e));
        }
    }

    public static synchronized MaterialDbManager getInstance(Context context) {
        // Only the first call with a non-null context builds the instance; a null context before
        // that returns null, and any context passed later is ignored.
        if (null == instance) {
            if (null != context) {
                Log log = Log.begin(TAG, "new DbManager");
                // The application context is used so the long-lived instance does not keep the
                // caller's context alive.
                instance = new MaterialDbManager(context.getApplicationContext());
                log.end();
            }
        }
        return instance;
    }

    private void insertValue(String value, String tableName) {
        // Values that ArMaterialUtil.isNull rejects are skipped with a warning.
        if (ArMaterialUtil.isNull(value)) {
            Log.warn(TAG, "value is null.");
            return;
        }
        ContentValues contentValues = new ContentValues();
        // Only mValue is set, so in material_favorite the putInTime column takes its default
        // current timestamp.
        contentValues.put("mValue", value);
        if (database.isOpen()) {
            DataBaseUtil.insert(database, tableName, contentValues);
        }
    }

    /**
     * Returns the first column of each row as a string; the queried tables put mValue first, so
     * this yields the stored values in query order.
     */
    private ArrayList queryStringList(String sql) {
        ArrayList result = new ArrayList(10);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } else {
                return new ArrayList(10);
            }
        } catch (OperationCanceledException operationCanceledException) {
            Log.error(TAG, "queryColletion OperationCanceledException " + CameraUtil.getExceptionMessage(operationCanceledException));
        } catch (SQLException sqlException) {
            Log.error(TAG, "queryColletion SQLException " + CameraUtil.getExceptionMessage(sqlException));
        } catch (IllegalStateException e) {
            Log.error(TAG, "queryColletion IllegalStateException " + CameraUtil.getExceptionMessage(e));
        } catch (Exception exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Maps each row of a full material table to a MaterialItem, reading columns by position in the
     * order the helper declares them: value, icon URL, package URL, music flag, deletable flag,
     * local flag, type, fingerprint.
     */
    private ArrayList queryMaterialItems(String sql, String photoMode, String videoMode) {
        ArrayList result = new ArrayList(10);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (null != cursor) {
                MaterialItem item;
                while (cursor.moveToNext()) {
                    // photoMode and videoMode come from the caller and differ between the sticker
                    // and background tables.
                    item = new MaterialItem("cospaly_sdkprovider", photoMode, videoMode);
                    item.setValue(cursor.getString(0));
                    item.setIconUrl(cursor.getString(1));
                    item.setPkgUrl(cursor.getString(2));
                    boolean isLocal = false;
                    int musicFlag = cursor.getInt(3);
                    boolean hasMusic;
                    // A stored flag counts as true only when it is above zero, so 1 gives true and
                    // 0 gives false.
                    if (musicFlag > 0) {
                        hasMusic = true;
                    } else {
                        hasMusic = false;
                    }
                    item.setMusic(hasMusic);
                    boolean isDeletable;
                    if (cursor.getInt(4) > 0) {
                        isDeletable = true;
                    } else {
                        isDeletable = false;
                    }
                    item.setDeletable(isDeletable);
                    if (cursor.getInt(5) > 0) {
                        isLocal = true;
                    }
                    item.setLocal(isLocal);
                    item.setType(cursor.getString(6));
                    item.setFingerPrint(cursor.getString(7));
                    result.add(item);
                }
            } else {
                return new ArrayList(10);
            }
        } catch (OperationCanceledException operationCanceledException) {
            Log.error(TAG, "getList OperationCanceledException " + CameraUtil.getExceptionMessage(operationCanceledException));
        } catch (SQLException sqlException) {
            Log.error(TAG, "getList SQLException " + CameraUtil.getExceptionMessage(sqlException));
        } catch (IllegalStateException e) {
            Log.error(TAG, "getList IllegalStateException " + CameraUtil.getExceptionMessage(e));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    @SuppressFBWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
    public final void release() {
        if (null != database) {
            database.close();
        }
        if (null != instance) {
            instance = null;
        }
    }

    public final void deleteFavoriteMaterial(String material) {
        Log.debug(TAG, "deleteFavoriteMaterialByValue");
        // The value is bound as an argument rather than concatenated, so quotes in it need no
        // escaping.
        execSafely("DELETE FROM material_favorite WHERE mValue = ?", new Object[] {material});
    }

    public final void deletePresetDeleteMaterial(String material) {
        Log.debug(TAG, "deletePresetDeleteMaterialByValue");
        execSafely("DELETE FROM material_preset_delete WHERE mValue = ?", new Object[] {material});
    }

    /**
     * Looks up one sticker by value. Because mValue is the primary key, at most one row matches,
     * and null is returned when none does or the query fails before the first row.
     */
    public final MaterialItem getMaterialItem(@NonNull String value) {
        MaterialItem result = null;
        Cursor cursor = null;
        String sql = new StringBuffer(16)
                .append("SELECT * FROM material_sticker_download")
                .append(" where mValue=?")
                .toString();
        try {
            cursor = database.rawQuery(sql, new String[] {value});
            if (null != cursor) {
                MaterialItem item;
                while (cursor.moveToNext()) {
                    // Uses the cosplay photo and video mode names, the same ones
                    // getMaterialStickerList uses for this table.
                    item = new MaterialItem("cospaly_sdkprovider", "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
                    // the last row read is returned, even if filling it fails halfway
                    result = item;
                    item.setValue(cursor.getString(0));
                    item.setIconUrl(cursor.getString(1));
                    item.setPkgUrl(cursor.getString(2));
                    boolean isLocal = false;
                    int musicFlag = cursor.getInt(3);
                    boolean hasMusic;
                    if (musicFlag > 0) {
                        hasMusic = true;
                    } else {
                        hasMusic = false;
                    }
                    item.setMusic(hasMusic);
                    boolean isDeletable;
                    if (cursor.getInt(4) > 0) {
                        isDeletable = true;
                    } else {
                        isDeletable = false;
                    }
                    item.setDeletable(isDeletable);
                    if (cursor.getInt(5) > 0) {
                        isLocal = true;
                    }
                    item.setLocal(isLocal);
                    item.setType(cursor.getString(6));
                    String fingerPrint = cursor.getString(7);
                    item.setFingerPrint(fingerPrint);
                }
            }
        } catch (OperationCanceledException operationCanceledException) {
            Log.error(TAG, "getMaterialItem OperationCanceledException " + CameraUtil.getExceptionMessage(operationCanceledException));
        } catch (SQLException sqlException) {
            Log.error(TAG, "getMaterialItem SQLException " + CameraUtil.getExceptionMessage(sqlException));
        } catch (IllegalStateException e) {
            Log.error(TAG, "getMaterialItem IllegalStateException " + CameraUtil.getExceptionMessage(e));
        } catch (Exception exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    public final ArrayList getFavoriteCollection() {
        Log.info(TAG, "getFavoriteColletion");
        // Favorites come back newest first by putInTime, and only mValue, the first column, is
        // kept.
        return queryStringList("SELECT * FROM material_favorite ORDER BY putInTime DESC");
    }

    public final ArrayList getMaterialBgList() {
        Log.info(TAG, "getMaterialBgList");
        return queryMaterialItems("SELECT * FROM material_bg_download",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
    }

    public final ArrayList getMaterialLockCollection() {
        Log.info(TAG, "getMaterialLockCollection");
        return queryStringList("SELECT * FROM material_lock");
    }

    public final ArrayList getMaterialStickerList() {
        Log.info(TAG, "getMaterialStickerList");
        return queryMaterialItems("SELECT * FROM material_sticker_download",
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
    }

    public final ArrayList getPresetDeleteCollection() {
        Log.info(TAG, "getPresetDeleteColletion");
        return queryStringList("SELECT * FROM material_preset_delete");
    }

    /**
     * Each element must be a MaterialItem, since any other element throws ClassCastException at
     * the cast; each item becomes one insert into the sticker table with booleans stored as 1 or
     * 0.
     */
    public final void insertMaterialItems(List materials) {
        // A null or empty list is ignored with a warning.
        if ((null == materials) || (0 == materials.size())) {
            Log.warn(TAG, "networkMaterialItems is null,insertDbMaterial fail.");
            return;
        }
        Iterator iterator = materials.iterator();
        while (iterator.hasNext()) {
            MaterialItem item = (MaterialItem) iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("mValue", item.getValue());
            contentValues.put("mIconUrl", item.getmIconUrl());
            contentValues.put("mPkgUrl", item.getPkgUrl());
            contentValues.put("mHasMusic", Integer.valueOf(item.hasMusic() ? 1 : 0));
            contentValues.put("mIsDeletable", Integer.valueOf(item.isDeletable() ? 1 : 0));
            contentValues.put("isLocal", Integer.valueOf(item.isLocal() ? 1 : 0));
            contentValues.put("type", item.getType());
            contentValues.put("fingerPrint", item.getFingerPrint());
            // The open check is repeated for each item, so if the database closes mid-loop, the
            // remaining items are skipped.
            if (database.isOpen()) {
                DataBaseUtil.insert(database, "material_sticker_download", contentValues);
            }
        }
    }

    public final void insertMaterialFavorite(String material) {
        Log.info(TAG, "insertMaterialFavorite");
        insertValue(material, "material_favorite");
    }

    public final void insertPresetDeleteMaterial(String material) {
        Log.info(TAG, "insertPresetDeleteMaterial");
        insertValue(material, "material_preset_delete");
    }

    /**
     * Builds the UPDATE text from a ContentValues map: each entry becomes key=value, string values
     * are wrapped in single quotes with inner quotes doubled, and the material value is bound to
     * the WHERE placeholder. For example, isLocal true and isDeletable false give SET
     * isLocal=1,mIsDeletable=0, with the order following the map's iteration.
     */
    public final void updateStickerMaterialByValue(String material, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateStickerMaterialByValue");
        String whereClause = "mValue=?";
        ContentValues values = new ContentValues();
        values.put("isLocal", Integer.valueOf(isLocal ? 1 : 0));
        values.put("mIsDeletable", Integer.valueOf(isDeletable ? 1 : 0));
        StringBuffer sqlBuffer = new StringBuffer(16);
        StringBuffer setClause = new StringBuffer(16);
        for (Map.Entry entry : values.valueSet()) {
            Object value = entry.getValue();
            boolean isString = value instanceof String;
            // Every entry is prefixed with a comma, and substring(1) below drops the leading one.
            setClause.append(",");
            setClause.append((String) entry.getKey());
            if (isString) {
                setClause.append("='");
                setClause.append(((String) value).replace("'", "''"));
                setClause.append("'");
            } else {
                setClause.append("=");
                setClause.append(value);
            }
        }
        // This is true here because two values are always put, but the check keeps an empty map
        // from producing an invalid statement.
        if (setClause.length() > 0) {
            StringBuffer statement = sqlBuffer.append(
                    "UPDATE material_sticker_download SET ")
                    .append(setClause.substring(1))
                    .append(" WHERE ")
                    .append(whereClause);
            try {
                if (database.isOpen()) {
                    database.execSQL(statement.toString(), new Object[] {material});
                }
            } catch (SQLException e) {
                Log.error(TAG, "update failed " + CameraUtil.getExceptionMessage(e));
            }
        }
    }
}
