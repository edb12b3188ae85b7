/*
 * A Glide bitmap transformation that cuts a centered square from the source and turns it into a
 * circle with Glide's circleCrop. The square's side comes from the larger requested dimension
 * divided by a fixed 1.4125 factor, capped at the source's shorter side. Every instance compares
 * equal, shares one hash code and writes the same identifier into the disk cache key, so Glide
 * caches them as a single transformation.
 */
package com.huawei.camera2.ui.element.materialview;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

class HwCosplayIconCrop extends BitmapTransformation {
    private static final int HALF_VALUE = 2;
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.HwCosplayIconCrop";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    private static final float HW_COSPLAY_ICON_SCALE = 141.25f / 100.0f;

    @Override
    public boolean equals(Object o) {
        return o instanceof HwCosplayIconCrop;
    }

    @Override
    public int hashCode() {
        return -1305489588;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        // Example: a 282x200 target gives ceil(282 / 1.4125) = ceil(199.6) = 200; from a 300x400
        // source the cap keeps 200, so the crop starts at (50, 100).
        int cicleSize = (int) Math.ceil((1.0f * Math.max(width, height) / HW_COSPLAY_ICON_SCALE));
        cicleSize = Math.min(cicleSize, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        // Offsets center the square. The square is limited to the source size, so offsets
        // are never negative.
        Bitmap inputCrop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cicleSize) / HALF_VALUE,
                (bitmap.getHeight() - cicleSize) / HALF_VALUE, cicleSize, cicleSize);
        Bitmap result = TransformationUtils.circleCrop(bitmapPool, inputCrop, cicleSize, cicleSize);
        // createBitmap can hand back the source object itself when the region covers all of it,
        // and that bitmap belongs to Glide, so only a separate crop is recycled.
        if (inputCrop != bitmap) {
            inputCrop.recycle();
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
