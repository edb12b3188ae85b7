/*
 * Five tests attach three music function classes to the same kind of proxied environment and
 * inspect what stays registered. One shared InvocationHandler stands in for the capture flow,
 * black screen and mode switch services. It records the argument of every add method and drops it
 * on every remove method, so the registered list shows what each function left behind. The
 * withoutModeSwitch flag makes the platform service return null for ModeSwitchService. Two tests
 * read private lifecycle and callback fields by reflection to drive onPause and onResume directly.
 */
package app.velsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The vlog music function, in both of its copies, and the freedom music function: what they leave registered once
 * detached, and how they go through a pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class VlogMusicFunctionTest {
    /**
     * JUnit 4 makes a new instance of the test class for each test method, so this list starts
     * empty and the flag starts false in every test.
     */
    private final List<Object> registered = new ArrayList<>();
    private boolean withoutModeSwitch;

    /**
     * Matching by name prefix records any addX or removeX call on the three services. remove uses
     * equals, so removing an object that was never added leaves the list unchanged.
     */
    private final InvocationHandler registry = (proxy, method, args) -> {
        if (method.getName().startsWith("add")) {
            registered.add(args[0]);
        } else if (method.getName().startsWith("remove")) {
            registered.remove(args[0]);
        }
        return null;
    };

    private <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, handler));
    }

    /**
     * Also sets the app context and initialises preferences, so every test that builds an
     * environment has them in place before attach.
     */
    private FunctionEnvironmentInterface environment() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        Mode.CaptureFlow captureFlow = proxy(Mode.CaptureFlow.class, registry);
        BlackScreenService blackScreen = proxy(BlackScreenService.class, registry);
        ModeSwitchService modeSwitch = proxy(ModeSwitchService.class, registry);
        Mode mode = proxy(Mode.class, (p, method, args) -> "getCaptureFlow".equals(method.getName()) ? captureFlow : null);
        // The lambda reads withoutModeSwitch on each lookup, not once here. When it is true,
        // ModeSwitchService gets null, as does every service other than the black screen one.
        PlatformService platform = proxy(PlatformService.class, (p, method, args) ->
                BlackScreenService.class.equals(args[0]) ? blackScreen
                        : ModeSwitchService.class.equals(args[0]) && !withoutModeSwitch ? modeSwitch : null);
        UiServiceInterface uiService = proxy(UiServiceInterface.class, (p, method, args) -> null);
        FunctionEnvironmentInterface env = proxy(FunctionEnvironmentInterface.class, (p, method, args) -> {
            switch (method.getName()) {
                case "getContext":
                    return RuntimeEnvironment.getApplication();
                case "getMode":
                    return mode;
                case "getPlatformService":
                    return platform;
                case "getUiService":
                    return uiService;
                case "getOnlyPersistFeatures":
                    return Collections.emptyList();
                default:
                    // Boolean methods answer false, because a proxy that returns null for a
                    // primitive result throws NullPointerException.
                    return method.getReturnType() == boolean.class ? false : null;
            }
        });
        return env;
    }

    @Test
    public void theFreedomMusicStillHearsModeSwitchesAfterAPauseAndResume() {
        com.huawei.camera2.function.velsalia.VelsaLiaVideoMusicFunction function =
                new com.huawei.camera2.function.velsalia.VelsaLiaVideoMusicFunction();
        function.attach(environment());
        // The listener comes from a private field by reflection, so renaming that field breaks
        // this test at run time, not at compile time.
        ActivityLifeCycleService.LifeCycleCallback lifeCycle = ReflectionHelpers.getField(function, "lifeCycleListener");
        lifeCycle.onPause();
        lifeCycle.onResume();

        // The mode switch callback is expected to be in the list after a pause and a resume.
        // contains is checked rather than the size, because the black screen and capture flow
        // callbacks are in the list too.
        assertTrue(registered.contains(ReflectionHelpers.getField(function, "modeSwitchCallback")));
    }

    @Test
    public void theOlderCopyPausesWithoutAModeSwitchService() {
        // With no mode switch service, the pause is still expected to run through to saving the
        // pause state as "true".
        withoutModeSwitch = true;
        com.huawei.camera2.function.velsalia.VlogMusicFunction function =
                new com.huawei.camera2.function.velsalia.VlogMusicFunction();
        function.attach(environment());
        ActivityLifeCycleService.LifeCycleCallback lifeCycle = ReflectionHelpers.getField(function, "lifeCycleListener");
        lifeCycle.onPause();

        assertEquals("true", PreferencesUtil.readString("persist_on_awhile", "freedom_creation_music_pause_state", ""));
    }

    @Test
    public void detachRemovesTheCallbacksThatAttachAdded() {
        VlogMusicFunction function = new VlogMusicFunction();
        function.attach(environment());
        function.detach(false);

        // An empty list means each object attach added was removed again by detach.
        assertEquals(Collections.emptyList(), registered);
    }

    @Test
    public void detachWithoutAModeSwitchServiceRemovesTheOtherCallbacks() {
        // Here the mode switch lookup returns null, and detach is still expected to remove the
        // capture flow and black screen callbacks.
        withoutModeSwitch = true;
        VlogMusicFunction function = new VlogMusicFunction();
        function.attach(environment());
        function.detach(false);

        assertEquals(Collections.emptyList(), registered);
    }

    @Test
    public void theOlderCopysDetachRemovesTheCallbacksThatAttachAdded() {
        com.huawei.camera2.function.velsalia.VlogMusicFunction function =
                new com.huawei.camera2.function.velsalia.VlogMusicFunction();
        function.attach(environment());
        function.detach(false);

        // Same expectation as above, for the older class in the other package.
        assertEquals(Collections.emptyList(), registered);
    }
}
