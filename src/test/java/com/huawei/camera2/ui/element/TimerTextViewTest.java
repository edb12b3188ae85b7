/*
 * Runs the same sequence on two TimerTextView classes, one in ui.element and one in modebase. Each
 * timer starts, the main looper advances 5 seconds, the record info is saved and resumed, and the
 * timer starts again for 1 more second. Each timer's text must then read "00:06", so the 5 seconds
 * survive saving and resuming and the second start adds to them instead of counting from zero.
 */
package com.huawei.camera2.ui.element;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recording timer's elapsed time, in both of its copies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerTextViewTest {
    @Test
    public void aTimerRestoredWhileRunningGoesOnFromItsElapsedTime() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        // PreferencesUtil is initialised with the application before the timer is built.
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        TimerTextView timer = new TimerTextView(RuntimeEnvironment.getApplication());
        timer.start();
        // idleFor moves Robolectric's clock forward and runs every main looper task due within 5
        // seconds, so the timer ticks as it would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.saveRecordInfo();
        timer.resumeRecordInfo();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 5 seconds before saving plus 1 second after the second start gives 6 seconds, shown as
        // minutes and seconds, "00:06".
        assertEquals("00:06", timer.countDownText);
    }

    @Test
    public void theModeBaseTimerRestoredWhileRunningGoesOnFromItsElapsedTime() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        com.huawei.camera2.modebase.TimerTextView timer =
                new com.huawei.camera2.modebase.TimerTextView(RuntimeEnvironment.getApplication());
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.saveRecordInfo();
        timer.resumeRecordInfo();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The modebase timer keeps the same text in its field mCountDownText.
        assertEquals("00:06", timer.mCountDownText);
    }
}
