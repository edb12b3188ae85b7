/*
 * Renders a real QR code into a synthetic camera scene and checks that the preview shows the
 * recognition indicator. ZXing encodes the code, and its modules are copied into a 640 by 480 RGB
 * image. The shadow capture session takes that image as the camera's scene, and the test waits
 * until a view tagged "QR" appears and is shown.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** QR code recognition in photo mode's preview, behind the product check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowScreenSurfaceView.ShadowScreenCopy.class, ShadowScreenSurfaceView.ShadowScreenSurface.class})
public class QrCodeRecognitionTest {
    @Test
    public void aCodeBeforeTheCameraShowsItsIndicatorInThePreview() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("https://example.org/qr", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage scene = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 240-pixel code sits in the centre: (640 - 240) / 2 = 200 and (480 - 240) / 2
                // = 120, so pixel (200, 120) maps to the code's (0, 0). Everything outside that
                // square stays white.
                boolean dark = x >= 200 && x < 440 && y >= 120 && y < 360 && code.get(x - 200, y - 120);
                scene.setRGB(x, y, dark ? 0 : 0xffffff);
            }
        }
        CameraActivity activity = FunctionsTest.start().get();
        // The scene is set only after the activity has started, so recognition has to pick it up
        // from the running preview.
        ShadowCaptureSession.scene = scene;
        CameraStart.settle(() -> activity.getWindow().getDecorView().findViewWithTag("QR") != null);
        View indicator = activity.getWindow().getDecorView().findViewWithTag("QR");
        assertTrue(indicator.isShown());
    }
}
