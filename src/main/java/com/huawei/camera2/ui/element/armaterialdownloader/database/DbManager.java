/*
 * Keeps one shared instance that holds a writable connection to the material database and reads
 * and writes its tables. Public methods pick a table and hand off to a few private helpers.
 * queryColletion reads the value column of the favorite, preset-delete and lock tables.
 * queryMaterialsList and getDbMaterialByValue rebuild MaterialItem objects from the eight-column
 * download tables by column position, while the insert, update and delete helpers write through
 * the same connection. Each public method catches and logs errors from its SQL, so the caller gets
 * an empty or partial list, a null item, or an unchanged table. String values placed into SQL text
 * have each single quote doubled so that they stay inside the quoted literal.
 */
package com.huawei.camera2.ui.element.armaterialdownloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  DbManager
 */
public class DbManager {

    /**
     * These table names are shared with DbHelper, which creates the tables. deleteDbMaterial,
     * insertDbMaterial and getDbMaterialByValue take one of these names as their tableName
     * argument.
     */
    public static final String TABLE_MATERIAL_STICKER_DOWNLOAD = "material_sticker_download";
    public static final String TABLE_MATERIAL_BG_DOWNLOAD = "material_bg_download";
    public static final String TABLE_MATERIAL_FAVORITE = "material_favorite";
    public static final String TABLE_MATERIAL_PRESET_DELETE = "material_preset_delete";
    public static final String TABLE_MATERIAL_LOCK = "material_lock";
    public static final String TABLE_MATERIAL_OBJECT_DOWNLOAD = "material_object_download";
    public static final String TABLE_MATERIAL_STAR_DOWNLOAD = "material_star_download";
    public static final String TABLE_MATERIAL_CARTOON_DOWNLOAD = "material_cartoon_download";

    /**
     * Set on the first getInstance call and cleared again in finalize.
     */
    private static DbManager instance = null;

    DbHelper helper;
    /**
     * This single connection is opened in the constructor and serves every query and write. After
     * close(), later calls on this object throw inside their try blocks and are only logged.
     */
    private SQLiteDatabase db;

    public static final String TAG = "DbManager";

