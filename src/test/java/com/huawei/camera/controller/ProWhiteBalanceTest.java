package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.ui.CaptureMetadataKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pro's manual white balance: its temperature ruler opens as the third level and its value reaches the request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ProWhiteBalanceTest {
    /** WB, then its manual option (the last), then the warm end of its ruler: 7500 K with AWB left on auto. */
    @Test
    public void manualWhiteBalanceSendsTheTemperatureChosenOnItsRuler() {
        View pro = ProModeTest.proMenu();
        ModeSwitchTest.tap(pro, ModeSwitchTest.text(pro, "WB"));
        // WB's options sit in the first child of level2_layout. The manual option is its last
        // child.
        ViewGroup options = (ViewGroup) ((ViewGroup) pro.findViewById(R.id.level2_layout)).getChildAt(0);
        ModeSwitchTest.tap(pro, options.getChildAt(options.getChildCount() - 1));
        // The manual option's ruler is found under R.id.more (the third level), not under level2.
        View ruler = pro.findViewById(R.id.more).findViewById(R.id.ruler);
        // width - 1 is the ruler's last pixel, its warm end. tapRuler adds the ruler's screen
        // position.
        ProModeTest.tapRuler(pro, ruler, ruler.getWidth() - 1);
        CameraStart.settle(() -> Integer.valueOf(7500).equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorWbValue)));
        assertEquals(Integer.valueOf(7500), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorWbValue));
        // The temperature travels in the vendor key, while the standard AWB mode stays on auto.
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_AUTO),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequest.CONTROL_AWB_MODE));
    }
}
