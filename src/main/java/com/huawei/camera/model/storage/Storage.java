package com.huawei.camera.model.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.List;

/**
 * Media store helpers of the camera1 pages: makes the media store row of a picture about to be
 * written, and adds files already written to the gallery.
 */
public final class Storage {
    private static final String TAG = "Storage";

    private Storage() {
    }

    /**
     * Inserts the media store row of a picture that is still to be written.
     *
     * @param resolver the content resolver
     * @param title file title without extension
     * @param savePath folder the file goes in
     * @param dateTaken when it was taken, in milliseconds
     * @param width picture width
     * @param height picture height
     * @return the new row's uri, or null if it could not be made
     */
    public static Uri newImage(ContentResolver resolver, String title, String savePath, long dateTaken, int width,
            int height) {
        // The media store helper joins the folder and the title directly, so the folder needs a
        // trailing separator.
        PendingProcessThumbnail thumbnail = new PendingProcessThumbnail().setTitle(title).setSavePath(toFolderPath(savePath))
                .setDataTaken(dateTaken).setWidth(width).setHeight(height);
        return com.huawei.camera2.storageservice.Storage.newImage(resolver, thumbnail);
    }

    /**
     * Returns a folder path that ends with a separator, as the media store helpers join it with
     * the file name directly; the camera1 pages give folders without one.
     *
     * @param folder a folder path, may be null
     * @return the path ending with "/", or null
     */
    public static String toFolderPath(String folder) {
        // Null passes through, and a path that already ends in "/" is not doubled. For example,
        // "/x/DCIM" becomes "/x/DCIM/", while "/x/DCIM/" stays as it is.
        if (folder == null || folder.endsWith("/")) {
            return folder;
        }
        return folder + "/";
    }

    /**
     * Has the media scanner add these files to the gallery.
     *
     * @param context a context
     * @param files files already written
     */
    public static void insertPicturesToGallery(Context context, List<File> files) {
        // A null context or a null or empty list scans nothing.
        if (context == null || files == null || files.isEmpty()) {
            return;
        }
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getPath();
        }
        // With null MIME types, the scanner takes each file's type from its extension.
        MediaScannerConnection.scanFile(context, paths, null,
                (path, uri) -> Log.debug(TAG, "inserted to gallery: " + path + " -> " + uri));
    }
}
