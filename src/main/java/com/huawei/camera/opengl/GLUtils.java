/*
 * Reads a region of the current GL frame buffer into a downsampled, vertically flipped ARGB array,
 * and blurs such arrays into bitmaps. createBlurBitmap runs boxBlurFilter twice. Each pass blurs
 * along rows and writes its output transposed, so the second pass blurs the other axis and
 * restores the orientation. clamp keeps sample indices inside a row.
 */
package com.huawei.camera.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.huawei.camera.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Provides OpenGL utility methods for thumbnail.
 * 
 */
public class GLUtils {

    private static final String TAG = "CAMERA3_" + GLUtils.class.getSimpleName();

    /**
     * @param n
     *            input.
     * @return the smallest power of 2 not less than n.
     */
    public static int nextPowerOf2(int n) {
        // Above 2^30 the result would be 2^31, which overflows int, so such inputs are rejected
        // along with zero and negatives.
        if (n <= 0 || n > (1 << 30))
            throw new IllegalArgumentException("n is invalid: " + n);
        // Subtracting one keeps exact powers unchanged, and the shifts copy the top set bit into
        // every lower bit. Example: 5 becomes 4, then 7, and returns 8; 8 becomes 7 and returns 8.
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    // Reads a frame buffer region, downsampled by k and flipped vertically, into ARGB pixels.
    public static boolean readPixelsFromTexture(int startX, int startY, int width, int height,
            int[] pixels, int k) {
        Log.begin(TAG, "readPixelsFromTexture");

        Log.begin(TAG, "IntBuffer.allocate");
        IntBuffer buf = IntBuffer.allocate(width * height);
        Log.end(TAG, "IntBuffer.allocate");
        if (buf == null || buf.array() == null || buf.array().length != width * height) {
            Log.end(TAG, "createTexture");
            return false;
        }
        ((Buffer) buf).position(0);
        Log.begin(TAG, "glReadPixels");
        GLES20.glReadPixels(startX, startY, width, height,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Log.end(TAG, "glReadPixels");
        ((Buffer) buf).position(0);

        int[] orgPixels = buf.array();
        int orgWidth = width;
        // The output is width/k by height/k, dropping leftover rows and columns, and pixels must
        // hold that many entries. Example: 1080x1440 with k=5 gives 216x288.
        width = orgWidth / k;
        height = height / k;
        // Convert the red and blue pixel formats... GL uses ABGR, not ARGB
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // Takes the pixel at row y*k, column x*k, keeping one pixel per k by k block
                // without averaging.
                int pixel = orgPixels[(y * orgWidth + x) * k];
                int r = (pixel & 0x00ff0000) >> 16;
                int g = (pixel & 0x0000ff00);
                int b = (pixel & 0x000000ff);
                int a = (pixel & 0xff000000);
                pixel = a | (b << 16) | g | r;
                // GL rows start at the bottom, so row y is stored as row height-1-y to put the
                // image top side up.
                pixels[(height - 1 - y) * width + x] = pixel;
            }

        ((Buffer) buf).clear();
        Log.end(TAG, "readPixelsFromTexture");
        return true;
    }

    /**
     * @param width
     * @param height
     * @param radius
     * @param pix
     *            original pixels.
     * @return a new bitmap which has been blured.
     */
    public static Bitmap createBlurBitmap(int width, int height, int radius, int[] pix) {
        Log.begin(TAG, "createBlurBitmap");

        int[] srcPix = new int[width * height];
        boxBlurFilter(pix, srcPix, width, height, width, radius);
        // The second pass writes into pix, so the caller's array is overwritten with the blurred
        // result. Only this pass's alpha survives, because alpha is never summed.
        boxBlurFilter(srcPix, pix, height, width, height, radius);

        Bitmap bitmap = Bitmap.createBitmap(pix, width, height,
                Bitmap.Config.ARGB_8888);
        Log.end(TAG, "createBlurBitmap");
        return bitmap;
    }

    /**
     * Blurs each row with a running sum over 2r+1 pixels, repeating edge pixels beyond the row
     * ends, and writes row y into column y of out. Rows before heightStartFade get alpha 255.
     * Later rows fall linearly to zero at the last row.
     */
    public static void boxBlurFilter(int in[], int[] out, int width, int height, int heightStartFade,
            int r) {
        Log.begin(TAG, "boxBlurFilter");

        int inIndex = 0;
        int tableSize = width - 1;
        r = Math.max(1, r);
        int divide = r * 2 + 1;
        // Maps every possible channel sum, at most 255*divide, to sum/divide without a division
        // per pixel. Example: r=50 gives divide 101 and 25856 entries.
        int[] table = new int[256 * divide];
        for (int i = 0; i < 256 * divide; i++)
            table[i] = i / divide;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int tr = 0, tg = 0, tb = 0;

            for (int i = -r; i <= r; i++) {
                int rgb = in[inIndex + clamp(i, 0, tableSize)];
                tr += (rgb & 0xff0000) >> 16;
                tg += (rgb & 0xff00) >> 8;
                tb += rgb & 0xff;
            }

            int alpha;
            if (y < heightStartFade) {
                alpha = 255;
            } else {
                // Example: height 10, heightStartFade 5: row 5 gets 255*4/5=204 and row 9 gets 0.
                alpha = (255 * (height - y - 1)) / (height - heightStartFade);
            }

            for (int x = 0; x != width; x++) {
                out[outIndex] = (alpha << 24) | (table[tr] << 16) | (table[tg] << 8)
                        | table[tb];
                // Slides the window one step by removing the pixel at x-r and adding the one at
                // x+r+1, both clamped into the row.
                int left = x - r;
                int right = x + r + 1;
                left = clamp(left, 0, tableSize);
                right = clamp(right, 0, tableSize);
                int rgb1 = in[inIndex + left];
                int rgb2 = in[inIndex + right];
                tr += ((rgb2 & 0xff0000) - (rgb1 & 0xff0000)) >> 16;
                tg += ((rgb2 & 0xff00) - (rgb1 & 0xff00)) >> 8;
                tb += (rgb2 & 0xff) - (rgb1 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
        Log.end(TAG, "boxBlurFilter");
    }

    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

}
