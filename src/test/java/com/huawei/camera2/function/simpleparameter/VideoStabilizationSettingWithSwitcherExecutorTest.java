/*
 * Builds a stabilization executor whose switch menu resources give the remark only by the resource
 * name "optical_image_stabilization". It initialises the executor with the application's context,
 * resources and preferences, then reads its option configuration. The configuration must be a
 * described toggle whose remark is the English text of that string.
 */
package com.huawei.camera2.function.simpleparameter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.utils.PluginContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stabilization switch in the settings menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoStabilizationSettingWithSwitcherExecutorTest {
    @Test
    public void aRemarkGivenByNameIsShownUnderTheToggle() {
        Application app = RuntimeEnvironment.getApplication();
        // The plugin context wraps the application's own assets and resources, so the named remark
        // is looked up among the app's strings; its last argument is null.
        PluginContext pluginContext = new PluginContext(app, app.getAssets(), app.getResources(), null);
        // SwitchMenuRes gets zero for each numeric argument, so the remark text can only come from
        // the name passed beside them.
        VideoStabilizationSettingWithSwitcherExecutor<int[], Integer> executor =
                new VideoStabilizationSettingWithSwitcherExecutor<>("stabilization", null,
                        CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1, 0, 0, null, true,
                        new SwitchMenuRes(0, 0, "optical_image_stabilization", 0));
        // init runs before getOptionConfiguration, with a preferences file named "test" and a
        // fresh configuration builder.
        executor.init(app, pluginContext, app.getSharedPreferences("test", 0), OptionConfigurationBuilder.builder());

        OptionConfiguration configuration = executor.getOptionConfiguration();
        assertEquals(OptionConfiguration.Type.DESCRIBED_TOGGLE_ITEM, configuration.getType());
        assertEquals("Optical image stabilization", configuration.getRemark());
    }
}
