/*
 * Keeps one shared, writable SQLite database of camera material records: downloadable items per
 * category, favorites, preset deletions and locks. Reads run raw SQL and walk a cursor, mapping
 * columns by position into MaterialItem, SceneContentInfoBean or ServerContentInfoBean objects;
 * failures are logged, not thrown, and the cursor is closed in every case. Writes go through
 * DataBaseUtil.insert or through hand-built DELETE and UPDATE statements in which string values
 * have their single quotes doubled. Cosplay and qmoji server lists are merged with stored rows by
 * content id. The merge step prefers a stored row and deletes it from the table, so the rows left
 * behind are the ones the server list lacks. The update step then clears the table and writes the
 * merged list back, so those leftovers must be read between the two steps.
 */
package com.huawei.camera2.processer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.OperationCanceledException;

import androidx.annotation.NonNull;

import com.huawei.camera2.arvector.bean.SceneContentInfoBean;
import com.huawei.camera2.arvector.bean.ServerContentInfoBean;
import com.huawei.camera2.arvector.response.GetCosplayContentListResponse;
import com.huawei.camera2.arvector.response.GetQmojiContentListResponse;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Instance methods all work on the single db handle opened in the constructor. Reads log failures
 * and return whatever they built so far, and writes are skipped without notice once the handle is
 * closed.
 */
public class DbManager {
    /**
     * The download tables hold one row per material of a category and are read by the list and
     * lookup methods. The favorite, preset-delete and lock tables are read by queryColletion,
     * which takes the first column of each row.
     */
    public static final String TABLE_MATERIAL_COSPLAY_DOWNLOAD ="material_cosplay_download";
    public static final String TABLE_MATERIAL_STAR_DOWNLOAD ="material_star_download";
    public static final String TABLE_MATERIAL_BG_DOWNLOAD ="material_bg_download";
    public static final String TABLE_MATERIAL_QMOJI_DOWNLOAD ="material_qmoji_download";
    public static final String TABLE_MATERIAL_STICKER_DOWNLOAD ="material_sticker_download";
    public static final String TABLE_MATERIAL_CARTOON_DOWNLOAD ="material_cartoon_download";

    public static final String TABLE_MATERIAL_FAVORITE ="material_favorite";
    public static final String TABLE_MATERIAL_OBJECT_DOWNLOAD ="material_object_download";
    public static final String TABLE_MATERIAL_PRESET_DELETE ="material_preset_delete";

    public static final String TABLE_MATERIAL_LOCK ="material_lock";

    private static final String TAG = "DbManager";

    /**
     * Shared manager handed out by getInstance and reset by close; being static, it lasts until
     * close clears it.
     */
    private static DbManager instance = null;

    /**
     * Owns the database file; the constructor asks it once for the writable database and keeps
     * that handle in db.
     */
    DbHelper helper;


    /**
     * Handle used by every query, insert, update and delete. After close it stays closed, and the
     * write paths then skip their statements through their isOpen checks.
     */
    private SQLiteDatabase db = null;

    public DbManager(Context context) {
        super();
        helper = new DbHelper(context);
        // The database is opened here, once, so later calls on this manager reuse the same handle.
        db = helper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads racing on the first call create only one manager. With a
     * null context and no existing instance it returns null, so callers that may pass null must
     * check the result.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null && context != null) {
            Log log = Log.begin(TAG, "new DbManager");
            // The long-lived singleton stores the application context rather than the passed one,
            // so it does not hold on to a shorter-lived context such as an activity.
            instance = new DbManager(context.getApplicationContext());
            log.end();
        }

