/*
 * Attaches VelsaLiaVideoMusicFunction to an environment built from dynamic proxies and detaches
 * it. It then fires the black screen service's enter event and checks that the pause state
 * preference is unchanged. A real BlackScreenServiceImpl is used, so any listener still registered
 * with it would actually be called. The environment proxy answers the context, mode, platform
 * service and persist feature lookups, and gives false or null for everything else.
 */
package app.velsalia;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import camera.service.BlackScreenServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * The freedom creation music function: what it leaves registered once detached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class VelsaLiaVideoMusicFunctionTest {
    @Test
    public void aDetachedFunctionNoLongerHearsTheBlackScreen() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        BlackScreenServiceImpl blackScreen = new BlackScreenServiceImpl();
        Mode.CaptureFlow captureFlow = (Mode.CaptureFlow) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Mode.CaptureFlow.class}, (proxy, method, args) -> null);
        Mode mode = (Mode) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mode.class},
                (proxy, method, args) -> "getCaptureFlow".equals(method.getName()) ? captureFlow : null);
        PlatformService platform = (PlatformService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlatformService.class},
                (proxy, method, args) -> BlackScreenService.class.equals(args[0]) ? blackScreen : null);
        FunctionEnvironmentInterface env = (FunctionEnvironmentInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FunctionEnvironmentInterface.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return RuntimeEnvironment.getApplication();
                        case "getMode":
                            return mode;
                        case "getPlatformService":
                            return platform;
                        case "getOnlyPersistFeatures":
                            return Collections.emptyList();
                        default:
                            // Boolean methods get false rather than null, because a proxy that
                            // returns null for a primitive result throws NullPointerException.
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        VelsaLiaVideoMusicFunction function = new VelsaLiaVideoMusicFunction();
        function.attach(env);
        // From here on the function should no longer be among the black screen service's
        // listeners; the rest of the test probes exactly that.
        function.detach(false);

        // The preference is set to "false" first, so a listener that records a pause on entering
        // the black screen would change it and fail the assertion.
        PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_music_pause_state", "false");
        blackScreen.onEnter();

        assertEquals("false",
                PreferencesUtil.readString("persist_on_awhile", "freedom_creation_music_pause_state", null));
    }
}
