/*
 * Drives RapidPlaceHolderActivity through its lifecycle with a controller and sets the power state
 * through the PowerManager shadow, so a screen-off broadcast can arrive while the screen still
 * counts as interactive. While alive the activity is what getInstance returns, and after destroy
 * getInstance gives null.
 */
package com.huawei.rapidcapture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The placeholder over the lock screen: it stands until the screen really goes off, then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RapidPlaceHolderActivityTest {
    @Test
    public void placeholderClosesWhenTheScreenGoesOff() {
        ActivityController<RapidPlaceHolderActivity> controller =
                Robolectric.buildActivity(RapidPlaceHolderActivity.class).setup();
        RapidPlaceHolderActivity activity = controller.get();
        assertSame(activity, RapidPlaceHolderActivity.getInstance());
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // A screen-off broadcast while the power manager still reports interactive is ignored;
        // idling the main looper delivers it before the check.
        shadowOf(power).setIsInteractive(true);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Only once isInteractive is false does the same broadcast finish the activity.
        shadowOf(power).setIsInteractive(false);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying is what clears the instance; finishing alone is not checked for it.
        controller.destroy();
        assertNull(RapidPlaceHolderActivity.getInstance());
    }
}
