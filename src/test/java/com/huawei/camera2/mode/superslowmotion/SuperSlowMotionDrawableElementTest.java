/*
 * Sets the drawable's bounds and starts it with a 200 by 200 size. It draws it once onto a canvas
 * over a 200 by 200 ARGB bitmap, then stops it. There is no assertion, so the check is that this
 * start, draw and stop sequence runs without throwing.
 */
package com.huawei.camera2.mode.superslowmotion;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shutter button's coil while a super slow motion recording runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuperSlowMotionDrawableElementTest {
    @Test
    public void theCoilDrawsOverTheButton() {
        // AppUtil holds the application context before the drawable is built.
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        SuperSlowMotionDrawableElement drawable = new SuperSlowMotionDrawableElement(RuntimeEnvironment.getApplication());
        drawable.setBounds(0, 0, 200, 200);
        drawable.start(200, 200);
        drawable.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        drawable.stop();
    }
}
