/*
 * Places a component without a background in a FrameLayout inside a set-up activity, with a
 * listener that flips a flag. It then draws the parent into a bitmap and expects the flag set once
 * the main looper has run.
 */
package com.huawei.rapidcapture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-draw notice of the rapid capture background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundCameraComponentTest {
    @Test
    public void drawingTheParentOfAComponentWithoutBackgroundTellsTheListener() {
        // setup() takes the activity through create, start and resume, so its content view can be
        // set.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(context);
        context.setContentView(parent);
        BackgroundCameraComponent component = new BackgroundCameraComponent(context);
        boolean[] told = {false};
        component.setListener(() -> told[0] = true);
        // The component's 100 by 100 size matches the bitmap drawn into below.
        parent.addView(component, 100, 100);
        // Runs queued work before the draw.
        ShadowLooper.idleMainLooper();
        parent.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Runs queued work again after the draw, so a notice posted while drawing reaches the
        // listener before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(told[0]);
    }
}
