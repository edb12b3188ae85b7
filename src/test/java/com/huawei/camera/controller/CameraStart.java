package com.huawei.camera.controller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.camera.R;

import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start under Robolectric: the application from the manifest, camera permission granted, a back and a
 * front camera, CameraActivity driven to resumed; prints the views of the main window and of a dialog over it and the
 * current mode, and saves a picture of the screen to target/start-screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStart {
    /** Whether the cameras report the smart assistant's scene detection (SceneDetectionTest asks for it). */
    public static boolean smartAssistant;

    /** Whether the back camera reports manual focus (FullSettingsTest asks for it). */
    public static boolean manualFocus;

    /** Whether the front camera reports the screen's fill light (ScreenLightTest asks for it). */
    public static boolean screenLight;

    /** Whether the phone has the scanner app installed (ScannerEntryTest asks for it). */
    public static boolean scanner;

    /** Whether the front camera has a flash, the soft flash with its levels (FrontSoftFlashTest asks for it). */
    public static boolean frontFlash;

    /** Whether the front camera reports eye detection (IndicatorsTest asks for it). */
    public static boolean eyeDetection;

    /** Keys that the back camera reports besides the launcher's own, where a test's phone has that feature. */
    public static final java.util.Map<CameraCharacteristics.Key<?>, Object> BACK_KEYS = new java.util.HashMap<>();

    /** Whether the back camera reports a dual primary camera (IndicatorsTest asks for it). */
    public static boolean dualPrimary;

    /** Whether the back camera reports super slow motion (SuperSlowMotionTest asks for it). */
    public static boolean superSlowMotion;

    /** Whether the back camera reports remosaic, high-quality capture (PhotoCaptureRowsTest asks for it). */
    public static boolean remosaic;

    /** Whether the front camera reports two-picture capture, its zoom and zoom capability (PhotoCaptureRowsTest asks for it). */
    public static boolean twoPictures;

    /** The front camera's capture mirror support: 1 for photos, 2 for video too (VideoSettingsTest asks for it). */
    public static byte frontCaptureMirror = 1;

    /** Whether the cameras offer the recorder's QVGA and QCIF sizes (VideoSettingsTest asks for them). */
    public static boolean smallVideoSizes;

    /**
     * Whether the cameras' photo sizes include the sensor's full-width 16:9 crop, 4000x2250, as a phone's do (a
     * 1080p video's snapshots take it, 4K's take 3840x2160; VideoSettingsTest asks for it).
     */
    public static boolean wideSnapshots;

    /** Whether the back camera reports the portrait effect and fair light (BeautyControlsTest asks for them). */
    public static boolean portrait;

    /** Whether the cameras offer the 21:9 video size 2560x1080, as an AI movie phone's do (VideoSettingsTest). */
    public static boolean cinemaVideoSizes;

    /**
     * Whether the screen's frames come only as the clock goes on once the user guide is passed (a phone's treasure box:
     * its slider hint loops for ever; VideoSettingsTest asks for it).
     */
    public static boolean framesPausedAfterGuide;

    /** Whether the phone has a gyroscope, the sensor that 3D panorama's entry asks for (PanoramaTest asks for it). */
    public static boolean gyroscope;

    /** Whether both cameras report dual-view video (DualVideoTest asks for it). */
    public static boolean dualVideo;

    /** Whether the app is installed with the ultra high pixel split too, AI ultra photo's (AIUltraPhotoTest asks for it). */
    public static boolean ultraHighPixelSplit;

    /** Whether the cameras offer the 4:3 YUV stream at 720 lines that live photo keeps its moments from (SuperMacroTest asks for it). */
    public static boolean livePhotoStream;

    /** Whether the cameras offer the 8 MP stills (3264x2448) that front panorama takes its pictures at (PanoramaTest asks for it). */
    public static boolean panoramaStills;
    /** Whether the back camera zooms 20 times and a tele camera ("2", teleModeSupported) stands behind it (ZoomFunctionTest asks for it). */
    public static boolean tele;

    /** Whether the front camera reports its own night mode, frontNightModes 2 (NightModeTest asks for it). */
    public static boolean frontNight;

    /**
     * Whether the phone is an in-folding product, unfolded (display mode 1, full), whose front camera fills the
     * screen: its fold display property and the front camera's location (BeautyControlsTest asks for it).
     */
    public static boolean foldable;

    /** Whether the product is a tablet (`ro.build.characteristics` tablet) whose back camera has OIS (SettingsRowsTest asks for it). */
    public static boolean tablet;

    /**
     * Whether the phone is an out-folding product, folded to its main screen (display mode 2): its fold display
     * property with the fold part's width (BeautyControlsTest asks for it).
     */
    public static boolean outFolding;

    /** The cameras that an app holds open now, as the camera service knows them: the devices opened, not closed. */
    public static final Set<String> OPEN_CAMERAS = new AbstractSet<String>() {
        // Recomputed on each call from the camera manager shadow's static set of created devices.
        // A device counts while its shadow is not closed.
        @Override
        public Iterator<String> iterator() {
            Set<CameraDevice> devices = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "createdCameras");
            // The camera's threads add to that set, so it is read under its own lock. The ids are
            // copied into a TreeSet, so the returned iterator holds no lock and lists ids in
            // sorted order.
            synchronized (devices) {
                return devices.stream().filter(device -> !ReflectionHelpers.<Boolean>getField(Shadow.extract(device),
                        "closed")).map(CameraDevice::getId).collect(Collectors.toCollection(TreeSet::new)).iterator();
            }
        }

        // Counted by iterating because nothing is stored: each call reflects the cameras open at
        // that moment. An id opened twice and still open counts once.
        @Override
        public int size() {
            int size = 0;
            for (Iterator<String> ids = iterator(); ids.hasNext(); ids.next()) {
                size++;
            }
            return size;
        }
    };

    /** The feature splits that the app is installed with: the modes that its code holds. */
    private static final String[] SPLITS = {"AperturePhotoMode", "ArtistFilterMode", "BeautyMode",
        "DocumentRecognitionMode", "DualVideoMode", "HDRMode", "LightPaintingMode", "LivePhotoMode", "Panorama3DMode", "PanoramaMode", "ProPhotoMode",
        "SlowMotionMode", "SuperMacroMode", "SuperSlowMotionMode", "TimeLapseMode", "UnderWaterMode", "ZalnoRiaMode",
        "ARGestureMode", "AR3DObjectMode", "AnimojiMode", "AR3DAnimojiMode"};

    /**
     * Grants the camera's permissions, gives the device a back and a front camera and brings CameraActivity to
     * resumed, running what its threads post.
     *
     * @return the activity's controller
     */
    public static ActivityController<CameraActivity> launch() {
        // No intent, so CameraActivity is started as a plain launch.
        return launch(CameraActivity.class, null);
    }

    /** The same, for the camera activity that the intent (or null) starts. */
    public static <T extends CameraActivity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its first permission check at create already
        // passes.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's internal storage: the primary emulated volume and the app's data, 64 GB with 32 GB free (in 4 KB blocks).
        File storage = Environment.getExternalStorageDirectory();
        // Without a primary mounted volume the app has no place to store its pictures.
        shadowOf(application.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "emulated", storage, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // 16,000,000 blocks of 4 KB is 64 GB; 8,000,000 free and available is 32 GB.
        ShadowStatFs.registerStats(storage, 16_000_000, 8_000_000, 8_000_000);
        ShadowStatFs.registerStats(application.getDataDir(), 16_000_000, 8_000_000, 8_000_000);
        // Installed as on the phone: signed, with the feature splits that hold the modes (and their resources).
        application.getApplicationInfo().splitNames = ultraHighPixelSplit
                ? java.util.stream.Stream.concat(Arrays.stream(SPLITS), java.util.stream.Stream.of("UltraHighPixelMode"))
                .toArray(String[]::new) : SPLITS;
        // One source path per split name. The two arrays must stay the same length, including when
        // the ultra high pixel split is added.
        application.getApplicationInfo().splitSourceDirs = new String[application.getApplicationInfo().splitNames.length];
        // Every split points at the same built resource file.
        Arrays.fill(application.getApplicationInfo().splitSourceDirs, new File("target/res/modes.apk").getAbsolutePath());
        SigningInfo signing = new SigningInfo();
        // A read failure is rethrown unchecked, so launch keeps no throws clause.
        try (InputStream signer = CameraStart.class.getResourceAsStream("app-signer.der")) {
            shadowOf(signing).setSignatures(new Signature[] {new Signature(signer.readAllBytes())});
            shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                    .signingInfo = signing;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The scanner app only needs to be present as an installed package, with nothing inside
        // it.
        if (scanner) {
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = "com.huawei.scanner";
            app.applicationInfo = new android.content.pm.ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            shadowOf(application.getPackageManager()).installPackage(app);
        }
        // Set either way, so a test without the gyroscope gets an explicit "absent".
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.sensor.gyroscope", gyroscope);
        CameraManager cameraManager = (CameraManager) application.getSystemService(Context.CAMERA_SERVICE);
        // Camera ids: "0" is the back camera with sensor orientation 90, "1" is the front with
        // 270. The flags that camera() reads must already be set at this point.
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
        if (tele) {
            CameraCharacteristics teleCamera = camera(CameraCharacteristics.LENS_FACING_BACK, 90);
            // The tele camera is a second back camera; the key marks it as the tele one.
            shadowOf(teleCamera).set(app.ui.CameraCapabilityKeys.teleModeSupported, (byte) 1);
            shadowOf(cameraManager).addCamera("2", teleCamera);
        }
        // The fold and tablet properties must be in place before the activity is built, because
        // the app reads them once when it starts.
        if (foldable) {
            foldable();
        }
        if (tablet) {
            org.robolectric.shadows.ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        }
        if (outFolding) {
            outFolding();
        }
        // setup runs create, start and resume. The idle then runs what those steps posted to the
        // main thread.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The capabilities of one camera. Which optional keys are added depends on the static flags
     * and on facing, so the same flags give the back and front cameras different sets.
     */
    private static CameraCharacteristics camera(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE});
        // A 4000x3000 sensor, 12 MP at 4:3; the largest stream size below matches it.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        // Only the back camera focuses. The front offers only AF off, and with AF regions 0 and a
        // minimum focus distance of 0 it is a fixed-focus camera.
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, facing == CameraCharacteristics.LENS_FACING_BACK
                ? new int[] {CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO,
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO}
                : new int[] {CameraMetadata.CONTROL_AF_MODE_OFF});
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AE_MODE_ON,
            CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH});
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES,
                new int[] {CameraMetadata.CONTROL_AWB_MODE_OFF, CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT});
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, facing == CameraCharacteristics.LENS_FACING_BACK ? 1 : 0);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        // Steps of 1/2 EV from -4 to 4 give compensation from -2 EV to +2 EV.
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-4, 4));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        // The front camera reports a flash only when frontFlash is set, and then it also gets its
        // levels 1 to 10.
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK || frontFlash);
        if (frontFlash && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(app.ui.CameraCapabilityKeys.availbaleFrontFlashLevel, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        // 20x digital zoom only for a tele back camera; every other camera stops at 8x.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM,
                tele && facing == CameraCharacteristics.LENS_FACING_BACK ? 20f : 8f);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.7f});
        // A minimum focus distance of 10 diopters is 0.1 m on the back camera. 0 marks the front
        // as fixed focus.
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE,
                facing == CameraCharacteristics.LENS_FACING_BACK ? 10f : 0f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams());
        shadow.set(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED, (byte) 1);
        // Pro's manual ranges: ISO, exposure time (us), metering modes, white balance (K).
        shadow.set(app.ui.CameraCapabilityKeys.hwSensorIsoRange, new int[] {50, 3200});
        // 125 us is 1/8000 s; 4,000,000 us is 4 s.
        shadow.set(app.ui.CameraCapabilityKeys.hwSensorExposureRange, new int[] {125, 4000000});
        shadow.set(app.ui.CameraCapabilityKeys.availbaleMetering, new byte[] {0, 1, 2});
        shadow.set(app.ui.CameraCapabilityKeys.sensorWbRange, new int[] {2800, 7500});
        // Face beauty, with its level's range.
        shadow.set(app.ui.CameraCapabilityKeys.faceBeautySupported, (byte) 1);
        shadow.set(app.ui.CameraCapabilityKeys.faceBeautyRange, new int[] {0, 10});
        shadow.set(CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED, (byte) 1);
        // Burst: supported, with the most pictures that one burst takes.
        shadow.set(CameraCharacteristicsEx.HUAWEI_BURST_MODE_SUPPORTED, (byte) 1);
        shadow.set(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED, 100);
        // Mirror support is reported only on the front camera, narrowed to a byte; the back always
        // reports 0.
        shadow.set(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED,
                (byte) (facing == CameraCharacteristics.LENS_FACING_FRONT ? frontCaptureMirror : 0));
        if (smartAssistant) {
            shadow.set(CameraCharacteristicsEx.HAUWEI_SMART_SUGGEST_SUPPORT, (byte) 1);
        }
        shadow.set(app.ui.CameraCapabilityKeys.hwQRCodeDetectionSupported, (byte) 1);
        // Video at 30 and 60 frames a second, and its stabilisation (the back camera).
        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(app.ui.CameraCapabilityKeys.videoFpsSupported, new int[] {30, 60});
            shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {
                CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON});
        }
        if (portrait && facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(CameraCharacteristicsEx.HUAWEI_PORTRAIT_MODE_SUPPORTED, (byte) 1);
            shadow.set(app.ui.CameraCapabilityKeys.specificBeautyModeSupported, (byte) 1);
            shadow.set(app.ui.CameraCapabilityKeys.fairlightSupported, (byte) 1);
        }
        if (screenLight && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(app.ui.CameraCapabilityKeys.lcdCompensateSupported, (byte) 1);
        }
        if (eyeDetection && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(CameraCharacteristicsEx.HUAWEI_EYE_DETECTION_SUPPORTED, (byte) 1);
        }
        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            // Applied after the defaults above, so a test's entry replaces them. Keys set further
            // down (the tele zoom, dual primary, watermark, remosaic, manual focus and the others)
            // are set later and win over a BACK_KEYS entry for the same key.
            BACK_KEYS.forEach((key, value) -> shadow.set((CameraCharacteristics.Key<Object>) key, value));
        }
        if (tele && facing == CameraCharacteristics.LENS_FACING_BACK) {
            // Photo (scene 0) zooms from 1x to 20x, lossy: hundredths, then scene, type, min, max and no mids.
            shadow.set(app.ui.CameraCapabilityKeys.zoomCapability, new int[] {100, 0, 0, 100, 2000, 0, 0, 0, 0, 0});
            // The small overview of the whole view at high zoom (picture in picture).
            shadow.set(CameraCharacteristicsEx.HUAWEI_SKETCH_PREVIEW_SUPPORTED, (byte) 1);
        }
        if (dualPrimary && facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(app.ui.CameraCapabilityKeys.availbaleDualPrimary, new byte[] {3});
        }
        shadow.set(CameraCharacteristicsEx.ANDROID_HW_VIDEO_WATERMARK_SUPPORTED, (byte) (facing == CameraCharacteristics.LENS_FACING_BACK ? 1 : 0));
        // The request keys that the device takes, as a phone lists them (getAvailableCaptureRequestKeys). Robolectric's
        // CameraMetadata shadow can't build that list from the tags for its shadowed characteristics: given as built.
        ReflectionHelpers.setField(characteristics, "mAvailableRequestKeys", Collections.unmodifiableList(Arrays.asList(
            CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
            CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            CaptureRequest.CONTROL_AE_LOCK, CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_REGIONS,
            CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
            CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_REGIONS, CaptureRequest.CONTROL_AF_TRIGGER,
            CaptureRequest.CONTROL_AWB_LOCK, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_CAPTURE_INTENT,
            CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_SCENE_MODE,
            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.FLASH_MODE, CaptureRequest.JPEG_GPS_LOCATION,
            CaptureRequest.JPEG_ORIENTATION, CaptureRequest.JPEG_QUALITY, CaptureRequest.JPEG_THUMBNAIL_QUALITY,
            CaptureRequest.JPEG_THUMBNAIL_SIZE, CaptureRequest.LENS_FOCAL_LENGTH, CaptureRequest.LENS_FOCUS_DISTANCE,
            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.NOISE_REDUCTION_MODE,
            CaptureRequest.SCALER_CROP_REGION, CaptureRequest.SENSOR_EXPOSURE_TIME, CaptureRequest.SENSOR_FRAME_DURATION,
            CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.STATISTICS_FACE_DETECT_MODE)));
        // Must come after the capabilities and the stream map are set, because highSpeedVideo
        // reads both and extends them.
        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            highSpeedVideo(characteristics);
        }
        // Smile detection (smile capture).
        shadow.set(CameraCharacteristicsEx.HUAWEI_SMILE_DETECTION_SUPPORTED, (byte) 1);
        if (manualFocus && facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(CameraCharacteristicsEx.HUAWEI_MANUAL_FOCUS_SUPPORTED, (byte) 1);
        }
        if (remosaic && facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(app.ui.CameraCapabilityKeys.remosaicSupported, (byte) 1);
        }
        if (twoPictures && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(CameraCharacteristicsEx.HUAWEI_TWO_PICTURES, (byte) 1);
            shadow.set(app.ui.CameraCapabilityKeys.frontZoomSupport, (byte) 1);
            // Divisor 100, then photo mode's scene (0): lossy and lossless zoom (2), 1x to 10x, one mid at 1x.
            shadow.set(app.ui.CameraCapabilityKeys.zoomCapability, new int[] {100, 0, 2, 100, 1000, 1, 100, 0, 0, 0});
        }
        // The front camera's gesture detection (gesture capture), sensor HDR and ISO values.
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED, (byte) 1);
            shadow.set(CameraCharacteristicsEx.HUAWEI_SENSOR_HDR_SUPPORTED, (byte) 1);
            // Its ISO choices (0 auto, then ISO 100, 200, 400 and 800).
            shadow.set(app.ui.CameraCapabilityKeys.supportedIsoValues, new byte[] {0, 2, 3, 4, 5});
        }
        if (foldable && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            // Only on the foldable product, and only on the front camera.
            shadow.set(app.ui.CameraCapabilityKeys.frontCameraLocation, 1);
        }
        if (dualVideo) {
            // Set on both cameras, since dual view uses the back and the front together.
            shadow.set(CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT, (byte) 1);
        }
        if (frontNight && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            shadow.set(app.ui.CameraCapabilityKeys.frontNightModes, 2);
        }
        // Optical stabilisation is reported only on the tablet's back camera.
        if (tablet && facing == CameraCharacteristics.LENS_FACING_BACK) {
            shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {
                CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON});
        }
        if (facing == CameraCharacteristics.LENS_FACING_BACK && superSlowMotion) {
            // Super slow motion, with its available modes (width, height, fps, batch): 720p at 960 fps.
            shadow.set(CameraCharacteristicsEx.HUAWEI_SUPER_SLOW_MOTION_SUPPORTED, (byte) 1);
            shadow.set(CameraCharacteristicsEx.MTK_AVAILABLE_SMVR_MODES, new int[] {1280, 720, 960, 32});
        }
        return characteristics;
    }

    /** The device's own format of JPEG outputs, as the stream configuration map holds them. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    /** The outputs a phone's camera offers: JPEG and YUV at 4:3 and 16:9 sizes, and the same sizes for previews. */
    private static StreamConfigurationMap streams() {
        StreamConfigurationMapBuilder builder = StreamConfigurationMapBuilder.newBuilder();
        Size[] sizes = {new Size(4000, 3000), new Size(3840, 2160), new Size(1920, 1440), new Size(1920, 1080),
            new Size(1440, 1080), new Size(1280, 960), new Size(1280, 720), new Size(640, 480)};
        // Both JPEG and YUV get every size. The optional extra photo sizes are added to both
        // formats.
        for (int format : new int[] {HAL_PIXEL_FORMAT_BLOB, ImageFormat.YUV_420_888}) {
            for (Size size : sizes) {
                builder.addOutputSize(format, size);
            }
            if (wideSnapshots) {
                // Full sensor width at 16:9: 4000 / 16 × 9 = 2250.
                builder.addOutputSize(format, new Size(4000, 2250));
            }
            if (panoramaStills) {
                // 3264 × 2448 is about 8 MP, at 4:3.
                builder.addOutputSize(format, new Size(3264, 2448));
            }
        }
        // With no format given, these sizes are the ones a preview surface can take.
        for (Size size : sizes) {
            builder.addOutputSize(size);
        }
        // The small video sizes of a phone's media profiles (QVGA, QCIF), where a test's phone lists them.
        if (smallVideoSizes) {
            builder.addOutputSize(new Size(320, 240));
            builder.addOutputSize(new Size(176, 144));
        }
        if (livePhotoStream) {
            // YUV only, not JPEG: the stream is for frames, not stills. 960x720 is 4:3 at 720
            // lines.
            builder.addOutputSize(ImageFormat.YUV_420_888, new Size(960, 720));
        }
        if (cinemaVideoSizes) {
            // A preview/video size only; there is no 21:9 photo size.
            builder.addOutputSize(new Size(2560, 1080));
        }
        return builder.build();
    }

    /** Starts the camera, prints what the screen shows and saves its picture. */
    @Test
    public void start() throws IOException {
        CameraActivity activity = launch().get();
        // cameraModule can be null when the camera never came up, so the mode is read only when it
        // exists.
        System.out.println("CameraActivity resumed: " + activity.isResumed() + "; current mode: "
                + (activity.cameraModule == null ? "none (no camera module)" : currentMode(activity)));
        saveScreen(activity, new File("target/start-screen.png"));
    }

    /**
     * Behind the product check: goes through the user guide, waits for the back camera's preview, prints and saves the
     * camera's screen; then home and back again.
     */
    @Test
    @Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
        ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
        ShadowCaptureSession.ShadowCameraOpening.class})
    public void behindProductCheck() throws IOException {
        // The order matters here. The guide is passed first, then the surfaces are shown, and only
        // then is the preview waited for.
        ActivityController<CameraActivity> controller = launch();
        CameraActivity activity = controller.get();
        passUserGuide(activity);
        showSurfaces(activity);
        settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        System.out.println("CameraActivity resumed: " + activity.isResumed() + "; current mode: "
                + currentMode(activity) + "; open cameras: " + OPEN_CAMERAS + "; preview request repeating on camera "
                + ShadowCaptureSession.repeatingCameraId() + " to " + repeatingTargets() + ", the preview's surface: "
                + repeatingTargets().contains(previewSurface(activity)));
        saveScreen(activity, new File("target/camera-screen.png"));
        printArEntries();
        // Going home must close every camera, so the test waits until none is open.
        controller.pause().stop();
        settle(OPEN_CAMERAS::isEmpty);
        System.out.println("Home: paused and stopped; open cameras: " + OPEN_CAMERAS);
        // The surfaces are created again after coming back, before the preview is waited for.
        controller.restart().start().resume();
        showSurfaces(activity);
        settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        System.out.println("Back: resumed " + activity.isResumed() + "; open cameras: " + OPEN_CAMERAS
                + "; preview request repeating on camera " + ShadowCaptureSession.repeatingCameraId() + " to "
                + repeatingTargets() + ", the preview's surface: " + repeatingTargets().contains(previewSurface(activity)));
    }

    /** Prints the AR entries that the material data lists for the installed AR splits: mode, split, Activator. */
    static void printArEntries() {
        // Entries and splits are paired by index and stop at the shorter list. The LinkedHashSet
        // drops repeated lines and keeps their first order.
        java.util.List<com.huawei.camera2.api.plugin.mode.ModeEntry> entries =
                com.huawei.camera2.processer.MaterialData.getModeEntries();
        java.util.List<com.huawei.camera2.plugin.info.SplitInfo> splits =
                com.huawei.camera2.processer.MaterialData.getSplitInfos();
        Set<String> lines = new java.util.LinkedHashSet<>();
        for (int i = 0; i < entries.size() && i < splits.size(); i++) {
            lines.add("AR entry " + entries.get(i).getName() + ": split " + splits.get(i).getSplitName()
                    + ", Activator " + splits.get(i).getActivatorClass());
        }
        lines.forEach(System.out::println);
    }

    /** The surfaces that the repeating request draws into; none when no request repeats. */
    static Collection<Surface> repeatingTargets() {
        CaptureRequest request = ShadowCaptureSession.repeatingRequest();
        // getTargets is not public on CaptureRequest, so it is called by reflection.
        return request == null ? Collections.emptySet() : ReflectionHelpers.callInstanceMethod(request, "getTargets");
    }

    /** The surface of the SurfaceView that shows the preview. */
    static Surface previewSurface(CameraActivity activity) {
        return ((SurfaceView) activity.findViewById(R.id.numeric_texture_surface_provider_provide_preview)).getHolder()
                .getSurface();
    }

    /**
     * Goes through the first start's user guide as a user does: taps its right button on each page until it closes.
     *
     * @param activity the started activity
     */
    public static void passUserGuide(CameraActivity activity) {
        View guide = activity.findViewById(R.id.user_guide_layout);
        // Stops when the guide is absent from the layout, detached, or no longer visible; an
        // absent guide means no taps at all.
        while (guide != null && guide.isAttachedToWindow() && guide.getVisibility() == View.VISIBLE) {
            // The guide takes taps again half a second after a page shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            TextView title = activity.findViewById(R.id.user_guide_title_txt);
            Button next = activity.findViewById(R.id.right_button);
            System.out.println("User guide: \"" + title.getText() + "\", tap \"" + next.getText() + "\"");
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (framesPausedAfterGuide) {
            // Once frames are paused, the main looper's clock no longer drives screen frames.
            // After the guide, a looping hint would otherwise keep frames coming for ever.
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        }
    }

    /**
     * Does the window's part for the activity's surface views: once the main thread has run what it posts, tells each
     * view's holder that its surface exists, with the view's size.
     *
     * @param activity the started activity
     */
    public static void showSurfaces(CameraActivity activity) {
        // Lets the main thread and the camera's threads run for 2 s of real time first (plus the
        // 500 ms that settle adds once the condition holds). This gives the layout its sizes and
        // the app time to post its holder callbacks.
        long until = System.currentTimeMillis() + 2000;
        settle(() -> System.currentTimeMillis() > until);
        showSurfaces(activity.getWindow().getDecorView());
    }

    private static void showSurfaces(View view) {
        // Only holders from the screen surface shadow can be created by hand. A view not yet laid
        // out still gets a 1x1 surface, never a zero size.
        if (view instanceof SurfaceView && ((SurfaceView) view).getHolder()
                instanceof ShadowScreenSurfaceView.ScreenSurfaceHolder) {
            ((ShadowScreenSurfaceView.ScreenSurfaceHolder) ((SurfaceView) view).getHolder())
                    .create(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Runs what the main thread and the camera's threads post, as the device's clock goes on, until the condition holds
     * (or ten seconds have passed).
     *
     * @param condition what the caller waits for
     */
    public static void settle(BooleanSupplier condition) {
        // At most 200 rounds. Each takes at least 50 ms of real time and 50 ms of looper clock, so
        // about 10 s when the condition never holds.
        for (int i = 0; i < 200; i++) {
            // The condition counts once it still holds after the threads have run on for half a second.
            boolean held = condition.getAsBoolean();
            // When the condition already holds, the clock advances 500 ms and real time 200 ms
            // before it is checked again. A condition that only flickers true therefore does not
            // end the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held ? 500 : 50));
            try {
                Thread.sleep(held ? 200 : 50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (held && condition.getAsBoolean()) {
                return;
            }
        }
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(View view, String text) {
        // isShown requires every ancestor to be visible too. contentEquals also matches styled
        // text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Prints the views of the main window and of a dialog over it, and saves the screen's picture to the file. */
    private static void saveScreen(CameraActivity activity, File file) throws IOException {
        View main = activity.getWindow().getDecorView();
        // The picture has the main window's size. A dialog is drawn onto the same canvas, over it.
        Bitmap picture = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        System.out.println("Main window:");
        draw(main, canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over the main window:");
            draw(dialog.getWindow().getDecorView(), canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }

    /** Prints a window's views and draws it centred on the canvas. */
    private static void draw(View root, Canvas canvas) {
        print(root, "  ");
        int save = canvas.save();
        // Centres the window: a 1080 wide canvas and an 880 wide dialog shift the dialog 100 px
        // right. The save and restore undo the shift for the next window.
        canvas.translate((canvas.getWidth() - root.getWidth()) / 2f, (canvas.getHeight() - root.getHeight()) / 2f);
        root.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The current mode, as the activity's plugin manager names it.
     *
     * @param activity the started activity
     * @return the current mode's name
     */
    static String currentMode(CameraActivity activity) {
        return activity.cameraModule.getPluginManager().getCurrentModeName();
    }

    private static void print(View view, String indent) {
        // Invisible and gone views, and everything inside them, are left out of the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * The back camera's high-speed video, as a phone reports it: the CONSTRAINED_HIGH_SPEED_VIDEO capability, and in its
     * stream configuration map (which Robolectric's builder leaves without them) 1080p at 30-120 and 120 fps and 720p at
     * 30-240 and 240 fps, at most 8 frames a batch.
     */
    private static void highSpeedVideo(CameraCharacteristics characteristics) {
        int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // The capability list is rebuilt one longer with the high-speed capability at the end; the
        // other capabilities are kept.
        int[] withHighSpeed = Arrays.copyOf(capabilities, capabilities.length + 1);
        withHighSpeed[capabilities.length] = CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO;
        shadowOf(characteristics).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, withHighSpeed);
        android.hardware.camera2.params.HighSpeedVideoConfiguration[] configurations = {
            new android.hardware.camera2.params.HighSpeedVideoConfiguration(1920, 1080, 30, 120, 4),
            new android.hardware.camera2.params.HighSpeedVideoConfiguration(1920, 1080, 120, 120, 4),
            new android.hardware.camera2.params.HighSpeedVideoConfiguration(1280, 720, 30, 240, 8),
            new android.hardware.camera2.params.HighSpeedVideoConfiguration(1280, 720, 240, 240, 8)};
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // The configurations alone are not enough. The map answers size and range queries from its
        // two count maps, so these must be filled too.
        ReflectionHelpers.setField(map, "mHighSpeedVideoConfigurations", configurations);
        java.util.Map<Size, Integer> sizes = ReflectionHelpers.getField(map, "mHighSpeedVideoSizeMap");
        java.util.Map<Range<Integer>, Integer> ranges = ReflectionHelpers.getField(map, "mHighSpeedVideoFpsRangeMap");
        for (android.hardware.camera2.params.HighSpeedVideoConfiguration configuration : configurations) {
            // Counts how often each size and range occurs: 1920x1080 and 1280x720 end at 2 each,
            // and each of the four fps ranges at 1.
            sizes.merge(configuration.getSize(), 1, Integer::sum);
            ranges.merge(configuration.getFpsRange(), 1, Integer::sum);
        }
    }

    /**
     * The in-folding product's fold display property (full height, fold width 0, main screen width and height, its
     * physical height; no top-down fold), unfolded to its full display (1). The app reads that property and the
     * cameras once per JVM (a test gives its fold start a sandbox of its own). A user of that phone has opened the
     * treasure box before, so its slider's looping hint (which would keep the host drawing frames) is not shown.
     */
    private static void foldable() {
        // A top-down fold adds the extra trailing fields to the property.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.config.hw_fold_disp",
                topDownFold ? "2480,0,1160,2480,0,2480,0,0,1" : "2480,0,1160,2480,0,2480");
        com.huawei.android.fsm.HwFoldScreenManagerEx.setDisplayMode(1);
        // commit writes synchronously, so the hint setting is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("persist_forever", Context.MODE_PRIVATE).edit()
                .putString("user_ignore_box_hint_times", "-1").commit();
    }

    /**
     * The out-folding product's fold display property (full width, the fold part's width, main screen width and
     * height, the second screen's width, the physical height), folded to its main screen (2). Its user has opened the
     * treasure box before (as on the in-folding product).
     */
    private static void outFolding() {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.config.hw_fold_disp", "2200,160,1148,2480,892,2480");
        com.huawei.android.fsm.HwFoldScreenManagerEx.setDisplayMode(2);
        RuntimeEnvironment.getApplication().getSharedPreferences("persist_forever", Context.MODE_PRIVATE).edit()
                .putString("user_ignore_box_hint_times", "-1").commit();
    }

    /** With foldable: the in-folding product folds top-down (the fold property's ninth field 1), IndicatorsTest asks. */
    public static boolean topDownFold;
}
