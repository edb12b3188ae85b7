package com.huawei.camera2.utils;

import app.thumbnail.GalleryThumbnailHelper;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.ViewAnimUtil;

import app.shortcut.CaptureTimingTracker;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Static helpers around MediaStore and SQLite access. Rapid capture state (the inserted uri and
 * the wait condition) is shared process-wide, so an insert and a later updateFromRapid call pair
 * up through these statics.
 */
public final class DataBaseUtil {

    public static final String GALLERY_PROVIDER_FOR_CAMERA_GPS_INFO = "content://com.huawei.gallery.provider/open_api/camera/update_gps_info";
    // The following variables are defined in MediaStoreEx which are not exist in SDK before some version.
    public static final boolean IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME = ReflectClass.hasField(
            "com.huawei.android.provider.MediaStoreEx$MediaColumns", "SECURITY_CAMERA_LAUNCHER_TIME");
    private static final String STORAGE_PATH = "/storage/";
    private static final String INTERNAL_STORAGE_PATH = "/storage/emulated/";
    private static final String TWO_PHASE_PICTURE_SUFFIX = ".camera";
    public static final String TWO_PHASE_PICTURE_DIR = "cameradata";
    private static final String TAG = "DataBaseUtil";
    private static final int RAPID_CAPTURE_BLOCK_TIME = 3000;            // 3s
    private static final String INSERT = "insert: ";
    private static final String UPDATE_FROM_RAPID = "updateFromRapid: ";
    private static final String GALLERY_PROVIDER_FOR_SECURITY_CAMERA = "content://com.huawei.gallery.provider.GalleryProviderForCamera/supportSecurityCameraLauncherTime";
    public static final String UPDATE_FROM_RAPID_EVENT = "updateFromRapid";
    /**
     * Closed when a rapid insert starts and opened when it ends, whether it succeeds or fails, so
     * updateFromRapid waits for the uri instead of reading a stale or missing one.
     */
    private static final ConditionVariable WAIT_URI_INSERT_IN_RAPID_CAPTURE = new ConditionVariable();

    /**
     * Guarded by the synchronized getUri and setUri. It holds only the uri of the latest rapid
     * capture insert and is cleared after each updateFromRapid attempt.
     */
    private static Uri uri = null;

    private static ContentValues contentValues;

    private DataBaseUtil() {
    }

    /**
     * query parameter.
     *
     */
    public static class QueryInfo {
        private String selection;
        private String orderBy;
        private long timeOut;

        /**
         * create query info object.
         *
         * @param selection the selection of query
         * @param orderBy the orderBy of result after query
         * @param timeOut the timeout of query
         */
        public QueryInfo(String selection, String orderBy, long timeOut) {
            this.selection = selection;
            this.orderBy = orderBy;
            this.timeOut = timeOut;
        }

        /**
         * query orderBy.
         *
         * @return the orderBy of result after query
         */
        public String getOrderBy() {
            return orderBy;
        }

        /**
         * query selection.
         *
         * @return the selection of query
         */
        public String getSelection() {
            return selection;
        }

        /**
         * query timeOut.
         *
         * @return the timeout of query
         */
        public long getTimeOut() {
            return timeOut;
        }
    }

    /**
     * Delete the media data with the specific URI.
     *
     * @param resolver the content resolver to delete the container.
     * @param uri The URI of the media data will be deleted.
     * @return The associated media data row number, or -1 if it fails to delete.
     */
    public static int delete(ContentResolver resolver, Uri uri) {
        return delete(resolver, uri, null, null);
    }

