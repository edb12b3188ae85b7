package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import app.mode2.ModeEnvironment;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ModeSwitchTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings menu's rows that a product with the full settings offers: tap to shoot (a tap on the preview takes a
 * photo), the volume keys (as zoom a key zooms, as focus it focuses), and image adjust (its contrast, saturation and
 * brightness sliders set the device's levels), and colour mode on pro's top bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FullSettingsTest {
    /** The product with the full settings, and a back camera with manual focus, image adjust and colour modes. */
    @Before
    public void fullProduct() {
        // With this property false the menu keeps the full set of rows that these tests open.
        ShadowSystemProperties.override("ro.camera_features_reduce_9.0", "false");
        // Manual focus on the back camera lets the volume keys as focus set a lens distance, which
        // the first test checks is above 0.
        CameraStart.manualFocus = true;
        // The product keeps image adjust and colour mode; the back camera reports their levels and modes.
        ShadowSystemProperties.override("ro.features_preserved_6.0", "true");
        ShadowSystemProperties.override("ro.config.isDmProduct", "true");
        // Five levels, indices 0 to 4, for each slider. The slider's top (shown as 2 on the -2 to
        // 2 scale) must reach the device as index 4.
        for (CameraCharacteristics.Key<byte[]> key : Arrays.asList(CameraCapabilityKeys.availbaleContrast,
                CameraCapabilityKeys.availbaleSaturation, CameraCapabilityKeys.availbaleBrightness)) {
            CameraStart.BACK_KEYS.put(key, new byte[] {0, 1, 2, 3, 4});
        }
        // Three colour modes, so vivid can be mode 1, the byte the second test expects.
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.supportedColorModes, new byte[] {0, 1, 2});
    }

    @Test
    public void tapToShootTakesAPhotoAndVolumeKeysZoomAndFocus() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The row's own switch view is clicked, not the row; the row only locates it.
        FunctionsTest.openSettings(activity, R.id.numeric_ralle_rex_function_off)
                .findViewById(R.id.numeric_ralle_rex_function_off).performClick();
        // The condition never holds, so this wait ends only at its own limit rather than on any
        // state.
        CameraStart.settle(() -> false);
        // Back closes the menu. Capture must be available again before the preview takes a tap.
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        View preview = activity.findViewById(R.id.preview_area);
        long now = SystemClock.uptimeMillis();
        float x = preview.getWidth() / 4f;
        float y = preview.getHeight() / 4f;
        // Down and up at one point and 50 ms apart make a tap, not a drag or a long press.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // File.list gives null while DCIM/Camera does not exist yet, so both checks are needed.
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        // Exactly one file: one tap, one photo.
        assertEquals(1, camera.list().length);

        // Position 1 of the volume key dialog stores "zoom"; position 2 is used for focus below.
        choose(activity, 1);
        assertEquals("zoom", PreferencesUtil.readString("persist_forever", "photo_volume_key_extension", 3, 48, null));
        // Zooming in narrows the crop region, so a smaller width than this one shows the key
        // zoomed.
        int before = FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width();
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width() < before);
        assertTrue(FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width() < before);

        // Position 2 switches the volume keys to focus.
        choose(activity, 2);
        // Volume down focuses nearer: manual focus, at a distance above infinity's 0.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        CameraStart.settle(() -> Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_OFF)
                .equals(FunctionsTest.repeating(CaptureRequest.CONTROL_AF_MODE)));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AF_MODE));
        assertTrue(FunctionsTest.repeating(CaptureRequest.LENS_FOCUS_DISTANCE) > 0);

        // Image adjust: its row opens the contrast, saturation and brightness sliders; sliding each sets its key.
        View row = FunctionsTest.openSettings(activity, R.id.mode_advanced_img_adjust_menu);
        ListView menu = activity.findViewById(R.id.list);
        // The row from openSettings is matched by identity to find its position. If the adapter
        // never returns that same object, nothing is clicked and the count of three sliders fails.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getView(i, null, menu) == row) {
                menu.performItemClick(row, i, i);
            }
        }
        CameraStart.settle(() -> false);
        // The user slides each to its top (five levels, -2 to 2): the device gets the top level, 4.
        List<SeekBar> sliders = new ArrayList<>();
        // The whole window is searched, since the sliders may sit outside the menu's list.
        findSliders(activity.getWindow().getDecorView(), sliders);
        // Three: contrast, saturation and brightness. A hidden or extra slider changes this count.
        assertEquals(3, sliders.size());
        for (SeekBar slider : sliders) {
            slider.setProgress(slider.getMax());
            // setProgress alone ends no drag. Calling the stop callback by hand stands for the
            // finger lifting.
            Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        }
        CameraStart.settle(() -> false);
        assertEquals(Byte.valueOf((byte) 4), FunctionsTest.repeating(CaptureMetadataKeys.contrastValue));
        assertEquals(Byte.valueOf((byte) 4), FunctionsTest.repeating(CaptureMetadataKeys.saturationValue));
        assertEquals(Byte.valueOf((byte) 4), FunctionsTest.repeating(CaptureMetadataKeys.brightnessValue));
    }

    /**
     * Colour mode, on a back camera that reports its modes: this product has pro in its mode bar, and pro's top bar
     * lists colour mode; the vivid choice goes into the preview request and is kept.
     */
    @Test
    public void colourModeChosenOnProsTopBarReachesThePreviewRequest() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View bar = activity.findViewById(R.id.mode_switcher);
        // Pro must be entered from the mode bar; colour mode is listed only on pro's top bar.
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "professional"));
        // findViewById gives null until pro's top bar is built, so existence is checked before
        // isShown.
        CameraStart.settle(() -> activity.findViewById(R.id.colormode_container) != null
                && activity.findViewById(R.id.colormode_container).isShown());
        activity.findViewById(R.id.colormode_container).performClick();
        CameraStart.settle(() -> activity.findViewById(R.id.effect_brilliant) != null);
        activity.findViewById(R.id.effect_brilliant).performClick();
        // Vivid is mode 1 of the three the camera reports.
        CameraStart.settle(() -> Byte.valueOf((byte) 1).equals(FunctionsTest.repeating(CaptureMetadataKeys.colorMode)));
        // Choosing a colour mode leaves the user in pro.
        assertTrue(activity.findViewById(R.id.pro_menu_layout).isShown());
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.colorMode));
        // The choice is kept as the string "1", not as a byte.
        assertEquals("1", PreferencesUtil.readString("persist_forever", "colormode_extension_v2", 3, 55, null));
    }

    // Depth first, in tree order. Hidden sliders are skipped, and so is everything under a hidden
    // parent, because isShown checks the ancestors too.
    private static void findSliders(View view, List<SeekBar> sliders) {
        if (view instanceof SeekBar && view.isShown()) {
            sliders.add((SeekBar) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findSliders(((ViewGroup) view).getChildAt(i), sliders);
        }
    }

    private static void choose(CameraActivity activity, int choice) {
        FunctionsTest.openSettings(activity, R.id.volume_key_setting).performClick();
        CameraStart.settle(() -> false);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The child index stands for the position only while the list is unscrolled, so every
        // choice must be on screen.
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        CameraStart.settle(() -> false);
        // Back closes the settings menu, so the key presses that follow reach the preview.
        activity.onBackPressed();
        CameraStart.settle(() -> false);
    }

    private static void press(CameraActivity activity, int key) {
        // Both down and up are sent, as a real press does; a handler that acts on either one then
        // sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
