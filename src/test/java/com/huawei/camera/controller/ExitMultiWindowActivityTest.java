package com.huawei.camera.controller;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera starts this page in a new task to leave multi window; it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitMultiWindowActivityTest {
    @Test
    public void closesAsSoonAsItStarts() {
        // Started the way the camera starts it, in a new task.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitMultiWindowActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so the page must call finish() within those
        // steps.
        assertTrue(Robolectric.buildActivity(ExitMultiWindowActivity.class, intent).setup().get().isFinishing());
    }
}
