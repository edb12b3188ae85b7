package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.stream.Stream;

/** The AR modes, on a phone with their splits installed (gesture, 3D object, animoji, 3D animoji) and no cosplay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ArModesTest {
    /**
     * The More menu lists the AR entry; tapped, it opens the first AR mode (3D animoji video) and loads the AR group's
     * splits, whose Activators register the gesture, 3D object, cartoon, star and animoji modes.
     */
    @Test
    public void moreMenuOpensTheArModesGroup() {
        ShadowSystemProperties.override("ro.camera.ttpic_enable", "0");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "Capture mode cosplay2");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".AR3DAnimojiVideoMode"));
        assertEquals("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", CameraStart.currentMode(activity));
        Stream.of("argesture.ARGesturePhotoMode", "argesture.ARGestureVideoMode", "ar.AR3DObjectPhotoMode",
                "ar.AR3DObjectVideoMode", "ar.ARCartoonPhotoMode", "ar.ARCartoonVideoMode", "ar.ARStarPhotoMode",
                "ar.ARStarVideoMode", "animoji.AnimojiPhotoMode", "animoji.AnimojiVideoMode")
                .forEach(mode -> assertNotNull(mode, activity.cameraModule.getPluginManager()
                        .getModePlugin("com.huawei.camera2.mode." + mode)));
    }
}
