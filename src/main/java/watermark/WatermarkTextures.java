/*
 * Decodes the front or back watermark PNG from the path AutoWatermarkUtil supplies and uploads a
 * bitmap into a mipmapped GL texture. Loading returns null on failure and texture creation returns
 * -1. The GLES20 calls need a current GL context on the calling thread.
 */
package watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.Log;

public final class WatermarkTextures
{
    public static final int DEFAULT_VALUE = 0;

    public static int createWatermarkTexture(Bitmap bitmap)
    {
        // glGenTextures writes names into an array, and 0 is never a valid texture name, so 0 here
        // means failure.
        final int[] htexture = new int[1];
        GLES20.glGenTextures(1, htexture, 0);
        if (htexture[0] == 0)
        {
            Log.error("a", "Could not generate a new GL texture object!");
            return -1;
        }

        Log.debug("a", "bitmap != null");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, htexture[0]);

        // Trilinear minification samples mipmap levels, which is why glGenerateMipmap must run
        // after the upload.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // The bitmap must be non-null; it is not recycled here, so the caller keeps it.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // Unbinding keeps later GL_TEXTURE_2D calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return htexture[0];
    }

    public static Bitmap loadWatermarkBitmap(boolean isFront)
    {
        String logTag = "watermarkPath is null";
        if (AutoWatermarkUtil.getWatermarkPngPath(isFront) == null)
        {
            Log.error("a", logTag);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the file's own pixel size, with no density scaling.
        options.inScaled = false;   // No pre-scaling

        Bitmap bitmapTmp = BitmapFactory.decodeFile(AutoWatermarkUtil.getWatermarkPngPath(isFront), options);
        // A failed decode and a zero-sized image both end in null.
        if (null != bitmapTmp && (bitmapTmp.getHeight() > 0) && (bitmapTmp.getWidth() > 0))
        {
            return bitmapTmp;
        }
        Log.error("a", "error origin bitmap " + bitmapTmp);
        return null;
    }
}
