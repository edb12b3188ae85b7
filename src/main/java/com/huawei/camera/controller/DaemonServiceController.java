/*
 * Decides, when the camera pauses, whether DaemonService must be started for thumbnail files left
 * in the cache folders of internal and external storage. onPause checks each storage root from
 * StorageLocationManager and adds the root path as an intent extra for each one whose cache folder
 * holds a thumbnail file. The service starts once, with one or both extras, and only if at least
 * one root matched.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.content.Intent;

import com.huawei.camera.util.Log;

import java.io.File;

public class DaemonServiceController {
    private static final String TAG = "CAMERA3_" + DaemonServiceController.class.getSimpleName();
    private Context mContext;

    public DaemonServiceController(Context context) {
        this.mContext = context;
    }

    public void onPause() {
        Intent intent = new Intent(mContext.getApplicationContext(), DaemonService.class);
        boolean needStartService = false;

        String internalDirectory = StorageLocationManager.instance().getInternalDirectory();
        boolean isInternalDirectoryExist = false;
        // A null root is skipped and counts as having nothing pending.
        if (internalDirectory != null) {
            File tempInternal = new File(internalDirectory + "/cache/");
            isInternalDirectoryExist = isCacheBitmapExist(tempInternal);
        }
        if (isInternalDirectoryExist) {
            Log.d(TAG, String.format("%s has unsaved files", internalDirectory));
            intent.putExtra("internalDirectory", internalDirectory);
            needStartService = true;
        }

        String externalDirectory = StorageLocationManager.instance().getExternalDirectory();
        boolean isExternalDirectoryExist = false;
        if (externalDirectory != null) {
            File tempExternal = new File(externalDirectory + "/cache/");
            isExternalDirectoryExist = isCacheBitmapExist(tempExternal);
        }
        if (isExternalDirectoryExist) {
            Log.d(TAG, String.format("%s has unsaved files", externalDirectory));
            intent.putExtra("externalDirectory", externalDirectory);
            needStartService = true;
        }

        if (needStartService) {
            Log.d(TAG, "start DaemonService");
            mContext.startService(intent);
        } else {
            Log.d(TAG, "do not need start DaemonService");
        }
    }

    /**
     * Whether the cache directory contains any thumbnail buffer file.
     */
    private boolean isCacheBitmapExist(final File dirFile) {
        // A missing path, a non-directory or a null listing all count as empty; the scan stops at
        // the first name containing .thumbnail anywhere, so both a.thumbnail and a.thumbnail.tmp
        // match.
        if (null != dirFile && dirFile.isDirectory()) {
            String[] items = dirFile.list();
            if (null != items) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i].contains(".thumbnail")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
