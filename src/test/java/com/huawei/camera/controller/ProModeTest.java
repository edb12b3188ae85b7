package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.ui.CaptureMetadataKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pro photo's manual values, chosen on its controls, in the preview request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ProModeTest {
    /**
     * Pro from the More menu lists its manual controls in the pro menu (ISO among them, from the device's ISO range);
     * choosing ISO 400 on it, as its scale does, puts ISO 400 in the preview request.
     */
    @Test
    public void chosenIsoReachesThePreviewRequest() {
        CameraActivity activity = ModeSwitchTest.mainScreen().get();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "Mode selector"));
        CameraStart.settle(() -> activity.findViewById(R.id.more_menu_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.more_menu_recycler_view)).getChildCount() > 0);
        View grid = activity.findViewById(R.id.more_menu_recycler_view);
        ModeSwitchTest.tap(grid, ModeSwitchTest.text(grid, "professional"));
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null && Byte.valueOf((byte) 1)
                .equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.professionalMode)));
        MenuConfiguration iso = null;
        for (OptionConfiguration menu : activity.cameraModule.getPluginManager().getCurrentMode().getConfiguration()
                .getOptionConfigurations(Location.PRO_MENU)) {
            for (OptionConfiguration.Option option : menu.getOptions()) {
                MenuConfiguration next = option.getNextLevelConfiguration();
                iso = next != null && "ISO".equals(next.getTitle()) ? next : iso;
            }
        }
        iso.changeValue("400");
        shadowOf(Looper.getMainLooper()).idle();
        CameraStart.settle(() -> Integer.valueOf(400).equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorIso)));
        assertEquals(Integer.valueOf(400), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorIso));
    }
}
