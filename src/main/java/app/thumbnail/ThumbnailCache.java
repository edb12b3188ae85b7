/*
 * Process-wide static store for the last thumbnail: a full-size bitmap, a small bitmap, its
 * modification date and its title. requestStartupThumbnail needs a completed
 * security-authorization preference. It first fills fullSizeBitmap from the private Thumbnail
 * directory when nothing is displayed, then runs UpdateLastThumbnailTask with a ThumbnailLogUtil.
 * That callback forwards to dispatchStartupThumbnail, which passes a bitmap to the registered
 * callback or, on null, clears both bitmaps and the directory. startupRequired is true only during
 * that request call. getDisplayBitmap prefers the small bitmap over the full-size one.
 */
package app.thumbnail;

import app.beauty.FeatureViewUtil;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.camera2.api.exception.BindingNotFoundException;
import com.huawei.camera2.function.thumbnail.UpdateLastThumbnailTask;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.io.IOException;

public final class ThumbnailCache
{
    private static final String TAG = "b";
    private static final String THUMBNAIL_DIR = "Thumbnail";
    public static final int DEFAULT_FLAG = 0;
    /**
     * The full size bitmap.
     */
    private static Bitmap fullSizeBitmap;
    /**
     * The bitmap for most of UI showing.
     */
    private static Bitmap smallBitmap;
    /**
     * The date modified.
     */
    private static long dateModified = -1;
    /**
     * Compared with a caller's path in isSameThumbnail; set through setTitle or setStartupInfo.
     */
    private static String title;

    private static UpdateLastThumbnailTask.OnThumbnailCallback callback;
    /**
     * Set just before requestThumbnail and reset in the finally block, so it is true only while
     * that call runs, including when it throws.
     */
    private static boolean startupRequired = false;

    /* Receives the startup thumbnail; a null bitmap clears the cached thumbnails. */
    public static void dispatchStartupThumbnail(Bitmap bitmap)
    {
        // A null bitmap also empties the private Thumbnail directory, so a later
        // startupThumbnailLoad finds no cached file.
        if (bitmap == null)
        {
            Log.warn(TAG, "executeRequireStartupThumbnail bitmap is null");
            fullSizeBitmap = null;
            smallBitmap = null;
            FileUtil.clearDir(AppUtil.getContext().getDir(THUMBNAIL_DIR, Context.MODE_PRIVATE));
        }
        else
        {
            Log.info(TAG, "executeRequireStartupThumbnail requireBitmap: " + bitmap
                    + ", thumbnailInfo: " + getThumbnailInfo());
            // With no callback registered, a non-null bitmap is only logged and dropped.
            if (callback != null)
            {
                callback.onThumbnail(bitmap);
            }
        }
    }

    public static void requestStartupThumbnail(Context context)
    {
        Log startupLog = Log.begin(TAG, "executeRequireStartupThumbnail");

        // Only continue once the security authorization has been completed.
        boolean hasSecurity = "done".equals(PreferencesUtil.readString("persist_never_restore",
                "security_authorize_welomce", null));
        if (!hasSecurity)
        {
            Log.info(TAG, "requireStartupThumbnail has no permission!");
        }
        else
        {
            // Loads the cached thumbnail before the task runs, so something can be displayed
            // meanwhile; this also happens when context is null.
            startupThumbnailLoad();
            try
            {
                startupRequired = true;
                if (context == null)
                {
                    Log.warn(TAG, "executeRequireStartupThumbnail context is invalid!");
                }
                else
                {
                    UpdateLastThumbnailTask task = new UpdateLastThumbnailTask();
                    task.requestThumbnail(context, new ThumbnailLogUtil());
                }
            }
            catch (BindingNotFoundException ex)
            {
                Log.warn(TAG, "executeRequireStartupThumbnail catch BindingNotFoundException!");
            }
            finally
            {
                startupRequired = false;
            }
        }
        startupLog.end();
    }

