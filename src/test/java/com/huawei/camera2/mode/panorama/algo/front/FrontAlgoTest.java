/*
 * Wires a FrontAlgo to a real PanoramaCaptureFlowImpl through two proxies. The panorama mode
 * context's getMode returns a Mode whose getCaptureFlow returns that flow, and every other call on
 * either proxy returns null. With a default detect info in place, frame handling is switched off
 * first. After onDetectSuccess runs, canHandlePreview must be true again, so the next preview
 * frame is handled.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Front panorama's handling of a detected preview frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrontAlgoTest {
    @Test
    public void aFrameDetectedBeforeThePreCaptureHandlersFinishLetsTheNextFrameIn() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        // The flow gets a real activity and null for its other three arguments.
        PanoramaCaptureFlowImpl flow = new PanoramaCaptureFlowImpl(Robolectric.buildActivity(Activity.class).get(),
                null, null, null);
        Mode mode = (Mode) Proxy.newProxyInstance(Mode.class.getClassLoader(), new Class<?>[] {Mode.class},
                (proxy, method, args) -> "getCaptureFlow".equals(method.getName()) ? flow : null);
        IPanoramaModeContext context = (IPanoramaModeContext) Proxy.newProxyInstance(
                IPanoramaModeContext.class.getClassLoader(), new Class<?>[] {IPanoramaModeContext.class},
                (proxy, method, args) -> "getMode".equals(method.getName()) ? mode : null);
        FrontAlgo algo = new FrontAlgo(context, null);
        // The private field mDetectInfo is written by reflection with a newly built, default
        // DetectInfo before detection is reported.
        ReflectionHelpers.setField(algo, "mDetectInfo", new FrontpanoramaAlgo.DetectInfo());
        // The preview handler switches frame handling off before the frame is detected.
        algo.unRegisterPreviewCallbackHandle();

        // Detection succeeds while handling is still off, which is the case the assertion checks.
        algo.onDetectSuccess();

        assertTrue(algo.canHandlePreview);
    }
}
