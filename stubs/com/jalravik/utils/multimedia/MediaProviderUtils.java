/*
 * Stand-in for com.jalravik.utils.multimedia.MediaProviderUtils of the vendor's panorama SDK, which adds a saved
 * picture to the media provider. Here it inserts the picture's row into MediaStore's images table.
 */
package com.jalravik.utils.multimedia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds saved pictures to the media provider.
 */
public final class MediaProviderUtils {
    private MediaProviderUtils() {
    }

    /**
     * Adds a picture file of external storage to the media provider.
     *
     * @param resolver content resolver
     * @param path path of the picture file
     * @param mimeType mime type, for example "image/jpeg"
     * @param orientation orientation in degrees
     * @param location where the picture was taken, or null
     * @return the picture's uri, or null when the provider refused it
     */
    public static Uri addImageExternal(ContentResolver resolver, String path, String mimeType, int orientation,
            Location location) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // On R and later the provider places the row by its folder under the volume (it takes no path); before, by path.
        String root = Environment.getExternalStorageDirectory().getPath() + File.separator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && file.getParent() != null
                && (file.getParent() + File.separator).startsWith(root)) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, (file.getParent() + File.separator).substring(root.length()));
        } else {
            values.put(MediaStore.Images.Media.DATA, path);
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        if (location != null) {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
        }
        try {
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException e) {
            return null;
        }
    }
}
