/*
 * Remembers two storage directories passed in on a start intent, and cleans their cache subfolders
 * when the system restarts the sticky service with a null intent. A start with extras writes both
 * paths to shared preferences. A restart launches a background thread that reads the paths back,
 * deletes the media-store image rows matching each cached thumbnail, empties the folder and stops
 * the service. The preferences are the only state shared by the two paths, so a directory is
 * cleared only if an earlier start stored it.
 */
package com.huawei.camera.controller;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;

import java.io.File;

public class DaemonService extends Service {
    private static final String TAG = "CAMERA3_" + DaemonService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DaemonService onCreate");
    }

    /**
     * Each name ending in ".thumbnail" under directory/cache/ is mapped to a jpg path in the
     * directory itself. For example, directory "/d" with item "a.thumbnail" gives "/d/a.jpg", and
     * the media-store row whose DATA equals that path is deleted before the whole folder is wiped.
     */
    private void clearCache(final ContentResolver resolver, final String directory) {
        File dirFile = new File(directory + "/cache/");
        if (dirFile.isDirectory()) {
            String[] items = dirFile.list();
            for (int i = 0; i < items.length; i++) {
                if (items[i].endsWith(".thumbnail")) {
                    // Delete the corresponding data inserted into the database
                    String fileName = (directory + "/" + items[i]).replace(".thumbnail", ".jpg");
                    Log.d(TAG, "delete database: " + fileName);
                    String where = MediaStore.Images.Media.DATA + "=?";
                    String[] selectionArgs = {
                        fileName
                    };
                    // A failed delete is only logged, so one bad row stops neither the loop nor
                    // the folder wipe.
                    try {
                        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where,
                                selectionArgs);
                    } catch (Exception e) {
                        Log.e(TAG, String.format("clearCache got exception: %s", e.getMessage()));
                    }
                }
            }
            /* delete all items in this folder */
            FileUtil.clearDir(dirFile);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is logged as 1 or 0 rather than dereferenced, because it can be null here.
        Log.d(TAG,
                "DaemonService onStartCommand: "
                        + String.format("intent: %d, flags: %d, startId: %d",
                                intent == null ? 0 : 1, flags, startId));

        // when service restart, the intent is null
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String internalDirectory = bundle.getString("internalDirectory");
                String externalDirectory = bundle.getString("externalDirectory");
                Log.d(TAG, "internalDirectory: " + internalDirectory);
                Log.d(TAG, "externalDirectory: " + externalDirectory);

                final String PREFS_NAME = "com.huawei.camera_preferences";
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0x4);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("internalDirectory", internalDirectory);
                editor.putString("externalDirectory", externalDirectory);
                editor.apply();
                editor.commit();
            }
        } else {
            // Clearing runs on its own thread because it walks directories and issues
            // content-resolver deletes.
            Thread clearThread = new Thread(new ClearRunnable());
            clearThread.start();
        }
        // START_STICKY asks the system to recreate a killed service and call this method with a
        // null intent, which is what reaches the clearing branch above.
        return START_STICKY;
    }

    private class ClearRunnable implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "ClearRunnable: run");

            final String PREFS_NAME = "com.huawei.camera_preferences";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            ContentResolver resolver = getContentResolver();

            // Each directory is handled independently; a key that was never stored reads as null
            // and is skipped.
            String internalDirectory = settings.getString("internalDirectory", null);
            if (internalDirectory != null) {
                Log.d(TAG, "clear: " + internalDirectory + "/cache/");
                clearCache(resolver, internalDirectory);
            }

            String externalDirectory = settings.getString("externalDirectory", null);
            if (externalDirectory != null) {
                Log.d(TAG, "clear: " + externalDirectory + "/cache/");
                clearCache(resolver, externalDirectory);
            }

            // Stops the service once both folders have been processed, since nothing else is left
            // for it to do.
            stopItSelf();
        }
    }

    private void stopItSelf() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DaemonService onDestroy");
    }
}
