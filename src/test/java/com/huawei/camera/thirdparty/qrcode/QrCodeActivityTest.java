/*
 * Drives the QR activity under Robolectric with a shadowed Camera, so the test can reach the exact
 * camera object the activity opens and feed it autofocus and preview callbacks by hand. The first
 * test replays the surface lifecycle that the window system would run and checks that preview and
 * autofocus have started. It then delivers a synthetic NV21 frame holding a QR code and polls the
 * main looper until a detail intent carrying the decoded Result appears. The second test pauses
 * and resumes with the surface kept, and expects a fresh camera that is previewing.
 */
package com.huawei.camera.thirdparty.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.camera.R;
import com.huawei.zxing.Result;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCodeActivityTest.BackCamera.class)
public class QrCodeActivityTest {
    /** The device's camera, kept as the app opens it so that the test can deliver its callbacks. */
    @Implements(Camera.class)
    public static class BackCamera extends ShadowCamera {
        /**
         * Static, so it outlives the activity; each open overwrites it, which lets the
         * pause/resume test compare the newest camera with the first.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera's own open, so the returned object is still a shadowed
            // camera whose preview and focus state shadowOf can read.
            opened = ShadowCamera.open(cameraId);
            return opened;
        }
    }

    @Test
    public void decodesTheCodeInAPreviewFrameAndOpensItsDetail() throws Exception {
        // the device: a back camera, and the preview surface that the window system creates
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric reports only cameras registered this way, so this gives the activity a
        // single back-facing camera at index 0.
        ShadowCamera.addCameraInfo(0, back);
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        QrCodePreview preview = activity.findViewById(R.id.qr_code_preview_view);
        // The fake holder does not fire its callbacks itself, so each registered callback is told
        // the surface was created and then sized to the view, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Drains work posted to the main looper before BackCamera.opened and the shadow's state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = BackCamera.opened;
        ShadowCamera device = shadowOf(camera);
        assertTrue(device.isPreviewing());
        assertTrue(device.hasRequestedAutoFocus());

        // Completes the requested autofocus successfully before any frame is delivered.
        device.invokeAutoFocusCallback(true, camera);
        // The frame is built at the size the preview reports, so its byte length matches the NV21
        // layout for that size.
        Camera.Size size = preview.getPreviewSize();
        device.invokePreviewCallback(frame("https://example.org/scan", size.width, size.height));
        Intent detail = null;
        // Decoding may finish off the main thread, so each round drains the looper, checks for a
        // started activity and sleeps 25 ms, giving up after 400 rounds. If nothing has started by
        // then, detail stays null and the next line throws.
        for (int i = 0; i < 400 && detail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            detail = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(25);
        }

        assertEquals("com.huawei.zxing.resultdispatch.QrcodeDetailActivity", detail.getAction());
        assertEquals("https://example.org/scan", ((Result) detail.getSerializableExtra("result")).getText());
    }

    @Test
    public void resumeAfterAPauseThatKeptTheSurfaceStartsThePreviewAgain() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<QrCodeActivity> controller = Robolectric.buildActivity(QrCodeActivity.class).setup();
        QrCodePreview preview = controller.get().findViewById(R.id.qr_code_preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Kept so that, after the resume, the test can show that a different camera object was
        // opened.
        Camera first = BackCamera.opened;

        // a dialog-style activity covers it for a moment: paused, but its surface stays
        controller.pause().resume();
        // No surfaceDestroyed or surfaceCreated is sent around the pause, so after resume the
        // preview has to restart on the surface that is already there.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(first, BackCamera.opened);
        assertTrue(shadowOf(BackCamera.opened).isPreviewing());
    }

    /** An NV21 preview frame showing the QR code of a text in its middle on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Example: a 640x480 preview gives side = 480*3/4 = 360, leaving 60 pixels above and below
        // the code and 140 on each side.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane of width*height bytes, followed by interleaved V/U
        // samples taking half as many bytes again; 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the colour part stays grey; the luma plane is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // code.get is reached only inside the square, because the matrix is side by side
                // in size.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Only the Y plane is written; 16 and 235 are the video-range black and white
                // levels.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