    /**
     * Delete the media data with the specific URI.
     *
     * @param resolver the content resolver to delete the container.
     * @param uri The URI of the media data will be deleted.
     * @param where An optional restriction to apply to rows when deleting.
     * @param selectionArgs You may include ?s in where, which will be replaced by the values in selectionArgs, in order
     *            that they appear in the selection. The values will be bound as Strings.
     * @return The associated media data row number, or -1 if it fails to delete.
     */
    public static int delete(ContentResolver resolver, Uri uri, String where, String[] selectionArgs) {
        // A missing resolver or uri gives -1, the same value as a failed delete.
        if (resolver == null || uri == null) {
            return -1;
        }
        Log.info(TAG, "delete uri:" + uri + " begin");
        int ret = -1;
        try {
            long timeBegin = SystemClock.elapsedRealtime();
            ret = resolver.delete(uri, where, selectionArgs);
            printFormatLog("delete overtime: %d ms", timeBegin);
            // The deleted row may have been the latest uri, so it is cleared only after the delete
            // call returns without throwing.
            UriUtil.setLatestUri(null);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Failed to delete uri: " + uri);
        } catch (SQLiteException e) {
            // If still fail, return -1.
            Log.error(TAG, "Failed to delete database uri:" + uri);
        } catch (RecoverableSecurityException exception) {
            Log.error(TAG, "Failed to safely delete database uri:" + uri + " message: " + exception.getMessage());
        } catch (SecurityException exception) {
            Log.error(TAG, "Failed to delete uri: " + uri + " message: " + CameraUtil.getExceptionMessage(exception));
        }
        Log.info(TAG, "delete uri:" + uri + " end");
        return ret;
    }

