/*
 * Saves a captured JPEG byte array through Storage.addImage. save first picks a storage location,
 * internal or SD card, from a preference and the free space on each, and falls back to the other
 * location when the preferred one lacks space. It then takes width and height from EXIF and builds
 * a time-based file name before adding the image. storagePathManager is static state that
 * getPreferStoragePath creates and getStoragePath reads, so getStoragePath only works after
 * getPreferStoragePath has run.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.InternalStorageSpaceChecker;
import com.huawei.camera2.storageservice.SdCardStorageSapceChecker;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StoragePath;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class RapidStorage {
    private static StoragePath storagePathManager = null;

    public static void save(Context context, byte[] data) {
        Log.i("RapidCaptureService", "save data length :" + data.length);
        // The flag is negated: it is true when the custom configuration does not put default
        // storage on the phone. It only chooses the fallback value of the preference read below.
        boolean isDefaultStorageInternal = !CustomConfigurationUtil.isDefaultStorageLocOnPhone(context);

        // The persisted "storage_location_extension" preference decides. If it is unset, it falls
        // back to "on" when isDefaultStorageInternal is true, which makes the SD card the
        // preferred location.
        boolean isDefaultStorageExternal = "on".equals(
                PreferencesUtil.readString("persist_forever", "storage_location_extension", 3, 63,
                        isDefaultStorageInternal ? "on" : "off"));
        String preferStoragePath = RapidStorage.getPreferStoragePath(
                context, isDefaultStorageExternal);

        // Neither location has enough space, so the picture is dropped without being saved.
        if (preferStoragePath == null) {
            return;
        }

        long dateTaken = System.currentTimeMillis();
        // Slots 0 and 1 receive width and height. They start at zero so that a missing EXIF size
        // is caught by the check below.
        int extendDataLength = 3;
        int[] exifData = new int[extendDataLength];
        exifData[0] = 0;
        exifData[1] = 0;
        exifData[2] = 0;
        ExifUtil.getJpegExifForPost(data, exifData);
        int width = exifData[0];
        int height = exifData[1];
        // If EXIF gives no size, inJustDecodeBounds reads only the JPEG header into outWidth and
        // outHeight, without decoding any pixels.
        if (width == 0 || height == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length,options);
            width = options.outWidth;
            height = options.outHeight;
        }
        String pictureFileName = MediaNameUtil.createJpegName(dateTaken);
        int degree = ExifUtil.getOrientation(data);
        // The capture mode is worked out from the data and the final file path, which is the
        // chosen directory plus the generated name.
        CaptureModeType captureModeType = CameraUtil.getCaptureModeType(data,
                CaptureResultMode.NORMAL_MODE, 0, CameraUtil.getPicturePath(preferStoragePath, pictureFileName));
        Log.i("RapidCaptureService", "captureModeType is " + captureModeType);
        Storage.addImage(context.getContentResolver(), pictureFileName, preferStoragePath,
                dateTaken, null, degree, data,
                width, height, true, 0, data.length, captureModeType, true);
    }

    private static String getPreferStoragePath(Context context,
                                                 boolean isDefaultStorageExternal) {
        String preferStoragePath = null;
        storagePathManager = new StoragePath(context.getApplicationContext());
        InternalStorageSpaceChecker internalSpaceChecker = new InternalStorageSpaceChecker(
                storagePathManager);
        SdCardStorageSapceChecker externalSpaceChecker = new SdCardStorageSapceChecker(
                storagePathManager);

        // The preferred location is tried first, then the other one. For example, if the SD card
        // is preferred but full while internal storage has room, index 0 (internal) is used. If
        // both are short of space, the path stays null.
        if (isDefaultStorageExternal) {
            if (externalSpaceChecker.hasEnoughStorageSpace()) {
                preferStoragePath = getStoragePath(1);
            } else if (internalSpaceChecker.hasEnoughStorageSpace()) {
                preferStoragePath = getStoragePath(0);
            }
        } else {
            if (internalSpaceChecker.hasEnoughStorageSpace()) {
                preferStoragePath = getStoragePath(0);
            } else if (externalSpaceChecker.hasEnoughStorageSpace()) {
                preferStoragePath = getStoragePath(1);
            }
        }

        return preferStoragePath;
    }

    /**
     * Index 0 maps to the internal camera path and 1 to an SD card path. Any other index logs a
     * message and returns null.
     */
    private static String getStoragePath(int storageIndex) {
        String storagePath = null;

        switch (storageIndex) {
            case 0:
                storagePath = storagePathManager.getCameraInternalStoragePath();
                break;
            case 1:
                Set<String> externalDirectorySet = storagePathManager.getCameraSdcardStoragePathSet();
                ArrayList<String> externalPaths = new ArrayList<String>();
                if(externalDirectorySet != null){
                    Iterator<String> iterator = externalDirectorySet.iterator();
                    while(iterator.hasNext()){
                        String path = iterator.next();
                        externalPaths.add(path);
                    }
                    // Takes the first path in the set's iteration order. The path stays null when
                    // the set itself is null.
                    storagePath = externalPaths.get(0);
                }
                break;
            default:
                android.util.Log.d("RapidCaptureService", "index is invalid");
                break;
        }

        return storagePath;
    }

}
