/*
 * Gives DRTrim a Mode proxy whose getCaptureFlow returns a capture flow proxy that keeps a list of
 * post-capture handlers. The flow adds a handler on addPostCaptureHandler and removes it on
 * removePostCaptureHandler. After onStart and then onStop on the same mode, the list must be
 * empty.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.app.Application;

import static org.junit.Assert.assertTrue;

import com.huawei.camera2.api.plugin.core.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The document trim: what it leaves on the capture flow once stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DRTrimTest {
    @Test
    public void stopRemovesTheHandlerThatStartAdded() {
        List<Object> handlers = new ArrayList<>();
        Mode.CaptureFlow captureFlow = (Mode.CaptureFlow) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Mode.CaptureFlow.class}, (proxy, method, args) -> {
                    if ("addPostCaptureHandler".equals(method.getName())) {
                        handlers.add(args[0]);
                    } else if ("removePostCaptureHandler".equals(method.getName())) {
                        // List.remove(Object) matches by equals, so onStop must remove the same
                        // handler onStart added; removing a newly built one would leave the list
                        // with one entry.
                        handlers.remove(args[0]);
                    }
                    return null;
                });
        Mode mode = (Mode) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mode.class},
                (proxy, method, args) -> "getCaptureFlow".equals(method.getName()) ? captureFlow : null);
        DRTrim trim = new DRTrim(null, null);

        trim.onStart(mode);
        trim.onStop(mode);

        assertTrue(handlers.isEmpty());
    }
}
