/*
 * Builds a mode switch service from a dynamic proxy that records the callbacks added to it and
 * removed from it. A proxied platform service hands out that service, and the test drives a
 * CarIntelligentController through registering and unregistering its listeners. The callback list
 * is the only shared state, and its size after each call is what the test checks. A Robolectric
 * Activity and a CarSmileSwitcher built on the same environment complete the constructor.
 */
package app.callback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import app.mode2.ModeEnvironment;
import com.huawei.camera.controller.carintelligent.CarSmileSwitcher;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The car controller's listeners: registering hands the mode-switch callback to the mode switch service, so a
 * photo or recording scheduled for after a switch can fire; unregistering takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarIntelligentControllerTest {
    @Test
    public void registeringAddsTheModeSwitchCallbackAndUnregisteringRemovesIt() {
        List<Object> callbacks = new ArrayList<>();
        ModeSwitchService modeSwitch = (ModeSwitchService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ModeSwitchService.class}, (proxy, method, args) -> {
                    // Matching by method name turns the list into a record of what the controller
                    // handed over. remove uses equals, so one add and one remove of the same
                    // object leave it empty.
                    if (method.getName().equals("addModeSwitchCallback")) {
                        callbacks.add(args[0]);
                    } else if (method.getName().equals("removeModeSwitchCallback")) {
                        callbacks.remove(args[0]);
                    }
                    return null;
                });
        PlatformService platform = (PlatformService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlatformService.class}, (proxy, method, args) ->
                        method.getName().equals("getService") && args[0] == ModeSwitchService.class ? modeSwitch : null);
        ModeEnvironment env = new ModeEnvironment();
        env.setPlatformService(platform);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CarIntelligentController controller = new CarIntelligentController(activity, env, new CarSmileSwitcher(null, env));

        controller.registerListeners();
        // One entry after registering means one addModeSwitchCallback call; a second add during
        // registerListeners would make this 2.
        assertEquals(1, callbacks.size());
        controller.unregisterListeners();
        assertEquals(0, callbacks.size());
    }
}
