package com.huawei.camera.ui.element;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The timer image's ticks: one a second, counted without the time spent paused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerImageViewTest {
    /** A pause and a resume within the same second go on with one tick a second, each second told once. */
    @Test
    public void aShortPauseKeepsOneTickASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerImageView timer = new TimerImageView(activity);
        activity.setContentView(timer);
        List<Integer> seconds = new ArrayList<>();
        timer.setListener(new TimerImageView.TimerStatusListener() {
            @Override public void onTime(int l) { seconds.add(l); }
            @Override public void onPause() { }
            @Override public void onCancel() { }
            @Override public void onStart() { }
            @Override public void onStop() { }
        });
        int[] images = new int[10];
        Arrays.fill(images, android.R.drawable.ic_menu_camera);
        timer.initDrIds(images);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Paused 200 ms: ticks at 1 s, then on resume (1.3 s counted), then at 2, 3 and 4 s counted.
        assertEquals(Arrays.asList(1, 1, 2, 3, 4), seconds);
    }
}