        return instance;
    }

    /**
     * Runs a query expected to match at most one material and maps it into a MaterialItem stamped
     * with the given provider and mode names. Each row overwrites item, so with several matches
     * the last row wins. With no rows, or a failure before the first row is read, it returns null.
     */
    private MaterialItem getMaterialItemBySql(String sql, String sdkProvider, String photoModeName,
            String videoModeName) {
        MaterialItem item = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                item = new MaterialItem(sdkProvider, photoModeName, videoModeName);
                // Columns are read by position, so the table's first eight columns must be, in
                // order: value, icon URL, package URL, music flag, deletable flag, local flag,
                // type and fingerprint. Integer flags count as true when above zero.
                item.setValue(cursor.getString(0));
                item.setIconUrl(cursor.getString(1));
                item.setPkgUrl(cursor.getString(2));
                item.setMusic(cursor.getInt(3) > 0);
                item.setDeletable(cursor.getInt(4) > 0);
                item.setLocal(cursor.getInt(5) > 0);
                item.setType((cursor.getString(6)));
                item.setFingerPrint(cursor.getString(7));
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "getMaterialItem OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "getMaterialItem SQLException " + CameraUtil.getExceptionMessage(ex));
        } catch (IllegalStateException ex) {
            Log.error(TAG, "getMaterialItem IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } catch (Exception ex) {
            Log.error(TAG, CameraUtil.getExceptionMessage(ex));
        } finally {
            // Closing in finally releases the cursor on the normal path and on every caught error
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Runs a complete DELETE statement built by the caller. A closed database means nothing is
     * deleted, and SQL errors are only logged, so callers cannot tell whether rows went away.
     */
    private void deleteMaterialByValue(String sql) {
        try {
            if (db.isOpen()) {
                db.execSQL(sql);
            }
        } catch (SQLException ex) {
            Log.error(TAG, new StringBuilder("delete material failed ").append(CameraUtil.getExceptionMessage(ex)).toString());
        }
    }

    /**
     * Adds a row holding only mValue to a single-value table such as favorites or preset
     * deletions; no other column is set here.
     */
    private void insertMaterial(String value, String tableName) {
        // A value that ArMaterialUtil.isNull rejects writes nothing and only logs a warning.
        if (ArMaterialUtil.isNull(value)) {
            Log.warn(TAG, "value is null.");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mValue", value);
        if (db.isOpen()) {
            DataBaseUtil.insert(db, tableName, values);
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value) {
        // For example it's becomes it''s, so the literal 'it''s' reads back as it's. Null stays
        // null, and appending null to a StringBuilder later yields the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds and runs UPDATE table SET … WHERE clause by hand from the ContentValues. The clause
     * must already be a valid SQL condition with its values escaped, because it is appended as
     * given.
     */
    private void update(String table, ContentValues values, String clause) {
        StringBuffer sql = new StringBuffer(16);
        StringBuffer sets = new StringBuffer(16);
        String colKey;
        Object colValue;

        // Each pair is appended with a leading comma, in whatever order valueSet yields the pairs.
        // For isLocal=1 and mIsDeletable=0, sets becomes ,isLocal=1,mIsDeletable=0, and
        // substring(1) later drops the first comma.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            colKey = entry.getKey();
            colValue = entry.getValue();

            // String values are quoted with single quotes doubled, so path's is written as
            // 'path''s'.
            if (colValue instanceof String) {
                sets.append(",").append(colKey).append("=").append("'").append(((String) colValue).replace("'", "''")).append("'");
            } else {
                // Numbers are written as their text. A null value is appended as null, which SQL
                // reads as NULL, so passing a null localPath clears that column.
                sets.append(",").append(colKey).append("=").append(colValue);
            }
        }

        // With empty ContentValues no statement is built or run.
        if (sets.length() > 0) {
            sql.append("UPDATE ").append(table)
                    .append(" SET ")
                    .append(sets.substring(1))
                    .append(" WHERE ").append(clause);
            try {
                if (db.isOpen()) {
                    db.execSQL(sql.toString());
                }

            } catch (SQLException ex) {
                Log.error(TAG, new StringBuilder("update failed ").append(CameraUtil.getExceptionMessage(ex)).toString());
            }
        }
    }

    /**
     * insert server materials into the given table.
     *
     * @param networkMaterialItems NetWorkMaterialItems
     * @param tableName            TableName
     */
    public void insertDbMaterial(List<MaterialItem> networkMaterialItems, String tableName) {
        // A null or empty list only logs a warning. Each item is inserted separately, and the
        // method does not look for an existing row with the same value first.
        if (networkMaterialItems != null && networkMaterialItems.size() != 0) {
            String colKey;

            for (MaterialItem item : networkMaterialItems) {
                ContentValues values = new ContentValues();
                colKey = "mValue";
                values.put(colKey, item.getValue()); //制作sql 保存键值对 开始
                colKey = "mIconUrl";
                values.put(colKey, item.getmIconUrl());
                colKey = "mPkgUrl";
                values.put(colKey, item.getPkgUrl());
                colKey = "mHasMusic";
                // Booleans are stored as 1 or 0, matching the greater-than-zero test the readers
                // apply to these columns.
                values.put(colKey, item.hasMusic() ? 1 : 0);
                colKey = "mIsDeletable";
                values.put(colKey, item.isDeletable() ? 1 : 0);
                colKey = "isLocal";
                values.put(colKey, item.isLocal() ? 1 : 0);
                colKey = "type";
                values.put(colKey, item.getType());
                colKey = "fingerPrint";
                values.put(colKey, item.getFingerPrint());
                // When the database has been closed, the item is skipped without a log entry.
                if (db.isOpen()) {
                    DataBaseUtil.insert(db, tableName, values);
                }
            }
        } else {
            Log.warn(TAG, "networkMaterialItems is null,insertDbMaterial fail.");
        }
    }

    /**
     * Maps every row of a SELECT * over a download table into a MaterialItem, using the same
     * positional column layout as getMaterialItemBySql. Each item is stamped with the caller's
     * provider and mode names. The list is never null: no rows gives an empty list, and a caught
     * failure part-way returns the items read so far.
     */
    private List<MaterialItem> queryMaterialsList(String sql, String sdkProvider, String photoModeName, String videoModeName) {
        MaterialItem item;
        List<MaterialItem> itemList = new ArrayList<>(10);
        Cursor cursor = null;
        try {
            // A null cursor is treated the same as a query with no rows.
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new MaterialItem(sdkProvider, photoModeName, videoModeName);
                    item.setValue(cursor.getString(0));
                    item.setIconUrl(cursor.getString(1));
                    item.setPkgUrl(cursor.getString(2));
                    item.setMusic(cursor.getInt(3) > 0);
                    item.setDeletable(cursor.getInt(4) > 0);
                    item.setLocal(cursor.getInt(5) > 0);
                    item.setType(cursor.getString(6));
                    item.setFingerPrint(cursor.getString(7));
                    itemList.add(item);
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "getList OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "getList SQLException " + CameraUtil.getExceptionMessage(ex));
        } catch (IllegalStateException ex) {
            Log.error(TAG, "getList IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Reads the eight columns selected by getMaterialCosplayList, by position and in that exact
     * order, into MaterialItems. It then sets the cosplay photo and video modes, type and provider
     * as fixed values, since none of these is part of the query.
     */
    private List<MaterialItem> queryCosplayMaterialsList(String sql) {
        MaterialItem item;
        List<MaterialItem> itemList = new ArrayList<>(10);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new MaterialItem();
                    item.setContentId(cursor.getString(0));
                    item.setLocalPath(cursor.getString(1));
                    item.setValue(cursor.getString(2));
                    item.setIconUrl(cursor.getString(3));
                    item.setLocal(cursor.getInt(4) > 0);
                    item.setDeletable(cursor.getInt(5) > 0);
                    // The scene tag carries the music flag as text. hasMusic sets it and noMusic
                    // clears it; any other value, null included, leaves the flag as the
                    // MaterialItem constructor left it and logs a debug line.
                    String sceneTag = cursor.getString(6);
                    if ("hasMusic".equals(sceneTag)) {
                        item.setMusic(true);
                    } else if ("noMusic".equals(sceneTag)) {
                        item.setMusic(false);
                    } else {
                        Log.debug(TAG, "sceneTag is wrong");
                    }
                    item.setVectorExist(cursor.getInt(7) > 0);
                    item.setPhotoModeName("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
                    item.setVideoModeName("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
                    item.setType("cosplay");
                    item.setSdkProvider("cospaly_sdkprovider");
                    Log.debug(TAG, "queryCosplayMaterialsList item:" + item);
                    itemList.add(item);
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "getList OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "getList SQLException.");
        } catch (IllegalStateException ex) {
            Log.error(TAG, "getList IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Counterpart for qmoji rows, reading the eight columns selected by getMaterialQmojiList by
     * position. The homePageFile column becomes the package URL. Music is set to false because no
     * music column is queried.
     */
    private List<MaterialItem> queryAnimojiMaterialsList(String sql) {
        MaterialItem item;
        List<MaterialItem> itemList = new ArrayList<>(10);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new MaterialItem();
                    item.setContentId(cursor.getString(0));
                    item.setLocalPath(cursor.getString(1));
                    item.setValue(cursor.getString(2));
                    item.setIconUrl(cursor.getString(3));
                    item.setPkgUrl(cursor.getString(4));
                    item.setLocal(cursor.getInt(5) > 0);
                    item.setDeletable(cursor.getInt(6) > 0);
                    item.setVectorExist(cursor.getInt(7) > 0);
                    item.setMusic(false);
                    item.setPhotoModeName("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
                    item.setVideoModeName("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
                    item.setType("qmoji");
                    item.setSdkProvider("animoji_sdkprovider");
                    Log.debug(TAG, "queryAnimojiMaterialsList item:" + item);
                    itemList.add(item);
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "getList OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "getList SQLException.");
        } catch (IllegalStateException ex) {
            Log.error(TAG, "getList IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Maps SELECT * rows of the cosplay table into a SceneContentInfoBean, reading eight columns
     * by position. As in getMaterialItemBySql, the last row wins and no match returns null. Its
     * only caller is queryCosplayById.
     */
    private SceneContentInfoBean queryCosplay(String sql, String[] args) {
        SceneContentInfoBean sceneContentInfoBean = null;
        Cursor cursor = null;
        Log.debug(TAG, "queryCosplay ");
        try {
            // Here the id is bound through the args array rather than spliced into the SQL, so
            // contentId needs no quote escaping.
            cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sceneContentInfoBean = new SceneContentInfoBean();
                    // The thumbnail extension must exist before the thumbnail file is set through
                    // getThumbExtension below.
                    sceneContentInfoBean.conctuctThumbExtension();
                    sceneContentInfoBean.setSceneContentId(cursor.getString(0));
                    sceneContentInfoBean.setName(cursor.getString(1));
                    sceneContentInfoBean.setLocalpath(cursor.getString(2));
                    sceneContentInfoBean.setSceneTag(cursor.getString(3));
                    sceneContentInfoBean.getThumbExtension().setThumbnailFile(cursor.getString(4));
                    sceneContentInfoBean.setLocal(cursor.getInt(5) > 0);
                    sceneContentInfoBean.setDeletable(cursor.getInt(6) > 0);
                    sceneContentInfoBean.setVectorExist(cursor.getInt(7) > 0);
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "cosplay SceneContentInfoBean OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "cosplay SceneContentInfoBean SQLException " + CameraUtil.getExceptionMessage(ex));
        } catch (IllegalStateException ex) {
            Log.error(TAG, "cosplay SceneContentInfoBean IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sceneContentInfoBean;
    }

    /**
     * Finds the stored cosplay row whose contentId equals the given id, or returns null when there
     * is none.
     */
    private SceneContentInfoBean queryCosplayById(String contentId) {
        Log.debug(TAG, "queryCosplayById ");
        StringBuffer sql = new StringBuffer(16).append("SELECT * FROM ").
                append(DbManager.TABLE_MATERIAL_COSPLAY_DOWNLOAD).
                append(" where ").append("contentId").
                append("=?");
        return queryCosplay(sql.toString(), new String[]{contentId});
    }

    /**
     * Maps a SELECT * row of the qmoji table into a ServerContentInfoBean across eighteen
     * positional columns, from the content id through the three flags. The last row wins, and no
     * match gives null.
     */
    private ServerContentInfoBean queryAnimoji(String sql, String[] args) {
        ServerContentInfoBean serverContentInfoBean = null;
        Cursor cursor = null;
        Log.debug(TAG, "queryAnimoji ");
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    serverContentInfoBean = new ServerContentInfoBean();
                    // Both extensions are created first because the thumbnail fields below are
                    // stored on them rather than on the bean.
                    serverContentInfoBean.conctuctAppExtension();
                    serverContentInfoBean.conctuctQmojiExtension();
                    serverContentInfoBean.setContentId(cursor.getString(0));
                    serverContentInfoBean.setName(cursor.getString(1));
                    serverContentInfoBean.setContentDesc(cursor.getString(2));
                    serverContentInfoBean.setPreviewFilepath(cursor.getString(3));
                    serverContentInfoBean.setContentType(cursor.getInt(4));
                    serverContentInfoBean.setAuthorName(cursor.getString(5));
                    serverContentInfoBean.setLocalpath(cursor.getString(6));
                    serverContentInfoBean.setZipFileSize(cursor.getLong(7));
                    serverContentInfoBean.setCreateTime(cursor.getLong(8));
                    serverContentInfoBean.setUpdateTime(cursor.getLong(9));
                    // The qmoji thumbnail goes to the qmoji extension. The home page file and the
                    // large, middle and small thumbnails go to the app extension.
                    serverContentInfoBean.getQmojiExtension().setThumbnailFile(cursor.getString(10));
                    serverContentInfoBean.getAppExtension().setHomePageFile(cursor.getString(11));
                    serverContentInfoBean.getAppExtension().setThumbnailLarge(cursor.getString(12));
                    serverContentInfoBean.getAppExtension().setThumbnailMiddle(cursor.getString(13));
                    serverContentInfoBean.getAppExtension().setThumbnailSmall(cursor.getString(14));
                    serverContentInfoBean.setLocal(cursor.getInt(15) > 0);
                    serverContentInfoBean.setDeletable(cursor.getInt(16) > 0);
                    serverContentInfoBean.setVectorExist(cursor.getInt(17) > 0);
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "ServerContentInfoBean OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "ServerContentInfoBean SQLException " + CameraUtil.getExceptionMessage(ex));
        } catch (IllegalStateException ex) {
            Log.error(TAG, "ServerContentInfoBean IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverContentInfoBean;
    }

    /**
     * Finds the stored qmoji row whose contentId equals the given id, binding the id as a query
     * argument; returns null when there is no such row.
     */
    private ServerContentInfoBean queryAnimojiById(String contentId) {
        Log.debug(TAG, "queryAnimojiById ");
        StringBuffer sql = new StringBuffer(16).append("SELECT * FROM ").
                append(DbManager.TABLE_MATERIAL_QMOJI_DOWNLOAD).
                append(" where ").append("contentId")
                .append("=?");
        return queryAnimoji(sql.toString(), new String[]{contentId});
    }

    /**
     * Collects the first column of every row as a string. The result is an empty list, not null,
     * when nothing matches, and it holds the values read so far if a caught failure interrupts the
     * loop.
     */
    private List<String> queryColletion(String sql) {
        List<String> materialValues = new ArrayList<>(10);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    materialValues.add(cursor.getString(0));
                }
            }
        } catch (OperationCanceledException ex) {
            Log.error(TAG, "queryColletion OperationCanceledException " + CameraUtil.getExceptionMessage(ex));
        } catch (SQLException ex) {
            Log.error(TAG, "queryColletion SQLException " + CameraUtil.getExceptionMessage(ex));
        } catch (IllegalStateException ex) {
            Log.error(TAG, "queryColletion IllegalStateException " + CameraUtil.getExceptionMessage(ex));
        } catch (Exception ex) {
            Log.error(TAG, CameraUtil.getExceptionMessage(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return materialValues;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void close() {
        if (db != null) {
            db.close();
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * delete the data of server.
     *
     * @param tableName TableName
     */
    public void deleteDbMaterial(String tableName) {
        Log.debug(TAG, "deleteDbMaterial");
        // With no WHERE clause, every row of tableName is removed. tableName is placed into the
        // SQL unescaped, so it must be a real table name such as one of the constants above.
        String sql = new StringBuilder("DELETE FROM ").append(tableName).toString();
        deleteMaterialByValue(sql);
    }

    /**
     * delete material not download.
     *
     * @param tableName TableName
     */
    public void deleteUndownloadedMaterial(String tableName) {
        Log.debug(TAG, "deleteMaterialNotDownload tableName :" + tableName);
        // Removes only rows whose isLocal flag is 0, so rows marked local through the update
        // methods stay.
        String sql = new StringBuilder("DELETE FROM ").append(tableName).append(" where isLocal=").append(0).toString();
        deleteMaterialByValue(sql);
    }

    /**
     * delete download material by content id.
     *
     * @param tableName TableName
     * @param contentId value
     */
    public void deleteVectorMaterialById(String tableName, String contentId) {
        Log.debug(TAG, "delete download material exist tableName :" + tableName);
        // For the id ab'c the statement ends in contentId='ab''c'. An id with no matching row
        // leaves the table unchanged.
        StringBuilder sb = new StringBuilder().append("DELETE FROM ").append(tableName).append(" where ").append("contentId")
                .append("='").append(escapeQuotes(contentId)).append("'");
        deleteMaterialByValue(sb.toString());
    }

    /**
     * add to favorite material
     *
     * @param value MaterialName
     */
    public void insertMaterialFavorite(String value) {
        Log.info(TAG, "insertMaterialFavorite");
        insertMaterial(value, TABLE_MATERIAL_FAVORITE);
    }

    /**
     * add to preset material
     *
     * @param value MaterialName
     */
    public void insertPresetDeleteMaterial(String value) {
        Log.info(TAG, "insertPresetDeleteMaterial");
        insertMaterial(value, TABLE_MATERIAL_PRESET_DELETE);
    }

    /**
     * delete favorite material
     *
     * @param value MaterialName
     */
    public void deleteFavoriteMaterialByValue(String value) {
        Log.debug(TAG, "deleteFavoriteMaterialByValue");
        // Only rows whose mValue equals value exactly are removed.
        String sql = new StringBuilder().append("DELETE FROM ").append(TABLE_MATERIAL_FAVORITE).append(" WHERE ").append("mValue").append(" = '")
                .append(escapeQuotes(value)).append("'").toString();
        deleteMaterialByValue(sql);
    }

    /**
     * delete preset delete material
     *
     * @param value MaterialName
     */
    public void deletePresetDeleteMaterialByValue(String value) {
        Log.debug(TAG, "deletePresetDeleteMaterialByValue");
        String sql = new StringBuilder().append("DELETE FROM ").append(TABLE_MATERIAL_PRESET_DELETE).append(" WHERE ").append("mValue").append(" = '")
                .append(escapeQuotes(value)).append("'").toString();
        deleteMaterialByValue(sql);
    }

    /**
     * update the local and deletable status of the material with the given value
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     * @param tableName    TableName
     */
    private void updateMaterialByValue(String value, boolean isLocal, boolean isDeletable, String tableName) {
        // This overload matches on the mValue column and sets mIsDeletable, the column layout
        // written by insertDbMaterial. The public table-first overload matches on name and sets
        // isDeletable instead, the layout written for the cosplay and qmoji tables.
        String clause = new StringBuilder().append("mValue").append("='").append(escapeQuotes(value)).append("'").toString();
        ContentValues values = new ContentValues();
        values.put("isLocal", isLocal ? 1 : 0);
        values.put("mIsDeletable", isDeletable ? 1 : 0);
        update(tableName, values, clause);
    }

    /**
     * update the cosplay material local path
     *
     * @param name      MaterialName
     * @param localPath MaterialLocalPath
     */
    public void updateCosplayMeterialLocalPath(String name, String localPath) {
        Log.info(TAG, new StringBuilder().append("updateCosplyMeterialLocalPath name :").append(name).toString());
        updateMeterialLocalPath(TABLE_MATERIAL_COSPLAY_DOWNLOAD, name, localPath);
    }

    /**
     * update qmoji material local path
     *
     * @param name      MaterialName
     * @param localPath MaterialLocalPath
     */
    public void updateQmojiMeterialLocalPath(String name, String localPath) {
        Log.info(TAG, new StringBuilder().append("updateQmojiMeterialLocalPath name :").append(name).toString());
        updateMeterialLocalPath(TABLE_MATERIAL_QMOJI_DOWNLOAD, name, localPath);
    }

    /**
     * update the localPath by the name with materialcolumn data
     *
     * @param tableName TableName
     * @param name      MaterialName
     * @param localPath MaterialLocalPath
     */
    public void updateMeterialLocalPath(String tableName, String name, String localPath) {
        Log.info(TAG, new StringBuilder().append("updateMeterialLocalPath name :").append(name).toString());
        // Rows are matched by the name column, so every row sharing that name gets the new path.
        String clause = new StringBuilder().append("name").append("='").append(escapeQuotes(name)).append("'").toString();
        ContentValues values = new ContentValues();
        // A null localPath reaches update as a null value and is written as SQL NULL.
        values.put("localPath", localPath);
        update(tableName, values, clause);
    }

    /**
     * update the local and deletable status of star material
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateStarMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateStarMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_STAR_DOWNLOAD);
    }

    /**
     * update the local and deletable status of background-card material
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateBgMaterialLocalByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateBgMaterialLocalByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_BG_DOWNLOAD);
    }

    /**
     * update the local and deletable status of cosplay materials by name
     *
     * @param value        MaterialName
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateCosplayMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.debug(TAG, new StringBuilder("updateCosplayMaterialByValue value :").append(value).append(" isLocal :").append(isLocal)
                .append(" isDeletable :").append(isDeletable).toString());
        // Calls the table-first overload, which is keyed on name. The star, background, sticker,
        // cartoon and object wrappers call the value-first overload, which is keyed on mValue.
        updateMaterialByValue(TABLE_MATERIAL_COSPLAY_DOWNLOAD, value, isLocal, isDeletable);
    }

    /**
     * update the local and deletable status of materials by name
     *
     * @param tableName    TableName
     * @param value        MaterialName
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateMaterialByValue(String tableName, String value, boolean isLocal, boolean isDeletable) {
        String clause = new StringBuilder().append("name").append("='").append(escapeQuotes(value)).append("'").toString();
        ContentValues values = new ContentValues();
        values.put("isLocal", isLocal ? 1 : 0);
        // Uses isDeletable, not mIsDeletable, matching the columns written by
        // updateCosplayVectorMaterial and updateQmojiVectorMaterial.
        values.put("isDeletable", isDeletable ? 1 : 0);
        update(tableName, values, clause);
    }

    /**
     * update the local and deletable status of qmoji materials by name
     *
     * @param value        MaterialName
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateQmojiMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.debug(TAG, new StringBuilder("updateQmojiMaterialByValue value :").append(value).append(" isLocal :").append(isLocal)
                .append(" isDeletable :").append(isDeletable).toString());
        updateMaterialByValue(TABLE_MATERIAL_QMOJI_DOWNLOAD, value, isLocal, isDeletable);
    }

    /**
     * update the local and deletable status of sticker materials
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateStickerMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateStickerMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_STICKER_DOWNLOAD);
    }

    /**
     * update the local and deletable status of cartoon materials
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateCartoonMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateCartoonMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_CARTOON_DOWNLOAD);
    }

    /**
     * update the local and deletable status of object materials
     *
     * @param value        MaterialValue
     * @param isLocal      whether the material is local
     * @param isDeletable  whether the material can be deleted
     */
    public void updateObjectMaterialByValue(String value, boolean isLocal, boolean isDeletable) {
        Log.info(TAG, "updateObjectMaterialByValue");
        updateMaterialByValue(value, isLocal, isDeletable, TABLE_MATERIAL_OBJECT_DOWNLOAD);
    }

    /**
     * read cosplay data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getMaterialCosplayList() {
        // queryCosplayMaterialsList reads this select list by position, so reordering one requires
        // reordering the other.
        return queryCosplayMaterialsList("select contentId,localPath,name,"
                + "thumbnailFile,isLocal,isDeletable,sceneTag,isVectorExist"
                + " from " + TABLE_MATERIAL_COSPLAY_DOWNLOAD);
    }

    /**
     * read qmoji data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getMaterialQmojiList() {
        // queryAnimojiMaterialsList reads this select list by position; here the fifth column is
        // homePageFile, not a scene tag.
        return queryAnimojiMaterialsList("select contentId,localPath,name,"
                + "thumbnailFile,homePageFile,isLocal,isDeletable,isVectorExist"
                + " from " + TABLE_MATERIAL_QMOJI_DOWNLOAD);
    }

    /**
     * read sticker data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getMaterialStickerList() {
        Log.info(TAG, "getMaterialStickerList");
        // Sticker rows get cospaly_sdkprovider and the cosplay photo and video mode names, the
        // same values getDbMaterialByValue gives sticker lookups.
        return queryMaterialsList("SELECT * FROM " + TABLE_MATERIAL_STICKER_DOWNLOAD, "cospaly_sdkprovider",
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
    }

    /**
     * read object data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getMaterialObjectList() {
        Log.debug(TAG, "getMaterialObjectList");
        // Object rows get object_sdkprovider with the AR object photo and video modes, matching
        // the object case in getDbMaterialByValue.
        return queryMaterialsList("SELECT * FROM " + TABLE_MATERIAL_OBJECT_DOWNLOAD, "object_sdkprovider",
                "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                "com.huawei.camera2.mode.ar.AR3DObjectVideoMode");
    }

    /**
     * read cartoon data from database
     *
     * @return cartoon database data list
     */
    public List<MaterialItem> getMaterialCartoonList() {
        Log.debug(TAG, "getMaterialCartoonList");
        // Cartoon rows share object_sdkprovider with object rows but get the cartoon mode names.
        return queryMaterialsList("SELECT * FROM " + TABLE_MATERIAL_CARTOON_DOWNLOAD, "object_sdkprovider",
                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                "com.huawei.camera2.mode.ar.ARCartoonVideoMode");
    }

    /**
     * read background data from database
     *
     * @return background database data list
     */
    public List<MaterialItem> getMaterialBgList() {
        Log.info(TAG, "getMaterialBgList");
        // Background rows get cospaly_sdkprovider with the background photo and video modes, as
        // getDbMaterialByValue does for this table.
        return queryMaterialsList("SELECT * FROM " + TABLE_MATERIAL_BG_DOWNLOAD, "cospaly_sdkprovider",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
    }

    /**
     * read favorite data from database
     *
     * @return local favorite database data list
     */
    public List<String> getFavoriteColletion() {
        Log.info(TAG, "getFavoriteColletion");
        // Sorted by descending putInTime, so the row with the largest putInTime comes first.
        return queryColletion("SELECT * FROM " + TABLE_MATERIAL_FAVORITE + " ORDER BY " + "putInTime" + " DESC");
    }

    /**
     * read preset delete data from database
     *
     * @return local preset delete database data list
     */
    public List<String> getPresetDeleteColletion() {
        Log.info(TAG, "getPresetDeleteColletion");
        // No ORDER BY is given, so values come back in whatever order SQLite returns the rows.
        return queryColletion("SELECT * FROM " + TABLE_MATERIAL_PRESET_DELETE);
    }

    /**
     * read locked material data from database
     *
     * @return local lock database data list
     */
    public List<String> getMaterialLockColletion() {
        Log.info(TAG, "getMaterialLockCollection");
        return queryColletion("SELECT * FROM " + TABLE_MATERIAL_LOCK);
    }

    /**
     * read material from database and compare to decide if this material in DB
     *
     * @param value     MaterialPath
     * @param tableName TableName
     * @return MaterialItem
     */
    public MaterialItem getDbMaterialByValue(@NonNull String value, @NonNull String tableName) {
        // Builds an mValue lookup with the value quote-escaped. tableName is appended unescaped,
        // and a null tableName would make the string switch below throw NullPointerException.
        StringBuffer sql = new StringBuffer(16).append("SELECT * FROM ").append(tableName).append(" where ").append("mValue").append("='")
                .append(escapeQuotes(value)).append("'");
        // The defaults are the cosplay photo and video modes with object_sdkprovider, and the
        // switch overrides them per table. For example, the background table yields
        // cospaly_sdkprovider with the background modes, and the object table keeps
        // object_sdkprovider with the AR object modes.
        String photoModeName ="com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
        String videoModeName ="com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
        String sdkProvider = "object_sdkprovider";
        switch (tableName) {
            case TABLE_MATERIAL_STICKER_DOWNLOAD:
                videoModeName = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                sdkProvider = "cospaly_sdkprovider";
                break;
            case TABLE_MATERIAL_BG_DOWNLOAD:
                sdkProvider = "cospaly_sdkprovider";
                photoModeName = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
                videoModeName = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";
                break;
            case TABLE_MATERIAL_OBJECT_DOWNLOAD:
                photoModeName = "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode";
                videoModeName = "com.huawei.camera2.mode.ar.AR3DObjectVideoMode";
                break;
            case TABLE_MATERIAL_CARTOON_DOWNLOAD:
                photoModeName = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
                videoModeName = "com.huawei.camera2.mode.ar.ARCartoonVideoMode";
                break;
            default:
                // Any other table, the cosplay and qmoji tables included, keeps the default mode
                // names and provider; the lookup still runs against that table.
                Log.error(TAG, "tableName: " + tableName + "is error! use Cosplay mode!");
                break;
        }
        // Returns null when no row has that mValue, so a null result means the material is not in
        // that table.
        return getMaterialItemBySql(sql.toString(), sdkProvider, photoModeName, videoModeName);
    }

    /**
     * Replaces the whole cosplay table with the given list: all rows are deleted first, then each
     * bean is inserted. A null list leaves the table untouched, while an empty list leaves it
     * empty. Rows still present before this call, including leftovers from generateCosplayItems,
     * are lost, so they must be read first.
     */
    public void updateCosplayVectorMaterial(List<SceneContentInfoBean> finalInfoLists) {
        if (finalInfoLists == null) {
            Log.debug(TAG, "finalInfoLists is null");
            return;
        }
        deleteDbMaterial(TABLE_MATERIAL_COSPLAY_DOWNLOAD);
        for (SceneContentInfoBean infoBean : finalInfoLists) {
            ContentValues values = new ContentValues();
            // Columns are written by name here, but queryCosplay reads them back by position, so
            // the table's column order decides which field lands where.
            values.put("contentId", infoBean.getSceneContentId());
            values.put("name", infoBean.getName());
            values.put("localpath", infoBean.getLocalpath());
            values.put("sceneTag", infoBean.getSceneTag());
            values.put("thumbnailFile", infoBean.getThumbnailFile());
            values.put("isLocal", infoBean.isLocal() ? 1 : 0);
            values.put("isDeletable", infoBean.isDeletable() ? 1 : 0);
            values.put("isVectorExist", infoBean.isVectorExist() ? 1 : 0);
            if (db.isOpen()) {
                DataBaseUtil.insert(db, TABLE_MATERIAL_COSPLAY_DOWNLOAD, values);
            }
        }
    }

    /**
     * Replaces the whole qmoji table in the same way: it clears the table, then inserts every bean
     * with all eighteen columns that queryAnimoji reads back by position. A null list leaves the
     * table untouched.
     */
    public void updateQmojiVectorMaterial(List<ServerContentInfoBean> finalInfoLists) {
        if (finalInfoLists == null) {
            Log.debug(TAG, "finalInfoLists is null");
            return;
        }
        deleteDbMaterial(TABLE_MATERIAL_QMOJI_DOWNLOAD);
        for (ServerContentInfoBean infoBean : finalInfoLists) {
            ContentValues values = new ContentValues();
            values.put("contentId", infoBean.getContentId());
            values.put("name", infoBean.getName());
            values.put("contentDesc", infoBean.getContentDesc());
            values.put("previewFilepath", infoBean.getPreviewFilepath());
            values.put("contentType", infoBean.getContentType());
            values.put("authorName", infoBean.getAuthorName());
            values.put("localpath", infoBean.getLocalpath());
            values.put("zipFileSize", infoBean.getZipFileSize());
            values.put("createTime", infoBean.getCreateTime());
            values.put("updateTime", infoBean.getUpdateTime());
            values.put("thumbnailFile", infoBean.getThumbnailFile());
            values.put("homePageFile", infoBean.getHomePageFile());
            values.put("thumbnailLarge", infoBean.getThumbnailLarge());
            values.put("thumbnailMiddle", infoBean.getThumbnailMiddle());
            values.put("thumbnailSmall", infoBean.getThumbnailSmall());
            values.put("isLocal", infoBean.isLocal() ? 1 : 0);
            values.put("isDeletable", infoBean.isDeletable() ? 1 : 0);
            values.put("isVectorExist", infoBean.isVectorExist() ? 1 : 0);
            if (db.isOpen()) {
                DataBaseUtil.insert(db, TABLE_MATERIAL_QMOJI_DOWNLOAD, values);
            }
        }
    }

    /**
     * Merges a server list with stored rows by content id. When a stored row exists, the stored
     * bean replaces the server bean, keeping its local, deletable and path fields, and that row is
     * deleted. Otherwise the server bean itself is marked not local and not deletable. Both kinds
     * get isVectorExist set to true. Example: server ids A and B with stored rows A and C give
     * stored A plus server B, and leave only C in the table.
     */
    private List<SceneContentInfoBean> generateCosplayItems(List<SceneContentInfoBean> infoBeanList) {
        Log.debug(TAG, "generateCosplayItems");
        SceneContentInfoBean netWorkBean = null;
        SceneContentInfoBean vectorBean = null;
        List<SceneContentInfoBean> finalInfoLists = null;
        // A null list is returned as null rather than as an empty list.
        if (infoBeanList == null) {
            return infoBeanList;
        }
        finalInfoLists = new ArrayList<>(10);
        for (SceneContentInfoBean infoBean : infoBeanList) {
            // Each bean costs a separate lookup, plus a delete when it matches, so a list of n
            // beans runs up to 2n statements.
            vectorBean = queryCosplayById(infoBean.getSceneContentId());
            if (vectorBean != null) {
                Log.debug(TAG, new StringBuilder().append("local bean:").append(vectorBean.toString()).toString());
                vectorBean.setVectorExist(true);
                finalInfoLists.add(vectorBean);
                // Deleting the matched row is what leaves only rows absent from the server list
                // for getCosplayVectorNotExistDownloadMaterial to read.
                deleteVectorMaterialById(TABLE_MATERIAL_COSPLAY_DOWNLOAD, vectorBean.getSceneContentId());
            } else {
                // netWorkBean is the caller's own object, so the flags set below also show up in
                // the response's list.
                netWorkBean = infoBean;
                netWorkBean.setVectorExist(true);
                netWorkBean.setLocal(false);
                netWorkBean.setDeletable(false);
                finalInfoLists.add(netWorkBean);
                Log.debug(TAG, "net bean:" + netWorkBean.toString());
            }
        }
        return finalInfoLists;
    }

    /**
     * Qmoji counterpart of generateCosplayItems. It looks each server bean up in the qmoji table
     * by contentId, prefers and then deletes a stored row, and otherwise marks the server bean not
     * local and not deletable; every result gets isVectorExist set to true.
     */
    private List<ServerContentInfoBean> generateVectorQmojiItems(List<ServerContentInfoBean> infoListBean) {
        Log.debug(TAG, "generateQmojiItems");
        ServerContentInfoBean netWorkBean = null;
        ServerContentInfoBean vectorBean = null;
        List<ServerContentInfoBean> finalInfoLists = null;
        if (infoListBean == null) {
            return infoListBean;
        }
        finalInfoLists = new ArrayList<ServerContentInfoBean>(10);
        for (ServerContentInfoBean infoBean : infoListBean) {
            vectorBean = queryAnimojiById(infoBean.getContentId());
            if (vectorBean != null) {
                Log.debug(TAG, new StringBuilder().append("local bean:").append(vectorBean.toString()).toString());
                vectorBean.setVectorExist(true);
                finalInfoLists.add(vectorBean);
                deleteVectorMaterialById(TABLE_MATERIAL_QMOJI_DOWNLOAD, vectorBean.getContentId());
            } else {
                netWorkBean = infoBean;
                netWorkBean.setVectorExist(true);
                netWorkBean.setLocal(false);
                netWorkBean.setDeletable(false);
                finalInfoLists.add(netWorkBean);
                Log.debug(TAG, "net bean:" + netWorkBean.toString());
            }
        }
        return finalInfoLists;
    }

    /**
     * Inserts nothing itself. It merges the response's content list with stored cosplay rows
     * through generateCosplayItems, and its only write is the deletion of the matched rows. It
     * returns null when the response or its list is null.
     */
    public List<SceneContentInfoBean> insertCosplayData(GetCosplayContentListResponse mGetCosplayContentListResponse) {
        Log.debug(TAG, new StringBuilder().append("insertCosplayData").toString());
        if (mGetCosplayContentListResponse == null) {
            return null;
        }
        List<SceneContentInfoBean> baseListBean = mGetCosplayContentListResponse.getContentInfoList();
        if (baseListBean != null) {
            for (SceneContentInfoBean infoBean : baseListBean) {
                Log.debug(TAG, new StringBuilder().append("infoBean :").append(infoBean).toString());
            }
            // The list is replaced by the merged one, so a non-null input list always gives a
            // non-null result, in the same order as the server list.
            baseListBean = generateCosplayItems(baseListBean);
        }
        return baseListBean;
    }

    /**
     * Qmoji counterpart of insertCosplayData: it merges the response list with stored qmoji rows
     * and deletes the ones it matched. It returns null for a null response or a null list.
     */
    public List<ServerContentInfoBean> insertQmojiData(GetQmojiContentListResponse mGetQmojiContentListResponse) {
        Log.debug(TAG, new StringBuilder().append("insertQmojiData").toString());
        if (mGetQmojiContentListResponse == null) {
            return null;
        }
        List<ServerContentInfoBean> baseListBean = mGetQmojiContentListResponse.getContentInfoList();
        if (baseListBean != null) {
            for (ServerContentInfoBean infoBean : baseListBean) {
                Log.debug(TAG, new StringBuilder().append("infoBean :").append(infoBean.getName()).toString());
            }
            // Replaced by the merged list, whose order follows the server list.
            baseListBean = generateVectorQmojiItems(baseListBean);
        }
        return baseListBean;
    }

    /**
     * read cosplay data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getCosplayVectorNotExistDownloadMaterial() {
        // Returns every row still in the cosplay table. Read after insertCosplayData and before
        // updateCosplayVectorMaterial, these are the rows whose ids the latest server list did not
        // contain.
        List<MaterialItem> localBeans = getMaterialCosplayList();
        return localBeans;
    }

    /**
     * read qmoji data from database
     *
     * @return local database data list
     */
    public List<MaterialItem> getQmojiVectorNotExistDownloadMaterial() {
        // Returns every row still in the qmoji table. Between insertQmojiData and
        // updateQmojiVectorMaterial, these are the rows the latest server list lacked.
        List<MaterialItem> localBeans = getMaterialQmojiList();
        return localBeans;
    }

    /**
     * Removes one cosplay row by contentId, such as a leftover returned by
     * getCosplayVectorNotExistDownloadMaterial; an unknown id deletes nothing.
     */
    public void deletCosplayNotExistVectorMaterial(String contentId) {
        Log.debug(TAG, new StringBuilder().append("delet cosplay not exist vector material :").toString());
        deleteVectorMaterialById(TABLE_MATERIAL_COSPLAY_DOWNLOAD, contentId);
    }

    /**
     * Removes one qmoji row by contentId, with the id quote-escaped by deleteVectorMaterialById.
     */
    public void deletQmojiNotExistVectorMaterial(String contentId) {
        Log.debug(TAG, new StringBuilder().append("delet qmoji not exist vector material :").toString());
        deleteVectorMaterialById(TABLE_MATERIAL_QMOJI_DOWNLOAD, contentId);
    }
}