    /**
     * Synchronized, so threads that race on first use still build only one DbManager. The helper
     * gets the application context, not the caller's own context.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            Log.begin(TAG, "new DbManager");
            instance = new DbManager(context.getApplicationContext());
            Log.end(TAG, "new DbManager");
        }
        return instance;
    }

    public DbManager(Context context) {
        helper = new DbHelper(context);
        // The first open creates or upgrades the schema through DbHelper, so construction may do
        // disk work and throws if the database cannot be opened.
        db = helper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * This acts on the static instance rather than on this object and then clears it, so the next
     * getInstance call opens a new connection.
     */
    @Override
    public void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        super.finalize();
    }

    /**
     * Collects column 0 of each row as a string. If the query fails, the method returns the rows
     * read up to that point, possibly none; it never returns null.
     */
    private List<String> queryColletion(String sql) {
        List<String> colletionValue = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                colletionValue.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "get colletion" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return colletionValue;
    }

    /**
     * Maps each row by position: 0 mValue, 1 mIconUrl, 2 mPkgUrl, 3 to 5 the music, deletable and
     * local flags, 6 type, 7 fingerPrint. The same provider and mode strings go to every item in
     * the list.
     */
    private List<MaterialItem> queryMaterialsList(String sql, String provider, String photoMode, String videoMode) {
        List<MaterialItem> items = new ArrayList<MaterialItem>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MaterialItem item = new MaterialItem(provider, photoMode, videoMode);
                item.setValue(cursor.getString(0));
                item.setIconUrl(cursor.getString(1));
                item.setPkgUrl(cursor.getString(2));
                //sqlite 没有boolean ，查询出来 1为真 0为假
                item.setMusic(cursor.getInt(3) > 0);
                item.setDeletable(cursor.getInt(4) > 0);
                item.setLocal(cursor.getInt(5) > 0);
                item.setType(cursor.getString(6));
                item.setFingerPrint(cursor.getString(7));
                items.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "get material list" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Skips values that ArMaterialUtil.isNull reports as null. Failures are logged, not thrown.
     */
    private void insertMaterial(String value, String tabName) {
        // A value rejected here never reaches the database, so the method writes nothing and
        // reports nothing to the caller.
        if (ArMaterialUtil.isNull(value)) {
            Log.w(TAG, "value is null.");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mValue", value);
            DataBaseUtil.insert(db, tabName, values);
        } catch (Exception e) {
            Log.e(TAG, "insert material failed " + e.getMessage());
        }
    }

    /**
     * Runs a complete statement built by the caller; if it fails, the error is only logged.
     */
    private void deleteMaterialByValue(String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "delete material failed " + e.getMessage());
        }
    }

    private void updateMaterialByValue(String value, boolean isLocal, boolean isDeletable, String tabName) {
        try {
            // Example: the value it's gives mValue='it''s'. String.valueOf turns a null value into
            // the text null, so the clause then matches only a row whose mValue is that text.
            String where = "mValue='" + String.valueOf(value).replace("'", "''") + "'";
            ContentValues contentValues = new ContentValues();
            // The booleans are stored as 1 or 0, which matches the > 0 test used when rows are
            // read back.
            contentValues.put("isLocal", isLocal ? 1 : 0);
            contentValues.put("mIsDeletable", isDeletable ? 1 : 0);
            update(tabName, contentValues, where);
        } catch (Exception e) {
            Log.e(TAG, "update material local by value" + e.getMessage());
        }

    }

    /**
     * 获取收藏列表，按收藏时间降序排序
     * @return mFavoriteColletion
     */
    public List<String> getFavoriteColletion() {
        Log.i(TAG, "getFavoriteColletion");
        // putInTime defaults to the insert time, so DESC puts the newest favorite first. SELECT *
        // works here because mValue is column 0.
        String sql = "SELECT * FROM " + TABLE_MATERIAL_FAVORITE + " ORDER BY putInTime DESC";
        return queryColletion(sql);
    }

    /**
     * getPresetDeleteColletion
     * @return list
     */
    public List<String> getPresetDeleteColletion() {
        Log.i(TAG, "getPresetDeleteColletion");
        // This table has only mValue, so column 0 is the whole row.
        String sql = "SELECT * FROM " + TABLE_MATERIAL_PRESET_DELETE;
        return queryColletion(sql);
    }

    /**
     * getMaterialLockColletion
     * @return list
     */
    public List<String> getMaterialLockColletion() {
        Log.i(TAG, "getMaterialLockColletion");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_LOCK;
        return queryColletion(sql);
    }

    /**
     * getMaterialStickerList
     * @return list
     */
    public List<MaterialItem> getMaterialStickerList() {
        Log.i(TAG, "getMaterialStickerList");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_STICKER_DOWNLOAD;
        // The sticker and background lists share this provider string. The two mode class names
        // are attached to every returned item.
        return queryMaterialsList(sql,
            "cospaly_sdkprovider",
            "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
            "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
    }

    /**
     * getMaterialBGList
     * @return list
     */
    public List<MaterialItem> getMaterialBGList() {
        Log.i(TAG, "getMaterialBGList");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_BG_DOWNLOAD;
        return queryMaterialsList(sql,
            "cospaly_sdkprovider",
            "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
            "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
    }

    /**
     * getMaterialObjectList
     * @return list
     */
    public List<MaterialItem> getMaterialObjectList() {
        Log.w(TAG, "getMaterialObjectList");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_OBJECT_DOWNLOAD;
        // The object, star and cartoon lists use object_sdkprovider and differ only in their table
        // and mode names.
        return queryMaterialsList(sql,
            "object_sdkprovider",
            "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
            "com.huawei.camera2.mode.ar.AR3DObjectVideoMode");

    }

    /**
     * getMaterialStarList
     * @return list
     */
    public List<MaterialItem> getMaterialStarList() {
        Log.w(TAG, "getMaterialStarList");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_STAR_DOWNLOAD;
        return queryMaterialsList(sql,
            "object_sdkprovider",
            "com.huawei.camera2.mode.ar.ARStarPhotoMode",
            "com.huawei.camera2.mode.ar.ARStarVideoMode");
    }

    /**
     * getMaterialCartoonList
     * @return list
     */
    public List<MaterialItem> getMaterialCartoonList() {
        Log.w(TAG, "getMaterialCartoonList");
        String sql = "SELECT * FROM " + TABLE_MATERIAL_CARTOON_DOWNLOAD;
        return queryMaterialsList(sql,
            "object_sdkprovider",
            "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
            "com.huawei.camera2.mode.ar.ARCartoonVideoMode");
    }

    /**
     * updateObjectMaterialByValue
     * @param value value
     * @param isLocal  isLocal
     * @param isDeletable isDeletable
     */
    public void updateObjectMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.i(TAG, "updateObjectMaterialByValue");
        // Only isLocal and mIsDeletable change; the other columns keep what was inserted. If no
        // row has this value, the table is left unchanged.
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_OBJECT_DOWNLOAD);
    }

    /**
     * updateCartoonMaterialByValue
     * @param value value
     * @param isLocal  isLocal
     * @param isDeletable isDeletable
     */
    public void updateCartoonMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.i(TAG, "updateCartoonMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_CARTOON_DOWNLOAD);
    }

    /**
     * updateStarMaterialByValue
     * @param value value
     * @param isLocal  isLocal
     * @param isDeletable isDeletable
     */
    public void updateStarMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.i(TAG, "updateStarMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_STAR_DOWNLOAD);
    }

    /**
     * updateBGMaterialLocalByValue
     * @param value value
     * @param isLocal  isLocal
     * @param isDeletable isDeletable
     */
    public void updateBGMaterialLocalByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.i(TAG, "updateBGMaterialLocalByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_BG_DOWNLOAD);
    }

    /**
     * updateStickerMaterialByValue
     * @param value value
     * @param isLocal  isLocal
     * @param isDeletable isDeletable
     */
    public void updateStickerMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.i(TAG, "updateStickerMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_STICKER_DOWNLOAD);
    }

    /**
     * insertMaterialFavorite
     * @param value value
     */
    public void insertMaterialFavorite(String value) {
        Log.i(TAG, "insertMaterialFavorite");
        // Only mValue is written; putInTime takes its column default.
        insertMaterial(value, TABLE_MATERIAL_FAVORITE);
    }

    /**
     * insertPresetDeleteMaterial
     * @param value value
     */
    public void insertPresetDeleteMaterial(String value) {
        Log.i(TAG, "insertPresetDeleteMaterial");
        insertMaterial(value, TABLE_MATERIAL_PRESET_DELETE);
    }

    /**
     * insertLockMaterial
     */
    public void insertLockMaterial(List<String> lockMaterials) {
        // Unlike insertMaterial, these values are not checked with ArMaterialUtil.isNull.
        if(ArMaterialUtil.isListEmpty(lockMaterials)) {
            Log.w(TAG, "lockMaterials is empty.");
            return;
        }
        try {
            // There is one insert per value, in list order, with no enclosing transaction. If an
            // insert throws, the loop stops: earlier values stay stored and later ones are not
            // written.
            for (String value: lockMaterials) {
                ContentValues values = new ContentValues();
                values.put("mValue", value);
                DataBaseUtil.insert(db, TABLE_MATERIAL_LOCK, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "insert lock material failed " + e.getMessage());
        }
    }

    /**
     * 根据material value删除收藏表中的素材
     * @param value value
     */
    public void deleteFavoriteMaterialByValue(String value) {
        Log.w(TAG, "deleteFavoriteMaterialByValue");
        // The value is quoted with single quotes doubled, as in updateMaterialByValue; the DELETE
        // removes at most one row because mValue is the primary key.
        String  sql = "DELETE FROM " + TABLE_MATERIAL_FAVORITE
                + " WHERE mValue = '" + String.valueOf(value).replace("'", "''") + "'";
        deleteMaterialByValue(sql);
    }

    /**
     * deletePresetDeleteMaterialByValue
     * @param value value
     */
    public void deletePresetDeleteMaterialByValue(String value) {
        Log.w(TAG, "deletePresetDeleteMaterialByValue");
        String  sql = "DELETE FROM " + TABLE_MATERIAL_PRESET_DELETE
                + " WHERE mValue = '" + String.valueOf(value).replace("'", "''") + "'";
        deleteMaterialByValue(sql);
    }

    /**
     * 删除表中素材
     * @param tableName tableName
     */
    public void deleteDbMaterial(String tableName) {
        Log.w(TAG, "deleteDbMaterial");
        // tableName goes into the SQL unchanged, and with no WHERE clause every row of that table
        // is removed. It is meant to take one of the table constants above.
        String  sql = "DELETE FROM " + tableName;
        deleteMaterialByValue(sql);
    }

    /**
     * insertDbMaterial
     * @param networkMaterialItems networkMaterialItems
     * @param tableName tableName
     */
    public void insertDbMaterial(List<MaterialItem> networkMaterialItems, String tableName) {
        // A null or empty list returns early, so the table is not touched.
        if (networkMaterialItems == null || networkMaterialItems.size() == 0) {
            Log.w(TAG, "networkMaterialItems is null,insertDbMaterial fail.");
            return;
        }
        try {
            for (MaterialItem item:networkMaterialItems) {
                ContentValues values = new ContentValues();
                // The columns are written by name, so their order here does not matter; on read,
                // the order in DbHelper decides the indexes. Flags are stored as 1 or 0.
                values.put("mValue", item.getValue());
                values.put("mIconUrl", item.getmIconUrl());
                values.put("mPkgUrl", item.getPkgUrl());
                values.put("mHasMusic", item.hasMusic() ? 1 : 0);
                values.put("mIsDeletable", item.isDeletable() ? 1 : 0);
                values.put("isLocal", item.isLocal() ? 1 : 0);
                values.put("type", item.getType());
                values.put("fingerPrint", item.getFingerPrint());
                // Each item is a separate insert with no transaction around the loop. If an insert
                // throws, the loop ends: items already written stay, and the rest are skipped.
                DataBaseUtil.insert(db, tableName, values);
            }

        } catch (Exception e) {
            Log.e(TAG,"insert material sticker" + e.getMessage());
        }
    }

    /**
     * getDbMaterialByValue
     * @param value value
     * @param tableName  tableName
     * @return MaterialItem
     */
    public MaterialItem getDbMaterialByValue(String value, String tableName) {
        MaterialItem item = null;
        StringBuffer sqlSb = new StringBuffer();
        sqlSb.append("SELECT * FROM ").append(tableName).append(" where mValue='")
            .append(String.valueOf(value).replace("'", "''")).append("'");
        Cursor cursor = null;

        String photoMode;
        String videoMode;
        // Example: TABLE_MATERIAL_STAR_DOWNLOAD selects the ARStar photo and video modes. An
        // unknown name falls back to the cosplay modes and logs an error, but the query still runs
        // against that name.
        switch (tableName) {
            case DbManager.TABLE_MATERIAL_STICKER_DOWNLOAD:
                photoMode = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
                videoMode = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                break;
            case DbManager.TABLE_MATERIAL_BG_DOWNLOAD:
                photoMode = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
                videoMode = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";
                break;
            case DbManager.TABLE_MATERIAL_OBJECT_DOWNLOAD:
                photoMode = "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode";
                videoMode = "com.huawei.camera2.mode.ar.AR3DObjectVideoMode";
                break;
            case DbManager.TABLE_MATERIAL_STAR_DOWNLOAD:
                photoMode = "com.huawei.camera2.mode.ar.ARStarPhotoMode";
                videoMode = "com.huawei.camera2.mode.ar.ARStarVideoMode";
                break;
            case DbManager.TABLE_MATERIAL_CARTOON_DOWNLOAD:
                photoMode = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
                videoMode = "com.huawei.camera2.mode.ar.ARCartoonVideoMode";
                break;
            default:
                photoMode = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
                videoMode = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                Log.e(TAG, "tableName: " + tableName + "is error! use Cosplay mode!");
                break;
        }
        try {
            cursor = db.rawQuery(sqlSb.toString(), null);
            // mValue is the primary key, so at most one row matches, and the loop keeps the last
            // row read. item stays null when nothing matches or the query fails.
            while (cursor.moveToNext()) {
                // Sticker and background tables use cospaly_sdkprovider, as in the list getters;
                // other tables use object_sdkprovider.
                item = new MaterialItem((TABLE_MATERIAL_STICKER_DOWNLOAD.equals(tableName)
                    || TABLE_MATERIAL_BG_DOWNLOAD.equals(tableName))
                    ? "cospaly_sdkprovider" : "object_sdkprovider", photoMode, videoMode);
                item.setValue(cursor.getString(0));
                item.setIconUrl(cursor.getString(1));
                item.setPkgUrl(cursor.getString(2));
                //sqlite 没有boolean ，查询出来 1为真 0为假
                item.setMusic(cursor.getInt(3) > 0);
                item.setDeletable(cursor.getInt(4) > 0);
                item.setLocal(cursor.getInt(5) > 0);
                item.setType(cursor.getString(6));
                item.setFingerPrint(cursor.getString(7));
            }
        } catch (Exception e) {
            Log.e(TAG, "get bg material by value" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Builds the SET list from every entry: strings are quoted with their quotes doubled, and
     * other values are written as text. For example, {isLocal=1, mIsDeletable=0} gives UPDATE t
     * SET isLocal=1,mIsDeletable=0 WHERE ..., with the entries in the map's iteration order.
     */
    private void update(String tableName, ContentValues values, String where) {
        StringBuffer sql = new StringBuffer();
        StringBuffer column = new StringBuffer();
        Set<Map.Entry<String, Object>> set = values.valueSet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object v = entry.getValue();
            if (v instanceof String) {
                column.append(",").append(entry.getKey()).append("='")
                    .append(((String) v).replace("'", "''")).append("'");
            } else {
                column.append(",").append(entry.getKey()).append("=").append(v);
            }
        }
        // substring(1) drops the leading comma. With no entries, no statement runs. SQL errors are
        // not caught here; they reach the caller's try block.
        if (column.length() > 0) {
            sql.append("UPDATE ").append(tableName).append(" SET ")
                .append(column.substring(1)).append(" WHERE ").append(where);
            db.execSQL(sql.toString());
        }
    }
}
