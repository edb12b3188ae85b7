package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Loads the images of watermark stickers from files.
 */
public final class BitmapLoader {
    private static final String TAG = "WM_BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * Decodes an image file. A file that is missing or cannot be decoded gives an empty 1x1
     * bitmap, so callers can read its size.
     *
     * @param context the context
     * @param path the file path
     * @return the bitmap
     */
    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap bitmap = null;
        // A null path skips decoding and goes straight to the placeholder.
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            LogsUtil.d(TAG, "loadBitmap failed:" + path);
            // The 1x1 placeholder keeps the size readable for callers. A new ARGB_8888 bitmap
            // starts fully transparent.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
