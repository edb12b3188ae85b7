/*
 * Queues one ChangeModeTask for the photo mode class on a queue built over a fully set up
 * activity, whose callback counts its runs. The test then idles the mode switch looper and the
 * main looper in turn, three times. The callback must have run exactly once and the queue must
 * hold no task.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.huawei.camera2.platform.DefaultUserActionService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The queue of mode change tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeModeQueueTest {
    @Test
    public void aTaskThatChangesNoModeRunsOnceAndLeavesTheQueue() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] runs = new int[1];
        // The callback counts into a one-element array, since the lambda can only capture
        // effectively final locals.
        ChangeModeQueue queue = new ChangeModeQueue(activity, () -> runs[0]++,
                new DefaultUserActionService(), null);
        queue.addTask(new ChangeModeTask("com.huawei.camera2.mode.photo.PhotoMode", 0, null, activity));
        // Work hops between the mode switch thread and the main thread, so both loopers are idled
        // each round; three rounds let such hops finish, and a repeated run would push the count
        // above 1.
        for (int i = 0; i < 3; i++) {
            shadowOf(HandlerThreadUtil.getModeSwitchLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, runs[0]);
        assertFalse(queue.hasTask());
    }
}
