/*
 * Forwards every thumbnail the task delivers, null included, to
 * ThumbnailCache.dispatchStartupThumbnail. It also offers two static string helpers: one joins
 * three strings, the other appends a value to a builder and logs the result.
 */
package app.thumbnail;

import android.graphics.Bitmap;

import com.huawei.camera2.function.thumbnail.UpdateLastThumbnailTask;
import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class ThumbnailLogUtil implements UpdateLastThumbnailTask.OnThumbnailCallback
{
    public static String concat3(final String pre, final String mid, final String suffix)
    {
        return new StringBuilder(pre).append(mid).append(suffix).toString();
    }

    public static void appendAndLog(StringBuilder hintBuilder, String concatedValue, String logPrefix)
    {
        hintBuilder.append(concatedValue);
        Log.debug(logPrefix, hintBuilder.toString());
    }

    @Override
    public void onThumbnail(Bitmap bitmap) {
        ThumbnailCache.dispatchStartupThumbnail(bitmap);
    }
}
