/*
 * Reaches the private static resizeBitmap by reflection, hands it a 1920 by 1080 bitmap, and
 * checks that the result is 1440 by 1080.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The mode-switch picture of a wide sensor is cropped on both sides to 4:3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {
    @Test
    public void aSixteenToNinePictureIsCroppedToFourToThree() throws Exception {
        // The lookup is by name and parameter type, so renaming the method or changing its
        // signature fails here with NoSuchMethodException.
        Method resize = ImageUtils.class.getDeclaredMethod("resizeBitmap", Bitmap.class);
        resize.setAccessible(true);

        // The receiver is null because the method is static.
        Bitmap cropped = (Bitmap) resize.invoke(null, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));

        // 1080 × 4 / 3 = 1440. Only the size is checked, not which columns are kept.
        assertEquals(1440, cropped.getWidth());
        assertEquals(1080, cropped.getHeight());
    }
}
