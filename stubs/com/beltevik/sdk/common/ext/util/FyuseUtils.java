/*
 * Stand-in for com.beltevik.sdk.common.ext.util.FyuseUtils, part of the 3D capture SDK that no registry serves: file
 * helpers for the 3D panorama pictures.
 */
package com.beltevik.sdk.common.ext.util;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.exif.ExifTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * File helpers for the 3D panorama pictures.
 */
public final class FyuseUtils {
    private static final String TAG = "FyuseUtils";

    private FyuseUtils() {
    }

    /**
     * Writes EXIF tags into a saved JPEG file, keeping the tags it already holds.
     *
     * @param file the JPEG file
     * @param tags the tags to write
     */
    public static void setExifTags(File file, List<ExifTag> tags) {
        if (file == null || tags == null || !file.exists()) {
            Log.warn(TAG, "setExifTags: no file or no tags");
            return;
        }
        try {
            byte[] jpeg = Files.readAllBytes(file.toPath());
            ExifInterface exif = new ExifInterface();
            exif.readExif(jpeg);
            for (ExifTag tag : tags) {
                exif.setTag(tag);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                exif.writeExif(jpeg, out);
            }
        } catch (IOException e) {
            Log.error(TAG, "setExifTags failed: " + e.getMessage());
        }
    }
}
