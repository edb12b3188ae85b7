/*
 * Builds the water-drop timer function against a proxy environment that only answers which camera
 * is active, with the product's front default written into the system settings. Each test reads
 * the value the function's get() returns. Preferences are bound in a @Before step, so a delay
 * saved through PreferencesUtil reaches get().
 */
package com.huawei.camera2.function.timercapture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.huawei.camera2.api.plugin.constant.PersistType;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The water-drop timer's value: a saved delay per camera; without one, the back camera starts off and the front
 * camera takes the product's custom default when that is one of the offered delays (0, 2, 5, 10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterDropTimerCaptureFunctionTest {
    @Before
    public void bindToTheApplication() {
        // Context and preferences are bound first, since valueOn writes a system setting and the
        // function reads saved delays.
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
    }

    private static String valueOn(boolean front, int custFrontDefault) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "hw_front_timer_cust",
                custFrontDefault);
        // The proxy returns front for isFrontCamera, false for any other boolean method and null
        // for everything else.
        FunctionEnvironmentInterface env = (FunctionEnvironmentInterface) Proxy.newProxyInstance(
                FunctionEnvironmentInterface.class.getClassLoader(), new Class<?>[] {FunctionEnvironmentInterface.class},
                (proxy, method, args) -> method.getName().equals("isFrontCamera") ? front
                        : method.getReturnType() == boolean.class ? false : null);
        WaterDropTimerCaptureFunction function = new WaterDropTimerCaptureFunction();
        function.initEnv(env);
        // get(null) gives the delay as a string, "0" meaning off.
        return function.get(null);
    }

    @Test
    public void theBackCameraStartsOffWhateverTheFrontDefault() {
        assertEquals("0", valueOn(false, 5));
    }

    @Test
    public void theFrontCameraTakesACustomDefaultThatIsAnOfferedDelay() {
        assertEquals("5", valueOn(true, 5));
    }

    @Test
    public void aCustomFrontDefaultThatIsNoOfferedDelayGivesOff() {
        // 3 is not among 0, 2, 5 and 10, so the default falls back to off.
        assertEquals("0", valueOn(true, 3));
    }

    @Test
    public void aSavedDelayWinsOverTheCustomDefaultAndStaysWithItsCamera() {
        // where set() persists it: per camera (1 front), for all modes (55)
        PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, "front_timer_capture_extension", 1, 55, "2");

        assertEquals("2", valueOn(true, 5));
        // The saved "2" is stored under the front camera only, so the back camera still gives "0".
        assertEquals("0", valueOn(false, 5));
    }
}
