/*
 * Checks that SecureCameraTransition calls its completion callback once its cover view has been
 * drawn. The test starts the transition window with a null first argument and a callback that sets
 * a flag. It then draws the cover into a small bitmap and drains the main looper before checking
 * the flag.
 */
package com.huawei.camera.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cover window that the secure camera shows while it hands over to another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class SecureCameraTransitionTest {
    @Test
    public void theCoverTellsTheCallbackOnceItIsDrawn() {
        com.huawei.camera2.utils.AppUtil.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the lambda can write the flag.
        boolean[] told = new boolean[1];
        SecureCameraTransition transition = new SecureCameraTransition(activity);

        transition.startTransitionWindow(null, () -> told[0] = true);
        // The cover view is read by reflection from the field named mContent.
        View cover = ReflectionHelpers.getField(transition, "mContent");
        // Robolectric does not draw windows on its own, so the view is drawn by hand into a 10x10
        // bitmap.
        cover.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The callback may be posted rather than called inline, so queued main-looper work runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
    }
}
