/*
 * Initializes a slider item with 4 as its starting value. It then releases the thumb without
 * moving it, through the change listener registered on the inner SeekBar. The bar must stay at
 * progress 400, and the callback must receive 4.
 */
package com.huawei.camera2.ui.menu.item;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.SeekBar;

import com.huawei.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The slider item reports the value its thumb rests on when the thumb is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekBarMenuItemTest {
    @Test
    public void releasingTheThumbUnmovedAfterInitKeepsAndReportsTheInitialValue() {
        SeekBarMenuItem item = new SeekBarMenuItem(RuntimeEnvironment.getApplication());
        // Starts at -1, a value init is not given, so the last assertion fails if the callback
        // never runs.
        float[] reported = {-1f};
        item.init("Saturation", 0, 10, 1f, 4f, (value, fromUser) -> reported[0] = value);
        SeekBar bar = item.findViewById(R.id.seek_bar_bar);
        // Calls the release handler directly, with no start-tracking call or progress change
        // before it.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The progress that init set for the value 4 must be unchanged by the release.
        assertEquals(400, bar.getProgress());
        assertEquals(4f, reported[0], 0f);
    }
}
