/*
 * Four tests cover monochrome on a started camera screen whose capture session, camera profile,
 * surfaces and recorder are shadowed. The first three put mono keys into the back camera's
 * characteristics before the screen starts and switch to black white from the More menu. Each then
 * waits with CameraStart.settle until the mode name matches and a repeating request exists, and
 * afterwards takes a photo, records a video or picks a variant. The fourth starts the function's
 * Activator with a stub register and reads the configuration of the function it registers. The
 * @After hook removes the cached tailor property.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.monochrome.Activator;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Monochrome, on a phone whose back camera reports its mono sensor and mono video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class MonochromeTest {
    /** The app keeps the properties it read for its process, which outlives a test here: it reads the tailor again. */
    @After
    public void forgetTailor() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CustomConfigurationUtil.class, "systemPropertiesMaps"))
                .remove("hw_mc.hwcamera.monochrome_mode_tailor");
    }

    /** The More menu opens monochrome; its shutter saves a photo with its media row. */
    @Test
    public void moreMenuOpensMonochromeAndItsShutterSavesAPhoto() {
        // BACK_KEYS is a static field filled before mainScreen, so the back camera reports these
        // keys from its first open.
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED, (byte) 1);
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_CAMERA_MONO_VIDEO_SUPPORT, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "black white");
        // String.valueOf turns a null current mode into "null", so the check returns false instead
        // of throwing while no mode is set. Waiting for a repeating request as well means the new
        // mode's session is running before the next step.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WhiteBlackMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        // Both the file's content and its jpeg media row are awaited before asserting, so neither
        // assertion runs ahead of the save.
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /** Monochrome's photo/video switch opens monochrome video; the shutter records, its second tap saves the video. */
    @Test
    public void monochromeVideoRecords() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED, (byte) 1);
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_CAMERA_MONO_VIDEO_SUPPORT, (byte) 1);
        // Called before mainScreen, like the mono keys, so the video profiles are in place when
        // the screen starts.
        VideoJobTest.profiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "black white");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WhiteBlackMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // The photo/video switch is expected to move from WhiteBlackMode to WhiteBlackVideoMode
        // with a running repeating request.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".WhiteBlackVideoMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", CameraStart.currentMode(activity));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // Recording counts as started once the timer is shown with text that has moved past 00:00;
        // only then does the second tap stop it.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0 && !"00:00".contentEquals(timer.getText()));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // A row with duration>0 is the saved video; exactly one is expected.
        CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "duration>0") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "duration>0"));
    }

    /**
     * On a phone whose monochrome isn't tailored, monochrome's effect bar offers its variants (MonoModesFunction);
     * a tap on pro mono there switches the mode to it.
     */
    @Test
    public void variantOfMonochromeOpensProMono() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED, (byte) 1);
        // The tailor override to "false" is what this test's variant bar depends on. forgetTailor
        // removes the cached value afterwards, so the override doesn't carry over into a later
        // test that reads the property.
        ShadowSystemProperties.override("hw_mc.hwcamera.monochrome_mode_tailor", "false");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "black white");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WhiteBlackMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // The effect bar holds the variants that the camera reports: monochrome, beauty mono, pro mono (the last).
        List<View> variants = activity.getWindow().getDecorView().getTouchables().stream()
                .filter(view -> view.getId() == R.id.image_view && view.isShown()).collect(Collectors.toList());
        // Three visible views with id image_view; index 2 is the last one, pro mono.
        assertEquals(3, variants.size());
        CaptureJobsTest.tap(variants.get(2));
        // The tap is expected to land in DalleDexPhotoMode, the name the last test finds in the
        // function's attach list.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".DalleDexPhotoMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode", CameraStart.currentMode(activity));
    }

    /** The monochrome function's attach list holds pro mono under the name that its entry switches to. */
    @Test
    public void monochromeFunctionAttachesToProMono() {
        // A one-slot array lets the anonymous register hand the plugin back to the test.
        FunctionPlugin[] registered = new FunctionPlugin[1];
        // Only the two-argument registerFunction records anything; registerMode, removeMode and
        // the one-argument form are ignored.
        new Activator().start(new BuiltinPluginRegister() {
            @Override
            public void registerMode(ModePlugin modePlugin, PluginConfig modeConfig) {
            }

            @Override
            public void removeMode(String modeName) {
            }

            @Override
            public void registerFunction(FunctionInterface functionItemToRegister) {
            }

            @Override
            public void registerFunction(FunctionPlugin functionPlugin, PluginConfig functionConfig) {
                // If start registers more than one function plugin, only the last one is kept.
                registered[0] = functionPlugin;
            }
        });
        assertNotNull(registered[0]);
        // functionConfiguration is a private field, read by reflection.
        FunctionConfiguration configuration = ReflectionHelpers.getField(registered[0], "functionConfiguration");
        assertTrue(Arrays.asList(configuration.getSpecificSupportedMode())
                .contains("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"));
    }
}
