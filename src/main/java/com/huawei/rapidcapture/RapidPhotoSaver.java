/*
 * Writes a JPEG byte array to storage. It picks internal or SD card storage from the location
 * preference and free space, reads the image size from EXIF or by decoding bounds, names the file
 * by capture time, and hands one save request to Storage. The static storagePath is rebuilt on
 * each saveJpeg call and then read by getStoragePathByIndex, so that helper depends on saveJpeg
 * having set it first.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.InternalStorageSpaceChecker;
import com.huawei.camera2.storageservice.SaveRequest;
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
import java.util.Set;

final class RapidPhotoSaver {
    private static final String TAG = "RapidCaptureService: " + RapidPhotoSaver.class.getSimpleName();
    private static StoragePath storagePath = null;

    private RapidPhotoSaver() {
    }

    /**
     * Index 0 is the internal camera path and 1 the first entry of the SD card path set in its
     * iteration order; a null set or any other index gives null.
     */
    private static String getStoragePathByIndex(int index) {
        String path;
        switch (index) {
            case 0:
                path = storagePath.getCameraInternalStoragePath();
                break;
            case 1:
                Set<String> sdPathSet = storagePath.getCameraSdcardStoragePathSet();
                ArrayList<String> list = new ArrayList<>(0);
                if (sdPathSet != null) {
                    list.addAll(sdPathSet);
                    return list.get(0);
                }
                path = null;
                break;
            default:
                Log.debug(TAG, "index is invalid");
                path = null;
                break;
        }
        return path;
    }

    static void saveJpeg(Context context, byte[] data) {
        Log.info(TAG, "save data length :{}", Integer.valueOf(data.length));
        // Whether the storage location preference points to the SD card
        boolean isRapidSlave = "on".equals(PreferencesUtil.readString("persist_forever",
                "storage_location_extension", 3, 55, CustomConfigurationUtil.isDefaultStorageLocOnPhone(context)
                        ? "off" : "on"));
        // When no preference is stored, the default is SD card only if the configuration says
        // storage is not on the phone by default; storagePath must be built here before either
        // checker or getStoragePathByIndex uses it.
        storagePath = new StoragePath(context.getApplicationContext());
        InternalStorageSpaceChecker internalStorageChecker = new InternalStorageSpaceChecker(storagePath);
        SdCardStorageSapceChecker sdCardStorageChecker = new SdCardStorageSapceChecker(storagePath);
        String target = null;
        /*
         * Priority:
         * Preference off:
         * 1.internal storage
         * 2.Sdcard
         * Preference on:
         * 1.Sdcard
         * 2.internal storage
         */
        if (isRapidSlave) {
            // With the preference on, SD card is tried first and internal storage only when the
            // card lacks space; for example, a full card and free internal storage gives index 0.
            if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                target = getStoragePathByIndex(1);
            } else if (internalStorageChecker.hasEnoughStorageSpace()) {
                target = getStoragePathByIndex(0);
            }
        } else if (internalStorageChecker.hasEnoughStorageSpace()) {
            target = getStoragePathByIndex(0);
        } else if (sdCardStorageChecker.hasEnoughStorageSpace()) {
            target = getStoragePathByIndex(1);
        }
        // When neither storage has room, or no path resolves, the image is not saved and nothing
        // is reported.
        if (target == null) {
            return;
        }
        long dateTaken = System.currentTimeMillis();
        // Slot 0 is read as width and slot 1 as height; a zero in either slot triggers the
        // fallback below.
        int[] exif = new int[]{0, 0, 0};
        ExifUtil.getJpegExifForPost(data, exif);
        int width = exif[0];
        int height = exif[1];

        if (width == 0 || height == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding only the bounds reads the header for outWidth and outHeight without
            // allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        String title = MediaNameUtil.createJpegName(dateTaken);
        int orientation = ExifUtil.getOrientation(data);
        CaptureModeType captureModeType = CameraUtil.getCaptureModeType(data, CaptureResultMode.NORMAL_MODE, 0,
                CameraUtil.getPicturePath(target, title));
        Log.info(TAG, "captureModeType is {}", new CaptureModeType[] {captureModeType});
        // Saved with no location and no callback, added to the media store, with the JPEG's own
        // orientation and length.
        Storage.addAndWriteImage(new SaveRequest.ImageSaveRequest(-1).setCr(context.getContentResolver())
                .setThumbnailMatchJpeg(false).setTitle(title).setSavePath(target)
                .setDate(dateTaken).setLocation(null).setOrientation(orientation).setJpeg(data).setWidth(width)
                .setHeight(height).setAddToMediaStore(true).setPictureSavedCallback(null)
                .setSpecialFileType(0).setJpegLength(data.length).setCaptureModeType(captureModeType)
                .setIsInDocRecog(null), true);
    }
}
