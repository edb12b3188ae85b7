/*
 * Drives the rapid capture settings page through real activity lifecycles. It checks the radio
 * buttons, the mode that RapidCommandParser reports, and that a second instance reads back the
 * stored choice.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.huawei.camera.R;
import com.huawei.rapidcapture.RapidCommandParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rapid capture setting: shown with the phone's default, changed by a tap on a row, kept for the next visit; the
 * action bar's cancel button closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RapidSettingActivityTest {
    @Test
    public void tappedModeIsCheckedAndKept() {
        // setup() runs create, start and resume, so this radio state is what the page shows on
        // opening; start-only is expected before any tap.
        RapidSettingActivity activity = Robolectric.buildActivity(RapidSettingActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rapidsetting_startonly_radio)).isChecked());

        // The click lands on the row layout, not on its radio button, so the row's listener must
        // both switch the radios and store the mode.
        assertTrue(activity.findViewById(R.id.rapidsetting_startwithtake_layout).performClick());
        assertTrue(((RadioButton) activity.findViewById(R.id.rapidsetting_startwithtake_radio)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rapidsetting_startonly_radio)).isChecked());
        assertEquals("startwithtake", RapidCommandParser.getRapidMode());

        // A fresh instance proves the choice was persisted rather than held by the first activity.
        RapidSettingActivity again = Robolectric.buildActivity(RapidSettingActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rapidsetting_startwithtake_radio)).isChecked());
        assertTrue(again.getActionBar().getCustomView().findViewById(R.id.action_bar_cancel_button).performClick());
        assertTrue(again.isFinishing());
    }
}
