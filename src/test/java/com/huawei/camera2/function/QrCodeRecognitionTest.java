package com.huawei.camera2.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.ui.NativeBlurFilter;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** QR code recognition in photo mode's preview, behind the product check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowScreenSurfaceView.ShadowScreenCopy.class, ShadowScreenSurfaceView.ShadowScreenSurface.class,
    QrCodeRecognitionTest.ShadowBlur.class})
public class QrCodeRecognitionTest {
    /** The app's native blur of a preview frame (a library that the host lacks): the frame stays as it is. */
    @Implements(NativeBlurFilter.class)
    public static class ShadowBlur {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void iterativeBoxBlur(Bitmap bitmap, int radius) {
        }
    }

    @Test
    public void aCodeInThePreviewShowsItsIconWhoseTapSendsTheCodeToTheScanner() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("https://example.org/qr", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage scene = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 200 && x < 440 && y >= 120 && y < 360 && code.get(x - 200, y - 120);
                scene.setRGB(x, y, dark ? 0 : 0xffffff);
            }
        }
        List<String> sent = new ArrayList<>();
        ComponentName scanner = new ComponentName("com.huawei.scanner", "com.huawei.scanner.ScannerService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(scanner), scanner,
                new Messenger(new Handler(Looper.getMainLooper(), message -> sent.add(
                        ((Intent) message.obj).getStringExtra("CameraSendQrcodeKey")))).getBinder());
        CameraActivity activity = FunctionsTest.start().get();
        ShadowCaptureSession.scene = scene;
        android.view.SurfaceView sv = activity.findViewById(R.id.numeric_texture_surface_provider_provide_preview);
        System.out.println("DBG " + sv + " shown " + sv.isShown() + " valid " + sv.getHolder().getSurface().isValid() + " att " + sv.isAttachedToWindow() + " vis " + sv.getVisibility());
        for (android.view.ViewParent p = sv.getParent(); p instanceof View; p = p.getParent()) System.out.println("DBG parent " + p + " vis " + ((View) p).getVisibility());
        CameraStart.settle(() -> activity.getWindow().getDecorView().findViewWithTag("QR") != null);
        View icon = activity.findViewById(R.id.id_fun_qr);
        System.out.println("icon " + icon + " " + (icon == null ? "" : icon.isShown()));
        icon.performClick();
        CameraStart.settle(() -> !sent.isEmpty());
        System.out.println(sent);
        assertTrue(sent.get(0).contains("https://example.org/qr"));
    }
}