    /**
     * Builds the pending row for a two-phase picture. The display name swaps ".jpg" for ".camera",
     * so "IMG_1.jpg" becomes "IMG_1.camera", and the file goes under Documents/cameradata/.
     * IS_PENDING=1 keeps the row hidden until it is finalized.
     */
    public static ContentValues get80GradePhotoContentValue(String title, String photoId, int photoSize) {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.IS_PENDING, 1);
        values.put("photo_id", photoId);
        values.put("photo_quality", photoSize);
        values.put(ImageColumns.TITLE, title);
        String displayName = title.replace(".jpg", "") + TWO_PHASE_PICTURE_SUFFIX;
        values.put(MediaColumns.DISPLAY_NAME, displayName);
        Log.info(TAG, "stagedCapture put value:" + displayName);
        String path = Environment.DIRECTORY_DOCUMENTS + File.separator + TWO_PHASE_PICTURE_DIR + File.separator;
        values.put(ImageColumns.RELATIVE_PATH, path);
        return values;
    }

    /**
     * Get content values using temporarily.
     *
     * @return content values.
     *
     */
    public static ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * Volume names are matched upper-cased against the path, so the path is expected to hold them
     * in upper case. For example, volume "1234-abcd" matches "/storage/1234-ABCD/DCIM". Returns
     * null when no volume matches.
     */
    private static String getSdCardStorageVolumeName(String storagePath) {
        Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(AppUtil.getApplicationContext());
        String sdCard = null;
        for (String externalVolumeName : externalVolumeNames) {
            Log.debug(TAG, "camera storage volume name is ", externalVolumeName);
            if (storagePath.contains(externalVolumeName.toUpperCase(Locale.ENGLISH))) {
                // externalVolumeName is unique and unchanging
                sdCard = externalVolumeName.toLowerCase(Locale.ENGLISH);
                break;
            }
        }
        Log.debug(TAG, ("sdCard "+ sdCard));
        return sdCard;
    }

    private synchronized static Uri getUri() {
        Log.debug(TAG, "getUri: " + uri);
        return uri;
    }

    private static Uri getUri(@NonNull String storageMediaVolumeName, @NonNull String displayName) {
        // Any display name containing "VID_" is routed to the video collection. Every other name
        // goes to images.
        return displayName.contains("VID_") ?
                MediaStore.Video.Media.getContentUri(storageMediaVolumeName) :
                MediaStore.Images.Media.getContentUri(storageMediaVolumeName);
    }

    /**
     * Find the URL of a specified file and contentValues.
     *
     * @param storagePath The URL of the file will be create.
     * @param values The content value to insert into SQLite database.
     * @return the content uri to insert into, or null if the input is invalid.
     */
    public static Uri getUrlFromPath(String storagePath, ContentValues values) {
        if (storagePath == null || values == null) {
            Log.error(TAG, "storage path cannot be null");
            return null;
        }
        boolean volumeFlag = isStoreInSdcard(storagePath);
        String storageMediaVolumeName = getSdCardStorageVolumeName(storagePath);
        String fileName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (fileName == null) {
            Log.error(TAG, "should indicate displayName");
            return null;
        }
        Uri saveUri;
        // A photo_id other than "0" marks a two-phase picture, which goes to the generic Files
        // collection whatever the storage path is.
        if (!"0".equals(values.get("photo_id")) && values.get("photo_id") != null) {
            saveUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            // Per-volume collections for removable storage are used only from Android R up, and
            // only when a volume name was found. Otherwise the primary external volume is used.
            if (volumeFlag && storageMediaVolumeName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                saveUri = getUri(storageMediaVolumeName, fileName);
            } else {
                saveUri = getUri(MediaStore.VOLUME_EXTERNAL, fileName);
            }
        }
        Log.info(TAG, "url " + saveUri + " volume " + storageMediaVolumeName);
        return saveUri;
    }

    /**
     * Inserts into a URI the data of all columns specified by a ContentValues object.
     *
     * @param storagePath the path of the file, used to find the URI to insert into. A null path fails the insert.
     * @param values the content values which have columns name and values.
     * @param changeLatestUri if need to change latest Uri.
     * @return URI which was inserted to.
     */
    @Nullable
    public static Uri insert(ContentResolver resolver, String storagePath, ContentValues values, boolean changeLatestUri) {
        return insert(resolver, getUrlFromPath(storagePath, values), values, changeLatestUri);
    }

    /**
     * Inserts into a URI the data of all columns specified by a ContentValues object.
     *
     * @param resolver the content resolver to insert the container.
     * @param url the url to save.
     * @param values the content values which have columns name and values.
     * @param latestUri if need to change latest Uri.
     * @return URI which was inserted to.
     */
    @Nullable
    public static Uri insert(ContentResolver resolver, @Nullable Uri url, ContentValues values, boolean latestUri) {
        Log log = Log.begin(TAG, INSERT);
        if (resolver == null || values == null || url == null) {
            Log.error(TAG, "Failed to insert cause resolver is null, return null");
            return null;
        }

        // getAsBoolean is evaluated only after containsKey succeeds. A key present with a null
        // value would still fail on unboxing.
        boolean isFromRapid = values.containsKey("is_from_rapid")
               && values.getAsBoolean("is_from_rapid")
               && IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME;
        boolean isInSecurityCameraTemp = false;
        if (isFromRapid) {
            long timestamp = System.currentTimeMillis();
            // The same timestamp is stored in AppUtil and written into the row. updateFromRapid
            // later finds the row by matching this value.
            AppUtil.setRapidServiceTimeString(String.valueOf(timestamp));
            // Closed before the insert so that a concurrent updateFromRapid blocks until
            // insertAndBackUri opens it again.
            WAIT_URI_INSERT_IN_RAPID_CAPTURE.close();
            Log.debug(TAG, "insert: close!");
            values.put("security_camera_launcher_time", String.valueOf(timestamp));
            Log.debug(TAG, INSERT + "IS_FROM_RAPID" + String.valueOf(timestamp));
        } else if(shouldInsertUserSessionId(values)) {
            // Marks the row with the current user session, so session-filtered queries in query()
            // can find it.
            values.put("security_camera_launcher_time", AppUtil.getUserSessionId());
            Log.debug(TAG, INSERT + AppUtil.getUserSessionId());
        } else {
            // Only read on this path. Rapid and session-tagged inserts leave it false, which lets
            // setLastUri update the latest uri for them.
            isInSecurityCameraTemp = AppUtil.isInSecurityCamera();
        }
        final boolean isInSecurityCamera = isInSecurityCameraTemp;
        // These are control keys, not real columns. They are removed before the provider insert
        // and after shouldInsertUserSessionId has read them.
        if (values.containsKey("start_recording_time")) {
            values.remove("start_recording_time");
            Log.debug(TAG, "insert: remove START_RECORDING_TIME");
        }
        if (values.containsKey("is_from_rapid")) {
            values.remove("is_from_rapid");
            Log.debug(TAG, "insert: remove IS_FROM_RAPID");
        }
        Log.info(TAG, "url " + url);
        Uri retUri = insertAndBackUri(isFromRapid, resolver, url, values);
        setLastUri(latestUri, isInSecurityCamera, retUri, values);
        if (isFromRapid) {
            Intent intent = new Intent(UPDATE_FROM_RAPID_EVENT);
            // Broadcasts UPDATE_FROM_RAPID_EVENT once the insert has finished, whether it
            // succeeded or failed.
            LocalBroadcastManager.getInstance(AppUtil.getApplicationContext()).sendBroadcast(intent);
            Log.debug(TAG, "send rapid event");
        }
        log.end();
        return retUri;
    }

    /**
     * Builds a literal INSERT OR REPLACE statement. Only single quotes inside String values are
     * escaped. Column names, the table name and non-String values are inserted as they are, and a
     * null value becomes the text "null".
     */
    public static void insert(SQLiteDatabase sqLiteDatabase, String tableName, ContentValues values) {
        StringBuffer sql = new StringBuffer();
        StringBuffer insertArgs = new StringBuffer();
        StringBuffer valuesArgs = new StringBuffer();
        String colName;
        if (values == null || sqLiteDatabase == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (entry == null) {
                continue;
            }

            colName = entry.getKey();

            insertArgs.append(",").append(colName);
            Object value = entry.getValue();
            if (value instanceof String) {
                String escapedStringValue = ((String) value).replace("'", "''");
                valuesArgs.append(",'").append(escapedStringValue).append("'");
            } else {
                valuesArgs.append(",").append(value);
            }
        }

        // Empty values produce no statement. The leading comma of each list is dropped with
        // substring(1).
        if (insertArgs.length() <= 0 || valuesArgs.length() <= 0) {
            return;
        }

        sql.append("INSERT OR REPLACE INTO ")
                .append(tableName)
                .append("(").append(insertArgs.substring(1)).append(") VALUES(")
                .append(valuesArgs.substring(1)).append(")");

        long timeBegin = SystemClock.elapsedRealtime();
        try {
            // SQL errors are logged and swallowed, so callers cannot tell whether the write
            // happened.
            sqLiteDatabase.execSQL(sql.toString());
        } catch (SQLException e) {
            Log.error(TAG, "insert failed " + CameraUtil.getExceptionMessage(e));
        }
        printFormatLog("insert overtime: %d ms", timeBegin);
    }

    @Nullable
    public static Uri insertAndBackUri(boolean isFromRapid, ContentResolver resolver, Uri url,ContentValues values) {
        Uri ret = null;
        try {
            long timeBegin = SystemClock.elapsedRealtime();
            ret = resolver.insert(url, values);
            printFormatLog("insertAndBackUri overtime: %d ms", timeBegin);
            // setUri has to run before open(), so a waiter that wakes up sees the new uri.
            if (isFromRapid) {
                setUri(ret);
                WAIT_URI_INSERT_IN_RAPID_CAPTURE.open();
                Log.debug(TAG, "insert: open!");
            }
            Log.info(TAG, "insert:" + url + " get:" + ret);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Failed to insert uri " + CameraUtil.getExceptionMessage(e));
            // Every failure path must open the condition, or updateFromRapid would wait out the
            // full 3 s timeout.
            rapidCaptureSetUri(isFromRapid);
        } catch (Exception e) {
            Log.error(TAG, "Failed to insert uri E:" + CameraUtil.getExceptionMessage(e));
            rapidCaptureSetUri(isFromRapid);
        }
        return ret;
    }

    private static void rapidCaptureSetUri(boolean isFromRapid) {
        if (isFromRapid) {
            setUri(null);
            WAIT_URI_INSERT_IN_RAPID_CAPTURE.open();
            Log.error(TAG, "insert: open in exception!");
        }
    }

    private static boolean isStoreInSdcard(@NonNull String storagePath) {
        // Anything under /storage/ except /storage/emulated/ is treated as removable storage.
        return storagePath.startsWith(STORAGE_PATH) && !storagePath.startsWith(INTERNAL_STORAGE_PATH);
    }

    private static boolean isVideoPendingUri(ContentValues values) {
        Object isPendingStatus = values.get(MediaColumns.IS_PENDING);
        // Only an Integer 1 counts as pending. A Long or a String value does not match.
        boolean status = isPendingStatus instanceof Integer && (int) isPendingStatus == 1;

        Object mimeType = values.get(MediaColumns.MIME_TYPE);
        boolean isVideo = "video/mp4".equals(mimeType);

        return status && isVideo;
    }

    private static void printFormatLog(String format, long timeBegin) {
        long costTime = SystemClock.elapsedRealtime() - timeBegin;
        // Only calls that take 200 ms or more are logged, and at error level. The logged value is
        // measured again, so it can be slightly larger than the one checked.
        if (costTime >= 200) {
            //small than 200ms no need to print log.
            Log.error(TAG, String.format(Locale.ENGLISH, format,
                    SystemClock.elapsedRealtime() - timeBegin));
        }
    }

    /**
     * query matches from data base.
     *
     * @param resolver content resolver to query.
     * @param uri the uri of the query data matches.
     * @param projection the specify the column names of return parameters.
     * @param queryInfo other query parameters.
     * @return the matched data cursor of secure cameras.
     */
    public static Cursor query(Boolean useUserSession, @NonNull ContentResolver resolver, @NonNull Uri uri, @NonNull String[] projection, @NonNull QueryInfo queryInfo) {
        // add for check the time of query datebase.
        long timeStamp = System.currentTimeMillis();
        // Read on the calling thread before the work is handed off to the executor.
        boolean isBalSubScreen = ViewAnimUtil.isBaliFoldScreenDisplay();
        FutureTask<Cursor> timeOutCallable = new FutureTask<>(() -> {
            Cursor cursor = null;
            try {
                long timeBegin = SystemClock.elapsedRealtime();
                // Selection arguments are either {"0"} or {"0", session id}. The selection in
                // queryInfo must use exactly that many placeholders. A null useUserSession throws
                // on unboxing, and the exception is caught and logged.
                if ((useUserSession || isBalSubScreen) && IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME &&
                        isGalleryHasSecurityCameraLauncherTimeColumn(resolver)) {
                    cursor = resolver.query(uri, projection, queryInfo.getSelection(),
                            new String[]{Long.toString(0), AppUtil.getUserSessionId()}, queryInfo.getOrderBy());
                    Log.debug(TAG, "query: isSecurityCamera={}, isInBalSubScreen={}", useUserSession, isBalSubScreen);
                } else {
                    cursor = resolver.query(uri, projection, queryInfo.getSelection(),
                            new String[]{Long.toString(0)}, queryInfo.getOrderBy());
                }
                printFormatLog("query overtime: %d ms", timeBegin);
            } catch (IllegalArgumentException exception) {
                Log.error(TAG, "query Exception " + CameraUtil.getExceptionMessage(exception));
            } catch (Exception exception) {
                Log.error(TAG, "query: Exception" + CameraUtil.getExceptionMessage(exception));
            }
            Log.debug(TAG, "FutureTask query DB cost: " + String.format(Locale.ENGLISH, "%d ms",
                    (System.currentTimeMillis() - timeStamp)));
            return cursor;
        });

        Cursor dbCursor = null;
        // The query runs on a shared single-thread executor. A slow query there also delays later
        // tasks queued on it.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(timeOutCallable);
        try {
            // On timeout or on any other failure the task is cancelled and null is returned. The
            // caller must handle a null cursor and closes any cursor that is returned.
            dbCursor = timeOutCallable.get(queryInfo.getTimeOut(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            timeOutCallable.cancel(true);
            Log.error(TAG, "FutureTask to qurey DB InterruptedException");
        } catch (ExecutionException e) {
            timeOutCallable.cancel(true);
            Log.error(TAG, "FutureTask to qurey DB ExecutionException");
        } catch (TimeoutException e) {
            timeOutCallable.cancel(true);
            Log.error(TAG, "FutureTask to qurey DB TimeoutException");
        }

        Log.debug(TAG, "query timeout was set: " + queryInfo.getTimeOut()
                + String.format(Locale.ENGLISH, "ms, query function total cost: %d ms", (System.currentTimeMillis() - timeStamp)));
        return dbCursor;
    }

    /**
     * Whether Gallery is has security camera launcher time column.
     *
     * @param resolver the content resolver to query the gallery provider.
     * @return true if the gallery provider returns a row, otherwise false.
     */
    public static boolean isGalleryHasSecurityCameraLauncherTimeColumn(ContentResolver resolver) {
        if (resolver == null) {
            return false;
        }
        Uri uri = Uri.parse(GALLERY_PROVIDER_FOR_SECURITY_CAMERA);
        Cursor cursor = null;
        try {
            long timeBegin = SystemClock.elapsedRealtime();
            // Support is signalled by the provider returning at least one row. A null cursor or an
            // empty one means the column is not supported.
            cursor = resolver.query(uri, null, null, null, null);
            printFormatLog("query securityCameraLauncherTime overtime: %d ms", timeBegin);
            if (cursor != null && cursor.moveToNext()) {
                Log.debug(TAG, "isGalleryHasSecurityCameraLauncherTimeColumn: true!");
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "isGalleryHasSecurityCameraLauncherTimeColumn Exception " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.error(TAG, "isGalleryHasSecurityCameraLauncherTimeColumn: Exception" + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(cursor);
        }
        Log.debug(TAG, "isGalleryHasSecurityCameraLauncherTimeColumn: false!");
        return false;
    }

    /**
     * update from rapid capture
     *
     * @param resolver is use to update
     */
    private static void updateFromRapid(ContentResolver resolver) {
        Log log = Log.begin(TAG, UPDATE_FROM_RAPID);
        if (!IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME) {
            Log.debug(TAG, "updateFromRapid: !IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME");
            return;
        }
        // An empty time string means no rapid insert has been recorded, so there is no row to
        // retag.
        if ("".equals(AppUtil.getRapidServiceTimeString())) {
            // means rapid capture uri has not insert,don't need update now
            Log.debug(TAG, "updateFromRapid: rapid capture uri has not insert,don't need update now");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("security_camera_launcher_time", AppUtil.getUserSessionId());

        long timeStamp = System.currentTimeMillis();
        // Waits until the rapid insert signals, or for at most RAPID_CAPTURE_BLOCK_TIME (3000 ms).
        // After a timeout the uri may still be null, and then nothing is updated.
        WAIT_URI_INSERT_IN_RAPID_CAPTURE.block(RAPID_CAPTURE_BLOCK_TIME);       // wait max 3s
        Log.debug(TAG, "updateFromRapid: wait time = " + (System.currentTimeMillis() - timeStamp));

        int result = 0;
        if (resolver != null && getUri() != null) {
            Log.debug(TAG, UPDATE_FROM_RAPID + AppUtil.getRapidServiceTimeString());
            try {
                long timeBegin = SystemClock.elapsedRealtime();
                // Moves the row from the rapid timestamp tag to the current user session id.
                result = resolver.update(getUri(), values, "security_camera_launcher_time = ?",
                        new String[]{AppUtil.getRapidServiceTimeString()});
                printFormatLog("updateFromRapid overtime: %d ms", timeBegin);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, UPDATE_FROM_RAPID + CameraUtil.getExceptionMessage(e));
            } catch (Exception e) {
                Log.error(TAG, UPDATE_FROM_RAPID + CameraUtil.getExceptionMessage(e));
            } finally {
                // Cleared even when the update fails, so the uri is consumed by one update attempt
                // only.
                setUri(null);
            }
        }

        Log.info(TAG, "result=" + result);
        log.end();
    }

    public static void updateFromRapid(Context context) {
        ContentResolver resolver = null;
        if (context != null) {
            resolver = context.getContentResolver();
        }
        updateFromRapid(resolver);
    }

    /**
     * Stores the uri inserted by rapid capture.
     *
     * @param value the inserted uri, or null to clear it.
     */
    private static synchronized void setUri(Uri value) {
        uri = value;
        Log.debug(TAG, "setUri: " + value);
    }

    private static boolean shouldInsertUserSessionId(ContentValues values) {
        // This runs on every non-rapid insert and clears any rapid uri that is still pending.
        setUri(null);
        if (!IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME) {
            Log.debug(TAG, "shouldInsertUserSessionId: error, no columns!");
            return false;
        }

        // && binds tighter than ||, so this reads as "neither secure camera nor fold sub-screen,
        // or values is null".
        if (!AppUtil.isInSecurityCamera() && !ViewAnimUtil.isBaliFoldScreenDisplay() || values == null) {
            return false;
        }

        boolean isAfterStartSecurityCamera = false;
        // MediaColumns.START_RECORDING_TIME for video
        if (values.containsKey("start_recording_time")) {
            // getAsLong returns null for values it cannot convert, and unboxing that null throws.
            isAfterStartSecurityCamera = values.getAsLong("start_recording_time") >
                AppUtil.getSecurityCameraStartTime();
            Log.debug(TAG, "shouldInsertUserSessionId in video: " + isAfterStartSecurityCamera);
        } else if (values.containsKey(MediaColumns.DATE_TAKEN)) {
            isAfterStartSecurityCamera = values.getAsLong(MediaColumns.DATE_TAKEN) >
                AppUtil.getSecurityCameraStartTime();
            Log.debug(TAG, "shouldInsertUserSessionId: " + isAfterStartSecurityCamera);
        } else {
            Log.debug(TAG, "values no not contain date_taken! ");
            // With no timestamp to compare against, the row is tagged with the session.
            return true;
        }
        return isAfterStartSecurityCamera;
    }

    private static void setLastUri(boolean latestUri, boolean isInSecurityCamera, Uri retUri, ContentValues values) {
        Object title = values.get(Images.Media.TITLE);
        Log.debug(TAG, "insert uri=" + retUri + ", title = " + title);
        // The latest uri and thumbnail name are updated only when the caller asks for it and the
        // insert was not made inside the secure camera.
        if (latestUri && !isInSecurityCamera) {
            UriUtil.setLatestUri(retUri);
            if (title instanceof String) {
                String thumbnailName = Util.getReporterThumbnailName((String) title);
                GalleryThumbnailHelper.setReporterThumbnailName(thumbnailName);
                CaptureTimingTracker.getInstance().setLastThumbnailName(thumbnailName);
            }
        } else if (isVideoPendingUri(values)) {
            Log.pass();
        } else {
            Object isTwoPhasePicture = values.get("photo_id");
            // Set Latest URI null if not need two phase picture when not updating Latest URI.
            if (isTwoPhasePicture == null || isTwoPhasePicture instanceof CharSequence && TextUtils.isEmpty((CharSequence) isTwoPhasePicture)) {
                UriUtil.setLatestUri(null);
            }
        }
    }

    /**
     * Resets the wait condition of the rapid capture insert.
     */
    public static void resetConditionStatus() {
        // Closing makes the next updateFromRapid block until a rapid insert opens the condition,
        // or until its 3 s timeout runs out.
        WAIT_URI_INSERT_IN_RAPID_CAPTURE.close();
    }

    /**
     * Set content values for update thread when camera take picture and need update Gallery database.
     *
     */
    public static void setContentValues(ContentValues values) {
        Log.debug(TAG, "setContentValues: ");
        // The reference is stored without copying, so later changes made by the caller show
        // through getContentValues.
        contentValues = values;
    }

    /**
     * Updates the container in the current source list.
     *
     * @param resolver the content resolver to update the container.
     * @param uri the uri the press to be updated.
     * @param contentValues the content value of the picture to be updated.
     * @param whereClause update column conditions.
     * @param whereArgs update column conditions.
     * @return The number of all the updated rows.
     */
    public static int update(@NonNull ContentResolver resolver, @NonNull Uri uri,
                             @NonNull ContentValues contentValues, @Nullable String whereClause,
                             @Nullable String[] whereArgs) {
        // Returns -1 when one of the caught exceptions is thrown, which sets it apart from a 0-row
        // update.
        int num = -1;
        try {
            long timeBegin = SystemClock.elapsedRealtime();
            Log log = Log.begin(TAG, "update uri:" + uri + " updated values:" + contentValues);
            num = resolver.update(uri, contentValues, whereClause, whereArgs);
            printFormatLog("update overtime: %d ms", timeBegin);
            log.end();
        } catch (SQLiteException e) {
            Log.error(TAG, "update failed, sqlite" + e.getMessage());
        } catch (SecurityException exception) {
            Log.error(TAG, "update failed, Security " + CameraUtil.getExceptionMessage(exception));
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "update failed, IllegalArgument " + CameraUtil.getExceptionMessage(exception));
        } catch (UnsupportedOperationException exception) {
            Log.error(TAG, "update failed, UnsupportedOperation " + CameraUtil.getExceptionMessage(exception));
        }
        return num;
    }
}
