/*
 * Lets tests produce real JPEG bytes from an NV21 YuvImage: each pixel of the requested rectangle
 * is decoded from luma and chroma into ARGB, and the pixels are handed to Bitmap's JPEG
 * compressor.
 */
package com.huawei.camera.controller;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The platform's YUV-to-JPEG encoder (native on a phone; Robolectric's YuvImage writes nothing): an NV21 image's
 * rectangle, turned to RGB, is written as a JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Only NV21 is decoded; any other format returns false without writing to the stream.
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = image.getYuvData();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = yuv[y * width + x] & 0xff;
                // NV21 stores the full luma plane, then interleaved V,U pairs, one pair per 2x2
                // block; for a 4x4 image, pixel (3,1) reads V at 16 + 0*4 + 2 = 18 and U at 19.
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                // Each channel is clamped to 0..255 because the weighted sums can overshoot.
                int r = Math.max(0, Math.min(255, Math.round(luma + 1.402f * v)));
                int g = Math.max(0, Math.min(255, Math.round(luma - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, Math.round(luma + 1.772f * u)));
                // The index is relative to the rectangle's top-left corner; alpha is always
                // opaque.
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        // The result is the compressor's own success flag.
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
