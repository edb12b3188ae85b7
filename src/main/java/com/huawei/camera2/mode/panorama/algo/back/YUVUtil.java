/*
 * Converts camera YUV preview frames into a single reused ARGB_8888 bitmap for the panorama
 * preview. createBitmap picks a path by product orientation, builds or rebuilds the shared static
 * bitmap when the frame size changes, rotates the YUV data with RotationUtil, then fills the
 * bitmap through YUV2RGB. The bitmap, the last seen size and one RenderScript context are static
 * state shared by every caller. The caller gets the same bitmap instance back on each call, and it
 * stays valid only until the next size change or until recycleSmallPreviewBitmap is called.
 */
package com.huawei.camera2.mode.panorama.algo.back;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * YUV data util
 */
public class YUVUtil {
    private static final String TAG = YUVUtil.class.getSimpleName();
    /**
     * Shared output bitmap that both createBitmap paths return; it is recycled and set to null
     * whenever it is replaced or released.
     */
    private static Bitmap smallPreviewBitmap;
    /**
     * Frame size from the last call, in preview orientation and not bitmap orientation; compared
     * on each call to decide whether the bitmap must be rebuilt.
     */
    private static int currentWidth, currentHeight;
    /**
     * Created on first use and kept for the life of the process; only the intrinsic and
     * allocations are made per call.
     */
    private static RenderScript rsYUV2RGB = null;

    /**
     * Get bitmap data of yuv data
     *
     * @param imageData    byte[]
     * @param previewWidth int
     * @param previewHight int
     * @return Bitmap
     */
    public static synchronized Bitmap createBitmap(byte[] imageData,
                                                   int previewWidth, int previewHight) {
        // Landscape products skip the 90 degree rotation and keep the bitmap in preview
        // orientation.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            return createBitmapForLandscapeProduct(imageData, previewWidth, previewHight);
        }
        if (smallPreviewBitmap == null) {
            // Width and height are swapped because the frame is rotated 90 degrees below, so a
            // 1280x720 preview gives a bitmap 720 wide and 1280 tall.
            smallPreviewBitmap = Bitmap.createBitmap(previewHight, previewWidth,
                    Bitmap.Config.ARGB_8888);
            currentWidth = previewWidth;
            currentHeight = previewHight;
        }

        // Right after the first allocation this is false; later a new size recycles the old bitmap
        // before building a new one, so any bitmap handed out earlier becomes unusable.
        if (currentHeight != previewHight || currentWidth != previewWidth) {
            if (smallPreviewBitmap != null) {
                recycleSmallPreviewBitmap();
            }

            smallPreviewBitmap = Bitmap.createBitmap(previewHight, previewWidth,
                    Bitmap.Config.ARGB_8888);
            currentWidth = previewWidth;
            currentHeight = previewHight;
        }

        byte[] imageRotatedData = RotationUtil.rotateYuv(imageData, previewWidth,
                previewHight, 90);
        // The rotated frame is converted with width and height swapped, which matches the bitmap's
        // swapped size.
        YUV2RGB(imageRotatedData, previewHight, previewWidth, smallPreviewBitmap);

        return smallPreviewBitmap;
    }

    private static synchronized Bitmap createBitmapForLandscapeProduct(byte[] imageData,
                                                                       int previewWidth,
                                                                       int previewHight) {
        if (smallPreviewBitmap == null) {
            // Unlike the portrait path, the bitmap keeps the preview width and height in their
            // original order.
            smallPreviewBitmap = Bitmap.createBitmap(previewWidth, previewHight,
                    Bitmap.Config.ARGB_8888);
            currentWidth = previewWidth;
            currentHeight = previewHight;
        }

        if (currentHeight != previewHight || currentWidth != previewWidth) {
            if (smallPreviewBitmap != null) {
                recycleSmallPreviewBitmap();
            }

            smallPreviewBitmap = Bitmap.createBitmap(previewWidth, previewHight,
                    Bitmap.Config.ARGB_8888);
            currentWidth = previewWidth;
            currentHeight = previewHight;
        }

        // A rotation of 0 is requested here, with height and width passed in the order opposite to
        // the portrait call.
        byte[] imageRotatedData = RotationUtil.rotateYuv(imageData, previewHight, previewWidth, 0);
        YUV2RGB(imageRotatedData, previewWidth, previewHight, smallPreviewBitmap);

        return smallPreviewBitmap;
    }


    @SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static void YUV2RGB(byte[] yuvByteArray, int width, int height, Bitmap bitmapOutput) {
        // Lazy creation is not synchronized in this method; the synchronized callers above
        // serialize it.
        if (rsYUV2RGB == null) {
            rsYUV2RGB = RenderScript.create(AppUtil.getContext());
        }
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(
                rsYUV2RGB, Element.U8_4(rsYUV2RGB));
        // The input is a one-dimensional byte allocation sized to the whole array, so Y and chroma
        // planes go in as one block that the intrinsic splits.
        Type.Builder yuvType = new Type.Builder(rsYUV2RGB, Element.U8(rsYUV2RGB)).setX(
                yuvByteArray.length);
        Allocation in = Allocation.createTyped(rsYUV2RGB, yuvType.create(), Allocation
                .USAGE_SCRIPT);
        // The output is width x height RGBA, and copyTo below needs the target bitmap to have the
        // same dimensions.
        Type.Builder rgbaType = new Type.Builder(rsYUV2RGB, Element.RGBA_8888(rsYUV2RGB))
                .setX(width)
                .setY(height);
        Allocation out = Allocation.createTyped(rsYUV2RGB, rgbaType.create(),
                Allocation.USAGE_SCRIPT);

        in.copyFrom(yuvByteArray);
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        out.copyTo(bitmapOutput);
        // Per-call RenderScript objects are destroyed right after the copy, and the context is
        // kept.
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();
    }


    /**
     * recycle SmallPreview Bitmap
     */
    public synchronized static void recycleSmallPreviewBitmap() {
        // Setting the field to null makes the next createBitmap allocate a fresh bitmap through
        // its null branch, even if the size is unchanged.
        if (smallPreviewBitmap != null) {
            Log.d(TAG, "recycleBitmap, recycle smallPreviewBitmap");
            smallPreviewBitmap.recycle();
            smallPreviewBitmap = null;
        }
    }

}
