package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.ImageView;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import app.ui.VendorKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ModeSwitchTest;
import com.huawei.camera.controller.ProModeTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera.controller.ShadowServiceHostGlobalSession;
import com.huawei.camera.controller.VideoJobTest;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The top bar's soft flash of a front camera with a flash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowServiceHostGlobalSession.class})
public class FrontSoftFlashTest {
    /** The service host's modes on this phone: it processes the beauty video (NortaRelMode's bit). */
    private static final int BEAUTY_VIDEO = 131072;

    /**
     * In video mode the front camera's torch shows the soft flash's level ruler, offered where the service host
     * processes the beauty video; the level tapped on it is in the preview request.
     */
    @Test
    public void levelTappedOnTheRulerReachesTheRequest() throws Exception {
        // Gives the front camera a flash.
        CameraStart.frontFlash = true;
        // The ruler is offered only where the service host processes beauty video.
        ShadowServiceHostGlobalSession.supportedModes = BEAUTY_VIDEO;
        VideoJobTest.profiles();
        CameraActivity activity = FunctionsTest.start().get();
        View bar = activity.findViewById(R.id.mode_switcher);
        // Switches to video by tapping its label on the mode bar.
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "video"));
        // The switch is over once video is the current mode and takes captures (its shutter turns before that).
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null
                && ((ImageView) activity.findViewById(R.id.shutter_button)).getDrawable() instanceof VideoDrawable
                && "com.huawei.camera2.mode.video.VideoMode".equals(((CameraApi2Module) activity.getUiController())
                .getPluginManager().getCurrentModeName()) && switchedOver(activity));
        // Switches to the front camera, id "1". The wait also needs the switch to be over, since
        // the id and the button come first.
        ScannerEntryTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && activity.findViewById(R.id.flash_front_soft) != null && switchedOver(activity));
        activity.findViewById(R.id.flash_front_soft).performClick();
        CameraStart.settle(() -> activity.findViewById(R.id.flash_front_soft_value_torch) != null
                && activity.findViewById(R.id.flash_front_soft_value_torch).isShown());
        // Torch is the value that offers the level ruler.
        activity.findViewById(R.id.flash_front_soft_value_torch).performClick();
        CameraStart.settle(() -> activity.findViewById(R.id.front_flash_soft_level_ui_layout) != null
                && activity.findViewById(R.id.front_flash_soft_level_ui_layout).isShown());
        // Tapping the level layout opens the ruler.
        ScannerEntryTest.tap(activity.findViewById(R.id.front_flash_soft_level_ui_layout));
        CameraStart.settle(() -> activity.findViewById(R.id.ruler_seek_bar) != null
                && activity.findViewById(R.id.ruler_seek_bar).isShown());
        // Its levels run from 1 to 10: the seventh dot is level 7.
        View ruler = activity.findViewById(R.id.ruler_seek_bar);
        // Dot index 6 counts from 0, so it is the seventh dot and level 7. The tap goes through
        // the effect bar at that dot's x.
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler, ReflectionHelpers.callInstanceMethod(ruler,
                "getDotX", ReflectionHelpers.ClassParameter.from(int.class, 6)));
        CameraStart.settle(() -> Integer.valueOf(7).equals(FunctionsTest.repeating(CaptureMetadataKeys.frontFlashLevel)));
        assertEquals(Integer.valueOf(7), FunctionsTest.repeating(CaptureMetadataKeys.frontFlashLevel));
    }

    /** From its default auto, the soft flash's torch puts the torch and the front flash mode 1 into the preview request. */
    @Test
    public void torchLightsTheFrontFlash() {
        CameraStart.frontFlash = true;
        ShadowServiceHostGlobalSession.supportedModes = BEAUTY_VIDEO;
        CameraActivity activity = FunctionsTest.start().get();
        ScannerEntryTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && activity.findViewById(R.id.flash_front_soft) != null && switchedOver(activity));
        // The default auto shows as AE ON_AUTO_FLASH with front flash mode 2.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Integer.valueOf(2), FunctionsTest.repeating(VendorKeys.UV_FRONT_FLASH_MODE));
        activity.findViewById(R.id.flash_front_soft).performClick();
        CameraStart.settle(() -> activity.findViewById(R.id.flash_front_soft_value_torch) != null
                && activity.findViewById(R.id.flash_front_soft_value_torch).isShown());
        activity.findViewById(R.id.flash_front_soft_value_torch).performClick();
        // Waits on the torch. AE and the front flash mode are then read from the same request.
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH);
        // Torch switches AE to plain ON, with FLASH_MODE_TORCH and front flash mode 1.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) FunctionsTest.repeating(CaptureRequest.FLASH_MODE));
        assertEquals(Integer.valueOf(1), FunctionsTest.repeating(VendorKeys.UV_FRONT_FLASH_MODE));
    }

    /** Whether the camera's current mode takes captures: a switch of mode or camera is over. */
    private static boolean switchedOver(CameraActivity activity) {
        // Used in the waits because the camera id and the buttons change before a switch is over.
        return ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable();
    }
}