    private static void startupThumbnailLoad()
    {
        // Skipped when a bitmap is already displayable, so the disk cache never replaces one in
        // memory.
        if (getDisplayBitmap() == null)
        {
            Log task = Log.begin(TAG, "getCacheThumbnail");
            Bitmap cacheThumbnail;
            File dir = AppUtil.getContext().getDir(THUMBNAIL_DIR, Context.MODE_PRIVATE);
            if (dir == null)
            {
                Log.warn(TAG, "getCacheThumbnail directory is illegal!");
                cacheThumbnail = null;
            }
            else
            {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0)
                {
                    // Only the first entry returned by listFiles is decoded.
                    cacheThumbnail = getRecentThumbnail(files[0]);
                }
                else
                {
                    cacheThumbnail = null;
                    Log.warn(TAG, "getCacheThumbnail directory is empty!");
                }
            }
            // Also assigns null when nothing could be loaded; this is reached only when both
            // bitmaps yield nothing to display.
            fullSizeBitmap = cacheThumbnail;
            task.end();
        }
    }

    private static Bitmap getRecentThumbnail(File latestFile)
    {
        Bitmap resultThumbnail;
        if (latestFile == null)
        {
            resultThumbnail = null;
            Log.warn(TAG, "getCacheThumbnail latestFile is null!");
        }
        else
        {
            // Stays empty when getCanonicalPath throws, which makes the check below return a null
            // bitmap.
            String fileCanonicalPath = "";
            try
            {
                fileCanonicalPath = latestFile.getCanonicalPath();
                Log.debug(TAG, "getCacheThumbnail fileCanonicalPath:" + fileCanonicalPath);
            }
            catch (IOException ex)
            {
                FeatureViewUtil.appendIoError(ex, new StringBuilder("IOException message:"), TAG);
            }
            if (StringUtil.isEmptyString(fileCanonicalPath))
            {
                resultThumbnail = null;
                Log.warn(TAG, "getCacheThumbnail fileCanonicalPath is illegal!");
            }
            else
            {
                String name = FileUtil.getFileName(fileCanonicalPath);
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // Files whose name starts with "VID_" are decoded as RGB_565 (2 bytes per pixel)
                // rather than ARGB_8888 (4 bytes).
                if (!StringUtil.isEmptyString(name) && name.startsWith("VID_"))
                {
                    config = Bitmap.Config.RGB_565;
                }
                resultThumbnail = GalleryThumbnailHelper.loadCachedBitmap(fileCanonicalPath, config);
                Log.info(TAG, "getCacheThumbnail bitmap:" + resultThumbnail);
            }
        }
        return resultThumbnail;
    }

    public static Bitmap getSmallBitmap()
    {
        return smallBitmap;
    }

    public static Bitmap getDisplayBitmap()
    {
        return (smallBitmap == null) ? fullSizeBitmap : smallBitmap;
    }

    public static String getThumbnailInfo()
    {
        // An absent bitmap counts as 0 bytes in the report.
        int fullBitmapSize = fullSizeBitmap == null ? 0 : fullSizeBitmap.getAllocationByteCount();
        int smallBitmapSize = smallBitmap == null ? 0 : smallBitmap.getAllocationByteCount();
        return "fullSizeBitmap: " + fullSizeBitmap
                + ", fullSizeBitmap size:" + fullBitmapSize + ", smallBitmap:" + smallBitmap
                + ", smallBitmap size:" + smallBitmapSize + ", dateModified:" + dateModified
                + ", isInStartupRequired:" + startupRequired;
    }

    /**
     * Get the file name of the path, not included file extension.
     *
     * @return the name without extension, or null if it has no extension
     */
    public static String getFileNameWithoutExtension(String path)
    {
        String imageName = FileUtil.getFileName(path);
        // Examples: "IMG_1.jpg" gives "IMG_1", ".nomedia" (dot at index 0) is returned whole, and
        // "README" gives null.
        int index = imageName.lastIndexOf(".");
        if (index > 0)
        {
            return imageName.substring(0, index);
        }
        else if (index == 0)
        {
            return imageName;
        }
        else
        {
            return null;
        }
    }

    public static boolean isStartupRequired()
    {
        return startupRequired;
    }

    public static boolean isSameThumbnail(long date, String path)
    {
        // -1 marks an unset date, so nothing matches until a real date and a title have been
        // stored.
        return path != null && path.equals(title) && date != -1 && date == dateModified;
    }

    public static void setOnThumbnailCallback(UpdateLastThumbnailTask.OnThumbnailCallback
        callback)
    {
        ThumbnailCache.callback = callback;
    }

    public static void setDateModified(long date)
    {
        ThumbnailCache.dateModified = date;
    }

    public static void clearFullSizeBitmap()
    {
        ThumbnailCache.fullSizeBitmap = null;
    }


    public static void setSmallBitmap(Bitmap bitmap)
    {
        ThumbnailCache.smallBitmap = bitmap;
    }

    /**
     * set ThumbnailStartupInfo
     */
    public static void setStartupInfo(long date, Bitmap bitmap, String title)
    {
        // Any invalid input leaves every field unchanged. Otherwise the small bitmap is cleared,
        // so getDisplayBitmap returns the new full-size bitmap.
        if (StringUtil.isEmptyString(title) || bitmap == null || date == -1)
        {
            Log.warn(TAG, "setThumbnailStartupInfo input parameter is invalid! title is isEmptyString:"
                    + StringUtil.isEmptyString(title) + ", bitmap:" + bitmap + ", dateModified:" + date);
        }
        else
        {
            setDateModified(date);
            fullSizeBitmap = bitmap;
            setTitle(title);
            setSmallBitmap(null);
        }
    }

    public static void setTitle(String title)
    {
        ThumbnailCache.title = title;
    }

    public static void clearCallback()
    {
        callback = null;
    }
}
