package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.VendorKeys;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The effect bar's controls of the portrait (beauty) mode, on a back camera that reports the portrait effect and fair
 * light, skin smoothing or body shaping; and the top bar's smart capture button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class BeautyControlsTest {
    /**
     * The portrait effect is on in the request when the mode opens; its toggle switches it off. The fair light's
     * butterfly lighting reaches the request.
     */
    @Test
    public void thePortraitToggleAndTheFairLightReachTheRequest() {
        // Set before the main screen starts, so the back camera reports the portrait effect when
        // the app first reads it.
        CameraStart.portrait = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "portrait"));
        // The request is rebuilt after the switch, so the test waits for both the mode and the
        // effect; portraitMode() is null until a repeating request exists.
        CameraStart.settle(() -> "com.huawei.camera2.mode.beauty.BeautyMode".equals(CameraStart.currentMode(activity))
                && Byte.valueOf((byte) 1).equals(portraitMode()));
        assertEquals(Byte.valueOf((byte) 1), portraitMode());
        // This tap is on the effect bar's "on" toggle, which switches the effect off (0).
        CaptureJobsTest.tap(activity.findViewById(R.id.effect_bar).findViewById(R.id.on));
        CameraStart.settle(() -> Byte.valueOf((byte) 0).equals(portraitMode()));
        assertEquals(Byte.valueOf((byte) 0), portraitMode());

        // Fair light: its toggle opens the light effects; butterfly lighting is level 2.
        CaptureJobsTest.tap(activity.findViewById(R.id.numeric_fair_light_panel_elements));
        CameraStart.settle(() -> described(activity.findViewById(R.id.effect_bar), "Fair butterfly") != null);
        CaptureJobsTest.tap(described(activity.findViewById(R.id.effect_bar), "Fair butterfly"));
        // Butterfly lighting is expected in the repeating request as level 2.
        CameraStart.settle(() -> Byte.valueOf((byte) 2).equals(
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.fairlightSnapshotMode)));
        assertEquals(Byte.valueOf((byte) 2), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.fairlightSnapshotMode));
    }

    /**
     * Where the back camera reports skin smoothing with its levels, portrait's skin smoothing toggle opens its ruler;
     * the seventh level tapped there is the device's level 70 in the request.
     */
    @Test
    public void skinSmoothingChosenOnItsRulerReachesTheRequest() {
        CameraStart.portrait = true;
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.specificBeautySkinSmoothSupported, (byte) 1);
        // Eleven levels in steps of 10: dot 7 on the ruler is entry 7 of the range, so 70 is
        // expected.
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.specificBeautySkinSmoothRange,
                new byte[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "portrait"));
        CameraStart.settle(() -> "com.huawei.camera2.mode.beauty.BeautyMode".equals(CameraStart.currentMode(activity))
                && activity.findViewById(R.id.function_title_beauty) != null
                && activity.findViewById(R.id.function_title_beauty).isShown());
        CaptureJobsTest.tap(activity.findViewById(R.id.function_title_beauty));
        CameraStart.settle(() -> activity.findViewById(R.id.ruler_seek_bar) != null
                && activity.findViewById(R.id.ruler_seek_bar).isShown());
        View ruler = activity.findViewById(R.id.ruler_seek_bar);
        // The tap lands at the x that the ruler's own getDotX gives for the dot, so the test does
        // not depend on screen size or density.
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler, ReflectionHelpers.callInstanceMethod(ruler,
                "getDotX", ReflectionHelpers.ClassParameter.from(int.class, 7)));
        CameraStart.settle(() -> Byte.valueOf((byte) 70).equals(ShadowCaptureSession.repeatingRequest()
                .get(CaptureMetadataKeys.specificBeautySkinSmoothLevel)));
        assertEquals(Byte.valueOf((byte) 70),
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.specificBeautySkinSmoothLevel));
    }

    /**
     * Where the back camera reports body shaping, portrait's beauty toggle opens its bars; the body shaping bar's
     * fourth level tapped on its ruler is body shaping level 4, switched on, in the request.
     */
    @Test
    public void bodyShapingChosenOnItsRulerReachesTheRequest() {
        CameraStart.portrait = true;
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.bodyShapingModeSupported, (byte) 1);
        try {
            CameraActivity activity = CaptureJobsTest.mainScreen();
            View bar = activity.findViewById(R.id.mode_switcher);
            ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "portrait"));
            CameraStart.settle(() -> "com.huawei.camera2.mode.beauty.BeautyMode".equals(CameraStart.currentMode(activity))
                    && activity.findViewById(R.id.beauty_portrait_button) != null
                    && activity.findViewById(R.id.beauty_portrait_button).isShown());
            CaptureJobsTest.tap(activity.findViewById(R.id.beauty_portrait_button));
            CameraStart.settle(() -> activity.findViewById(R.id.numeric_beauty_portrait_layout_thin_body) != null
                    && activity.findViewById(R.id.numeric_beauty_portrait_layout_thin_body).isShown());
            CaptureJobsTest.tap(activity.findViewById(R.id.numeric_beauty_portrait_layout_thin_body));
            // The private thinBodyBar field is read so that the ruler found belongs to the body
            // bar rather than being the first ruler_seek_bar in the activity.
            View body = ReflectionHelpers.getField(activity.findViewById(R.id.beauty_portrait_scrollbar), "thinBodyBar");
            CameraStart.settle(() -> body.isShown());
            View ruler = body.findViewById(R.id.ruler_seek_bar);
            ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler, ReflectionHelpers.callInstanceMethod(ruler,
                    "getDotX", ReflectionHelpers.ClassParameter.from(int.class, 4)));
            CameraStart.settle(() -> Byte.valueOf((byte) 4).equals(ShadowCaptureSession.repeatingRequest()
                    .get(CaptureMetadataKeys.bodyShapingLevel)));
            assertEquals(Byte.valueOf((byte) 4), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.bodyShapingLevel));
            // The level alone is not enough: body shaping must also be switched on (1) in the same
            // request.
            assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.bodyShapingEnable));
        } finally {
            // BACK_KEYS is static and outlives this test in the JVM, so the key is removed even
            // when an assertion fails.
            CameraStart.BACK_KEYS.remove(CameraCapabilityKeys.bodyShapingModeSupported);
        }
    }

    /** The app keeps the device properties that it read; they would outlive the test in this JVM. */
    @After
    public void forgetTheDevicesProperties() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(CustomConfigurationUtil.class, "systemPropertiesMaps")).clear();
    }

    /**
     * On a product that offers smart capture (its HAL feature and the back camera's smart shooting), the top bar's
     * smart capture button switches the back camera's AI on: the switch that the app reads is on.
     */
    @Test
    public void smartCaptureButtonSwitchesTheBackCamerasAiOn() {
        // Smart capture needs both the HAL feature and the back camera's smart shooting.
        ShadowSystemProperties.override("hw_mc.hwcamera.norrato", "true");
        ShadowSystemProperties.override("ro.hwcamera.smartshoot_enable", "true");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CameraStart.settle(() -> activity.findViewById(R.id.settings_container_smart_capture) != null
                && activity.findViewById(R.id.settings_container_smart_capture).isShown());
        // Checked off first, so it is the tap that switches it on.
        assertFalse(CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID));
        CaptureJobsTest.tap(activity.findViewById(R.id.settings_container_smart_capture));
        CameraStart.settle(() -> CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID));
        assertTrue(CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID));
    }

    /**
     * Where the back camera reports its colour filters, on a phone (its product type "default"), the top bar's filter
     * toggle opens the filter scroll bar in the treasure box; the filter picked there is the device's filter in the
     * request, and it is kept after home and back.
     */
    @Test
    public void aFilterChosenOnTheEffectBarReachesTheRequestAndIsKept() {
        // The back camera reports effect modes 0 and 3; the fugu filter is expected in the request
        // as 3.
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.availbaleEffectModes, new byte[] {0, 3});
        // Product type "default" makes this a phone for the app.
        ShadowSystemProperties.override("ro.build.characteristics", "default");
        try {
            CaptureJobsTest.mediaStore();
            // Launched through its controller rather than mainScreen, because pause, stop and
            // restart are driven below.
            org.robolectric.android.controller.ActivityController<CameraActivity> controller =
                    CameraStart.launch(CameraActivity.class, null);
            CameraActivity activity = controller.get();
            CameraStart.passUserGuide(activity);
            // The box's slider hint loops for ever: the screen's frames come as the clock goes on.
            ShadowChoreographer.setPaused(true);
            CameraStart.showSurfaces(activity);
            CameraStart.settle(() -> activity.findViewById(R.id.feature_effect_bar) != null
                    && activity.findViewById(R.id.feature_effect_bar).isShown()
                    && activity.findViewById(R.id.area_treasure_box) != null);
            CaptureJobsTest.tap(activity.findViewById(R.id.feature_effect_bar));
            CameraStart.settle(() -> activity.findViewById(R.id.feature_effect_slide_bar) != null
                    && activity.findViewById(R.id.feature_effect_slide_bar).isShown());
            String fugu = "Pref camera coloreffect entry fugu";
            // The bar's list is scrolled to its end until the filter shows (the bar fills its list as it binds). The
            // box rebuilds its items when a late function attaches, closing the bar: the toggle opens it again.
            int[] closed = {0};
            CameraStart.settle(() -> {
                View slide = activity.findViewById(R.id.feature_effect_slide_bar);
                if ((slide == null || !slide.isShown()) && ++closed[0] % 10 == 0
                        && activity.findViewById(R.id.feature_effect_bar).isShown()) {
                    CaptureJobsTest.tap(activity.findViewById(R.id.feature_effect_bar));
                }
                androidx.recyclerview.widget.RecyclerView list = slide == null ? null
                        : find(slide, androidx.recyclerview.widget.RecyclerView.class);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    // Scrolling to the last item gives late rows their views; described only finds
                    // views that are shown.
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                }
                return list != null && described(list, fugu) != null;
            });
            CaptureJobsTest.tap(described(activity.findViewById(R.id.feature_effect_slide_bar), fugu));
            CameraStart.settle(() -> Byte.valueOf((byte) 3).equals(ShadowCaptureSession.repeatingRequest()
                    .get(CaptureMetadataKeys.colorEffectMode)));
            assertEquals(Byte.valueOf((byte) 3), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.colorEffectMode));

            // Home and back: the filter is kept.
            android.hardware.camera2.CaptureRequest before = ShadowCaptureSession.repeatingRequest();
            controller.pause().stop();
            // Every camera must close before the restart, so the resumed activity opens the camera
            // and builds its request again.
            CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
            controller.restart().start().resume();
            CameraStart.showSurfaces(activity);
            // Compared by reference: an equal but new request still counts as new.
            CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != before
                    && Byte.valueOf((byte) 3).equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.colorEffectMode)));
            assertTrue(ShadowCaptureSession.repeatingRequest() != before);
            assertEquals(Byte.valueOf((byte) 3), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.colorEffectMode));
        } finally {
            CameraStart.BACK_KEYS.remove(CameraCapabilityKeys.availbaleEffectModes);
        }
    }

    /** The first view of the type under the view, or null. */
    static <T> T find(View view, Class<T> type) {
        // Depth first, with the view itself checked before its children; the first match in child
        // order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition gives a leaf view no iterations.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * On an unfolded in-folding product whose front camera fills the screen, front photo's tab bar offers the
     * rear-camera selfie; its tap moves the phone to its main screen (display mode 2) with the back camera open as the
     * selfie camera (back-as-front state 1). The app reads a fold product once per JVM: an added shadow (answering as
     * the host's stand-in does) gives this start a sandbox of its own.
     */
    @Test
    @Config(shadows = ShadowServiceHostGlobalSession.class)
    public void rearCameraSelfieOnAFoldingProductSwitchesToTheBackCamera() {
        CameraStart.foldable = true;
        try {
            CameraActivity activity = CaptureJobsTest.mainScreen();
            CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
            // The switcher opens the front camera ("1"), which starts in the beauty mode.
            CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                    && "com.huawei.camera2.mode.beauty.BeautyMode".equals(CameraStart.currentMode(activity)));
            View bar = activity.findViewById(R.id.mode_switcher);
            ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "photo"));
            CameraStart.settle(() -> "com.huawei.camera2.mode.photo.PhotoMode".equals(CameraStart.currentMode(activity))
                    && activity.findViewById(R.id.tab_layout).findViewById(R.id.mode_back_as_front_entry_root_view) != null
                    && activity.findViewById(R.id.tab_layout).findViewById(R.id.mode_back_as_front_entry_root_view).isShown());
            assertEquals("1", ShadowCaptureSession.repeatingCameraId());
            CaptureJobsTest.tap(activity.findViewById(R.id.tab_layout).findViewById(R.id.mode_back_as_front_entry_root_view));
            CameraStart.settle(() -> "0".equals(ShadowCaptureSession.repeatingCameraId()));
            // Only camera 0 stays open: the front camera closed when the back one took its place.
            assertEquals("[0]", CameraStart.OPEN_CAMERAS.toString());
            assertEquals(2, AppUtil.getDisplayMode());
            assertEquals(1, AppUtil.getBackAsFrontCaptureState());
        } finally {
            CameraStart.foldable = false;
        }
    }

    /**
     * On an out-folding product folded to its main screen, photo's top bar offers the collaboration button; its tap
     * enters collaboration mode: the platform shows the collaboration screen (coordination mode 4), the app keeps the
     * status "on" and tells the user so. As the rear-camera selfie's, this fold start needs a sandbox of its own: the
     * platform's stand-in package instrumented gives it one.
     */
    @Test
    @Config(instrumentedPackages = "com.huawei.android.app")
    public void collaborationButtonOnAnOutFoldingProductEntersCollaborationMode() {
        CameraStart.outFolding = true;
        try {
            CameraActivity activity = CaptureJobsTest.mainScreen();
            View button = activity.findViewById(R.id.btn_collaboration);
            CameraStart.settle(button::isShown);
            assertTrue(button.isShown());
            CaptureJobsTest.tap(button);
            String tip = activity.getString(R.string.numeric_collaborate_on_click_listener_tip_text_b);
            CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), tip));
            assertEquals(4, AppUtil.getCollaborateStatus());
            assertEquals("on", AppUtil.getPreferenceCollaborateStatus());
            // The collaboration screen is started as an activity; getNextStartedActivity takes
            // that intent off the queue.
            assertEquals(CollaborationActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
            assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), tip));
        } finally {
            CameraStart.outFolding = false;
        }
    }

    /** The shown view under the view with the description, or null. */
    static View described(View view, String description) {
        // String.valueOf turns a null description into "null", so a view without one never throws.
        // Children of a hidden view are searched too, but they are not shown either, so only
        // visible matches are returned.
        if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = described(((android.view.ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Byte portraitMode() {
        // Null until a repeating request exists; otherwise the portrait key's value, which may
        // itself be null.
        return ShadowCaptureSession.repeatingRequest() == null ? null
                : ShadowCaptureSession.repeatingRequest().get(VendorKeys.CaptureMetadataKeys.portraitMode);
    }
}
