/*
 * Builds a thumbnail of the newest JPEG in the first storage folder and rotates it to the image's
 * stored orientation. A static block looks up the methods of android.media.ThumbnailUtils by
 * reflection once. getLastImageThumbnail queries MediaStore for a single row, calls
 * createImageThumbnail(String, int) reflectively on its file path, then wraps the result in a
 * loader whose constructor does the rotation. Any failure along the way returns null instead of a
 * loader.
 */
package app.util2;

import app.camera.CameraConstants;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ThumbnailLoader {
    private static final String TAG = "Thumbnail";
    /**
     * Stays null if the class cannot be found or read; getLastImageThumbnail then finds no method
     * and returns null.
     */
    private static Method[] thumbnailUtilsMethods;
    private static Class thumbnailUtilsClass;

    static {
        String message = "thumbnailUtilsMethodList initialize failed.";
        try {
            thumbnailUtilsClass = Class.forName("android.media.ThumbnailUtils");
            thumbnailUtilsMethods = thumbnailUtilsClass.getMethods();
        } catch (ClassNotFoundException ex) {
            message = "Class(android.media.ThumbnailUtils) not found.";
            Log.error(ThumbnailLoader.TAG, message);
        } catch (SecurityException ex) {
            Log.error(ThumbnailLoader.TAG, message);
        }
    }

    private Bitmap thumbnail;

    /**
     * Constructor.
     *
     * @param thumbnail Bitmap instance as a thumbnail.
     * @param angle     Angle with which the thumbnail will be rotated.
     */
    public ThumbnailLoader(Bitmap thumbnail, int angle) {
        // Angle 0 keeps the bitmap untouched.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            // Rotates about the centre; example: 90 degrees on 640x480 turns about (320, 240), and
            // createBitmap sizes the result to the turned bounds, 480x640.
            matrix.setRotate(angle, 0.5f * thumbnail.getWidth(), 0.5f * thumbnail.getHeight());
            try {
                Bitmap rotated = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix,
                        true);
                // createBitmap can hand back the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (rotated != thumbnail) {
                    thumbnail.recycle();
                    thumbnail = rotated;
                }
            } catch (IllegalArgumentException ex) {
                // If the rotation fails, the unrotated bitmap is kept.
                Log.error(TAG, "IllegalArgumentException :" + ex.getLocalizedMessage());
            } catch (Throwable t) {
                Log.warn(TAG, "Failed to rotate thumbnail", t);
            }
        }
        this.thumbnail = thumbnail;
    }

    /**
     * Query the last JPEG image of MediaStore.Images.Media in the first folder,
     * such as Image path, the Image Id, Image orientation, and create its thumbnail.
     *
     * @param resolver The resolver of the camera activity.
     * @return The thumbnail of the last image taken, or null if none could be created.
     */
    public static ThumbnailLoader getLastImageThumbnail(ContentResolver resolver) {
        ImageRecord record = null;
        Cursor cursor = null;
        List<String> folders = CameraConstants.getStoragePaths(resolver);
        // Without storage paths no query runs and the method returns null.
        if (folders != null && folders.size() != 0) {
            String path = folders.get(0);
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The limit parameter asks the provider for one row only.
            Uri queryUri= baseUri.buildUpon().appendQueryParameter("limit","1").build();
            String[] projections = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
            String selection = MediaStore.Images.Media.MIME_TYPE
                    + "='image/jpeg' AND " + MediaStore.Images.Media.BUCKET_ID + "="
                    + String.valueOf(path.toLowerCase(Locale.ENGLISH).hashCode());
            try {
                // Newest capture date first; an equal date is settled by the larger id.
                String sort = MediaStore.Images.Media.DATE_TAKEN + " DESC," + MediaStore.Images.Media._ID + " DESC";
                cursor = resolver.query(queryUri, projections, selection, null, sort);
                // Column indexes follow the projection order: 0 is the id, 1 the orientation, 3
                // the file path.
                if (cursor != null && cursor.moveToFirst()) {
                    Log.debug(TAG, "getLastImageThumbnail = {}", new String[] { cursor.getString(3) });
                    long id = cursor.getLong(0);
                    int orientation = cursor.getInt(1);
                    String picturePath = cursor.getString(3);
                    Uri url = ContentUris.withAppendedId(baseUri, id);
                    record = new ImageRecord(orientation, url, picturePath);
                }
            } finally {
                // The cursor is closed even if the query or reading throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (record == null) {
            return null;
        }

        Bitmap bitmap;
        Method method = null;
        String methodName = "createImageThumbnail";
        // The path and kind 1 are passed as the (String, int) arguments.
        Object[] args = new Object[] { record.path, 1 };
        if (thumbnailUtilsMethods != null) {
            // Takes the method with a matching name and (String, int) parameters.
            for (Method m : thumbnailUtilsMethods) {
                if (m.getName().equals(methodName)
                        && Arrays.equals(m.getParameterTypes(), new Class[] { String.class, int.class })) {
                    method = m;
                    break;
                }
            }
            if (method == null) {
                Log.error(TAG, "Can't findMethod method: " + methodName);
            }
        }

        Object bm = null;
        if (method != null) {
            try {
                // createImageThumbnail is static, so the class object passed as the receiver is
                // ignored.
                bm = method.invoke(thumbnailUtilsClass, args);
            } catch (IllegalAccessException ex) {
                Log.error(TAG, "reflectInvoke:" + methodName + " IllegalAccessException");
            } catch (InvocationTargetException ex) {
                Log.error(TAG, "reflectInvoke:" + methodName + " InvocationTargetException");
            }
        }

        bitmap = (Bitmap) bm;
        int orientation = record.orientation;
        ThumbnailLoader loader = null;
        if (bitmap == null) {
            Log.error(TAG, "Failed to create thumbnail from null bitmap");
        } else {
            // The stored MediaStore orientation becomes the constructor's rotation angle.
            loader = new ThumbnailLoader(bitmap, orientation);
        }
        return loader;
    }

    /**
     * Get Bitmap instance of the thumbnail.
     *
     * @return Bitmap instance of the thumbnail.
     */
    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    @SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
    private static final class ImageRecord {
        private final int orientation;

        private final String path;

        ImageRecord(int orientation, Uri url, String path) {
            this.orientation = orientation;
            this.path = path;
        }
    }
}
