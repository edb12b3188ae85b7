/*
 * Saves one picture in two steps. It writes the JPEG bytes to the first storage path plus "/" plus
 * the title and ".jpg" through FileUtil.writeFile, then inserts a MediaStore image row for that
 * file through DataBaseUtil.insert and returns its Uri. A failure at either step ends the save
 * with null; deleteImage removes a row by its Uri.
 */
package com.huawei.qcamera.util;

import app.common.log.helper.LogHelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore.Images;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

@SuppressLint("InlinedApi")
public class ImageFileStorage {
    private static final String TAG = "ImageFileStorage";
    /**
     * Matches the nine columns put in the second addImage: title, display name, date taken, MIME
     * type, orientation, data path, size, width and height.
     */
    private static final int CONTENT_VALUE_SIZE = 9;

    private ImageFileStorage() {

    }

    /**
     * Returns null, inserting no media entry, for a null request, when there is no storage path or
     * when writing the file fails.
     */
    public static Uri addImage(ContentResolver contentResolver,
                               SaveRequest saveRequest) {
        if (saveRequest == null) {
            return null;
        }
        String pathToSave = generateFilepath(contentResolver, saveRequest.getTitle());
        if (Util.isEmptyString(pathToSave)) {
            Log.error(TAG, "ImageFileStorage generateFilepath is null.");
            return null;
        }
        if (!FileUtil.writeFile(saveRequest.getData(), pathToSave)) {
            return null;
        }
        // The size comes from the byte array just written, so the row's SIZE equals the file's
        // byte count.
        return addImage(contentResolver, saveRequest.getData().length, pathToSave,
                saveRequest);
    }

    public static void deleteImage(ContentResolver contentResolver, Uri uri) {
        DataBaseUtil.delete(contentResolver, uri, null, null);
    }

    private static String generateFilepath(ContentResolver contentResolver, String imageTitle) {
        List<String> path = Util.generateFilepath(contentResolver);
        if (path == null || path.size() == 0) {
            return null;
        }
        // Example: first storage path D and title T give D/T.jpg; any further paths in the list
        // are ignored.
        return path.get(0) + "/" + imageTitle + ".jpg";
    }

    private static void setImageSize(ContentValues values, int width, int height) {
        values.put(Images.Media.WIDTH, width);
        values.put(Images.Media.HEIGHT, height);
    }

    public static Uri addImage(@NonNull ContentResolver resolver,
            int length, @NonNull String path, @NonNull SaveRequest saveRequest) {
        ContentValues values = new ContentValues(CONTENT_VALUE_SIZE);
        values.put(Images.ImageColumns.TITLE, saveRequest.getTitle());
        // Title and display name differ only by the .jpg suffix, matching the file name built by
        // generateFilepath.
        values.put(Images.ImageColumns.DISPLAY_NAME, saveRequest.getTitle() + ".jpg");
        values.put(Images.ImageColumns.DATE_TAKEN, saveRequest.getDate());
        values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.ORIENTATION, saveRequest.getOrientation());
        values.put(Images.ImageColumns.DATA, path);
        values.put(Images.ImageColumns.SIZE, length);
        setImageSize(values, saveRequest.getWidth(), saveRequest.getHeight());
        // Any failure of the insert, whether an IllegalArgumentException logged with its message
        // or any other Throwable logged with its stack, is swallowed and ends in null.
        try {
            return DataBaseUtil.insert(resolver, path, values, true);
        }catch (IllegalArgumentException e) {
            Log.error(TAG,
                    LogHelper.createMessage("IllegalArgumentException: ")
                            .append(e.getLocalizedMessage()).toString());
        }  catch (Throwable r) {
            Log.error(TAG, "Failed to write MediaStore", r);
        }
        return null;
    }

}
