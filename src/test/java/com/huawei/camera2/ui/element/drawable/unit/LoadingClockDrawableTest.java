/*
 * Starts the loading clock, resets it, then draws it onto a canvas that records the highest paint
 * alpha passed to any drawPath call. The test expects that maximum to be zero.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The loading clock's ticks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingClockDrawableTest {
    @Test
    public void aResetClockDrawsItsTicksTransparent() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        LoadingClockDrawable clock = new LoadingClockDrawable(RuntimeEnvironment.getApplication());
        // Bounds are set before drawing so the ticks lie in a 200 by 200 area, the same size as
        // the bitmap behind the canvas.
        clock.setBounds(0, 0, 200, 200);
        // The clock is started first so the reset has running state to undo.
        clock.start();
        clock.reset();
        int[] maxAlpha = new int[1];
        // The canvas subclass replaces drawPath with recording only, so nothing is painted. The
        // one-element array lets the anonymous class write the value back.
        clock.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                maxAlpha[0] = Math.max(maxAlpha[0], paint.getAlpha());
            }
        });
        // If drawPath is never called, maxAlpha stays 0 and this passes as well.
        assertEquals(0, maxAlpha[0]);
    }
}
