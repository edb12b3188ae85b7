/*
 * Background service with two start paths. A start with an intent stores the internal and external
 * storage directories in private preferences and schedules a delayed ActionRunnable. A start with
 * a null intent, as Android passes when it restarts a sticky service, runs CacheClearTask on its
 * own thread. That task looks for ".thumbnail" placeholders in the internal cache whose real JPEG
 * never got saved, removes their pending media rows, empties the cache directory and stops the
 * service. The preferences are the only state shared between the two paths.
 */
package com.huawei.camera2.function.storage.postprocess;

import intents.BundleReader;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaLib;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.storage.daemon.DaemonCrashHandler;
import app.camera.halffold.ActionRunnable;
import app.shortcut.CaptureTimingTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DaemonService extends Service
{
    public static final int INITIAL_FLAG = 0;

    /**
     * Runs off the main thread because it does file checks and content provider queries for every
     * cached placeholder.
     */
    private final class CacheClearTask implements Runnable
    {
        CacheClearTask()
        {
        }

        @Override
        public final void run()
        {
            Log.debug("DaemonService", "ClearRunnable: run");
            ContentResolver contentResolver = DaemonService.this.getContentResolver();
            SharedPreferences sharedPreferences = DaemonService.this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            String internalStorage = sharedPreferences.getString("internalDirectory", null);
            Set<String> externalStorages = sharedPreferences.getStringSet("externalDirectories", null);
            // The internal directory is listed first, so it is checked before any external
            // directory.
            List<String> storages = new ArrayList<>(0);
            storages.add(internalStorage);
            if (externalStorages != null)
            {
                storages.addAll(externalStorages);
            }

            boolean fileRemoved;
            String path;
            boolean dataRemoved;
            String tail;

            // internalDirectory is expected to end with a separator, since "cache/" is appended
            // without one.
            File cacheDir = new File(internalStorage + "cache/");
            if (cacheDir.isDirectory())
            {
                String[] fileList = cacheDir.list();
                if (fileList != null)
                {
                    for (String fileName: fileList)
                    {
                        // 首先根据文件后缀查找暂存区中的图片
                        if (fileName.endsWith(".thumbnail"))
                        {

                            fileRemoved = false;

                            int size = storages.size();
                            // A placeholder is checked against each storage directory in turn, and
                            // the loop stops at the first directory where a media row is deleted.
                            for (int i = 0 ; i < size; ++i)
                            {
                                path = storages.get(i);
                                Log.debug("DaemonService", "clearDataBase: " + path);

                                if (!path.endsWith("/"))
                                {
                                    path = path + "/";
                                }

                                // Example: "IMG_1.thumbnail" in "/sdcard/DCIM" gives
                                // "/sdcard/DCIM/IMG_1.jpg". replace acts on the whole path, so
                                // ".thumbnail" anywhere in the directory name would be rewritten
                                // too.
                                String imagePath = (path + fileName).replace(".thumbnail", ".jpg");
                                dataRemoved = false;

                                // An existing JPEG means the capture finished, so its media data
                                // is kept and the next directory is tried.
                                if (FileUtil.isFileExist(imagePath)) {
                                    LogHelper.debugLog("don't clearDataBase, file saved: ", imagePath, "DaemonService");
                                } else {
                                    Log.debug("DaemonService", "delete database: " + imagePath);
                                    CaptureTimingTracker.getInstance().reportRealImageNotAvailableTime(fileName);
                                    // 首先尝试找到真实图片媒体库数据
                                    String[] selectionArgs = {imagePath};
                                    Cursor cursor;
                                    cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                                            new String[]{"_id"},
                                            "_data=?", selectionArgs, null);

                                    // If a media row already points at the expected path, its
                                    // pending image request is cancelled by the row id.
                                    if (cursor.moveToFirst()) {
                                        int targetId = cursor.getInt(cursor.getColumnIndex("_id"));
                                        MediaLib.cancelRequestImage(AppUtil.getContext(),
                                                ContentUris.parseId(
                                                ContentUris.withAppendedId(MediaStore.Images.Media
                                                        .EXTERNAL_CONTENT_URI, targetId)));
                                    }
                                    FileUtil.closeSilently(cursor);

                                    String displayName = FileUtil.getFileName(imagePath);
                                    // With staged capture the query also reads photo_id, so rows
                                    // belonging to a staged photo can be left alone.
                                    String[] projection = CustomConfigurationUtil
                                            .isSupportStagedCapture() ?
                                            new String[]{"_id", "photo_id"} :
                                            new String[]{"_id"};
                                    // Matches by display name and includes pending rows, because
                                    // an unfinished capture may only exist as a pending entry.
                                    Cursor database = contentResolver
                                            .query(MediaStore.Files.getContentUri("external")
                                                            .buildUpon()
                                                            .appendQueryParameter(
                                                                    "includePending",
                                                                    String.valueOf(1))
                                                            .build(), projection,
                                                    "_display_name = ?",
                                                    new String[]{displayName}, null);

                                    int id = -1;
                                    if (database.moveToFirst()) {
                                        String orginalId = CustomConfigurationUtil
                                            .isSupportStagedCapture() ?
                                            database.getString(database.getColumnIndex("photo_id")) :
                                            null;
                                        // A row is marked for deletion only when photo_id is
                                        // empty, or is null because staged capture is off;
                                        // otherwise id stays -1.
                                        if (TextUtils.isEmpty(orginalId)) {
                                            id = database.getInt(database.getColumnIndex("_id"));
                                        }
                                    } else {
                                        Log.error("DaemonService", "did not find database record"
                                                + " for _display_name equals:" + displayName);
                                    }
                                    FileUtil.closeSilently(database);

                                    // Only a positive id leads to a delete, and only a delete that
                                    // removes at least one row counts as success and ends the
                                    // directory loop.
                                    if (id > 0) {
                                        Uri uri
                                                = ContentUris.withAppendedId(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                id);
                                        int result = DataBaseUtil.delete(contentResolver, uri);
                                        tail = result > 0 ? " uri succeed" : " failed";
                                        Log.debug("DaemonService",
                                                "delete " + uri + tail);
                                        dataRemoved = result > 0;
                                    }

                                }
                                fileRemoved = dataRemoved;
                                if (fileRemoved) {
                                    break;
                                }
                                // 数据库删除失败，不影响后面缓存数据删除
                            }
                        }
                    }
                }

                // Runs even when cacheDir.list() returned null.
                FileUtil.clearDir(cacheDir);
            }

            // Stops the service once cleanup ends; it does not run for intent-carrying starts.
            DaemonService.this.stopSelf();
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.debug("DaemonService", "DaemonService onCreate");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.debug("DaemonService", "DaemonService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Logs only whether an intent was given (1 or 0), not its contents.
        Log.debug("DaemonService", "DaemonService onStartCommand: " + String.format(Locale.ENGLISH,
                "intent: %d, flags: %d, startId: %d", intent == null ? 0 : 1, flags, startId));
        if (intent != null)
        {
            SafeIntent safeIntent = new SafeIntent(intent);
            BundleReader extras = new BundleReader(safeIntent.getExtras());
            String internalStorage = extras.getString("internalDirectory");
            List<String> externalStorages = extras.getStringList("externalDirectories");
            Log.debug("DaemonService", "internalDirectory: " + internalStorage);
            SharedPreferences sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("internalDirectory", internalStorage);
            // An empty or missing external list leaves any previously stored external set
            // unchanged rather than clearing it.
            if (!CollectionUtil.isEmptyCollection(externalStorages))
            {
                // The set drops duplicate directory entries from the intent.
                Set<String> externalStorageSet = new CopyOnWriteArraySet<>();
                for (String externalStorage : externalStorages)
                {
                    Log.debug("DaemonService", "externalDirectory: " + externalStorage);
                    externalStorageSet.add(externalStorage);
                }
                editor.putStringSet("externalDirectories", externalStorageSet);
            }
            editor.apply();
            editor.commit();
            Handler handler = new Handler(HandlerThreadUtil.getLooper());
            // Schedules ActionRunnable with code 7 on the shared handler thread's looper after
            // 200,000 ms, that is 200 seconds.
            handler.postDelayed(new ActionRunnable(this, 7), 200000L);
        } else {
            // The crash handler is attached before start, so an exception during cleanup reaches
            // DaemonCrashHandler.
            Thread clearTask = new Thread(new CacheClearTask(), "DaemonService");
            clearTask.setUncaughtExceptionHandler(new DaemonCrashHandler());
            clearTask.start();
        }
        // Returns 1, Service.START_STICKY, so Android may recreate the service after it is killed
        // and call this method again with a null intent, which starts the cache cleanup.
        return 1;
    }
}
