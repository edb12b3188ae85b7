/*
 * Builds a BaseArVideoFunction and fills its fields directly: an activity context, a 1920 by 1080
 * display size, a storage service and a render thread. Every method of the storage proxy returns
 * one cache folder path. The render thread's startRecording keeps the path it gets and calls the
 * listener's onRecordStarted before returning. The function's startRecording must return true,
 * pass that folder to the render thread, finish within 1.5 seconds and leave a main looper task
 * due 10300 ms ahead.
 */
package com.huawei.camera2.functionbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Size;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Starting an AR video: the render thread records with the function's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseArVideoFunctionTest {
    @Test
    public void theRenderThreadStartsRecordingAndTheAutoStopIsPosted() {
        // The trailing slash is part of the string the proxy returns, so the path handed to the
        // render thread must equal it exactly.
        String folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ar").getPath() + "/";
        // A one-element array lets the anonymous subclass write back the path, since it can only
        // capture effectively final locals.
        String[] started = new String[1];
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        BaseArVideoFunction function = new BaseArVideoFunction(null, null);
        function.context = Robolectric.buildActivity(Activity.class).get();
        function.displayResolution = new Size(1920, 1080);
        function.glStorageService = (StorageService) Proxy.newProxyInstance(StorageService.class.getClassLoader(),
                new Class<?>[] {StorageService.class}, (proxy, method, args) -> folder);
        function.baseGlRenderThread = new BaseGLRenderThread(null, null, null, null) {
            @Override
            public boolean startRecording(String path, String title, int rotation,
                    ArRecorderService.RecorderListener listener) {
                started[0] = path;
                // The listener is called before startRecording returns, so whatever the function
                // does on record start happens inside the call under test.
                listener.onRecordStarted();
                return true;
            }
        };

        long begin = System.currentTimeMillis();
        assertTrue(function.startRecording());

        assertEquals(folder, started[0]);
        // The 1500 ms limit checks that starting does not wait for anything before returning.
        assertTrue(System.currentTimeMillis() - begin < 1500);
        // Robolectric's main looper is paused here, so the posted task is still queued; its
        // scheduled time minus the current uptime gives its delay.
        assertEquals(Duration.ofMillis(10300), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minusMillis(android.os.SystemClock.uptimeMillis()));
    }
}
