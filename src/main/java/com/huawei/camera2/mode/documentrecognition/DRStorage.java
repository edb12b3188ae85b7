/*
 * Saves a document capture as one file: the processed JPEG, then the original JPEG, then a
 * 20-character text marker that gives the original's length. saveData picks the folder with
 * getRectifyDirectory and writes the three parts in that order. It then reads the processed
 * image's dimensions, pushes a thumbnail to the thumbnail service, registers the file in the media
 * store and asks the storage service to refresh its space. It returns null on every path, so
 * callers learn nothing from the result.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Size;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SizeUtil;

import java.io.DataOutputStream;
import java.io.IOException;

public class DRStorage {
    private static final String TAG = ("OSGI_NCAM_" + DRStorage.class.getSimpleName());

    public static Uri saveData(Context context, byte[] jpegData, byte[] oridata, StorageService storageService, ThumbnailService thumbnailService, Location currentlocation) {
        byte[] data = jpegData;
        // When no processed JPEG is given, the original is written twice: once as the leading
        // image and once as the trailing copy that the marker describes.
        if (data == null) {
            data = oridata;
            Log.e(TAG, "data == null");
        }
        String filename = MediaNameUtil.createJpegName(System.currentTimeMillis());
        String filePath = getRectifyDirectory(storageService) + filename + ".jpg";
        Log.i(TAG, "saveData filePath == " + filePath);
        String directory = new File(filePath).getParent();
        // If the directory cannot be made or checked, the save ends before any file is opened and
        // returns null.
        if (!FileUtil.makeAndCheckDirectory(directory)) {
            Log.e(TAG, String.format("writeFile directory is not available path : %s", new Object[]{directory}));
            return null;
        }
        long size = 0;
        FileOutputStream fileOutputStream = null;
        DataOutputStream dos = null;
        try {
            // The stream opens in append mode, so the bytes go after anything already at that
            // path.
            fileOutputStream = new FileOutputStream(filePath, true);
            dos = new DataOutputStream(fileOutputStream);
            // Layout: trimmed jpeg, original jpeg, then a fixed-width tag holding the original length
            dos.write(data, 0, data.length);
            dos.write(oridata, 0, oridata.length);
            String content = getTAG((long) oridata.length);
            dos.write(content.getBytes("ISO-8859-1"));
            dos.flush();
            // dos.size() counts every byte written, which is data length plus original length plus
            // the marker; for example, 1000 + 3000 + 20 = 4020.
            size = (long) dos.size();
        } catch (IOException e3) {
            Log.e(TAG, e3.getMessage());
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e2) {
                    Log.e(TAG, e2.getMessage());
                }
            }
        }
        int filezise = (int) size;
        // Width and height come from the processed JPEG and stay 0 when its size cannot be read.
        Size screenSize = SizeUtil.getJpegSize(data);
        int width = 0;
        int height = 0;
        if (screenSize != null) {
            width = screenSize.getWidth();
            height = screenSize.getHeight();
        }
        thumbnailService.updateThumbnail(BitmapUtil.makeBitmap(data, 540, 0));
        // The media store entry gets the whole file length as its JPEG length, and the original's
        // length is passed separately.
        Storage.addImageToMediaStore(new SaveRequest.ImageSaveRequest(-1).setCr(context.getContentResolver())
                .setTitle(filename).setDate(System.currentTimeMillis()).setLocation(currentlocation).setOrientation(0)
                .setJpegLength(filezise).setSavePath(filePath).setWidth(width).setHeight(height).setSpecialFileType(0)
                .setCaptureModeType(CaptureModeType.TYPE_NORMAL), oridata.length, false);
        storageService.updateStorageSpace(null);
        return null;
    }

    /**
     * Builds the marker as "RECTIFY_" plus the decimal length, padded with spaces to 20
     * characters; for example, 3000 gives "RECTIFY_3000" plus eight spaces, and a length with more
     * than 12 digits makes the text longer than 20.
     */
    private static String getTAG(long oridatalength) {
        String TAG_TAIL = "RECTIFY_" + Long.toString(oridatalength);
        StringBuffer snapTAG = new StringBuffer(20);
        snapTAG.append(TAG_TAIL);
        for (int i = 20 - snapTAG.length(); i > 0; i--) {
            snapTAG.append(' ');
        }
        return snapTAG.toString();
    }

    /**
     * Falls back to the internal storage path when no preferred path is set; the caller puts the
     * result straight in front of the file name.
     */
    public static String getRectifyDirectory(StorageService storageService) {
        String storagePath = storageService.getCameraPreferStoragePath();
        if (storagePath == null) {
            Log.d(TAG, "save image,storage prefer path is null");
            storagePath = storageService.getCameraInternalStoragePath();
        }
        return storagePath;
    }
}
