package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/** The video mode's settings, from the settings menu, in the recorder and the saved video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoSettingsTest.ShadowAudioHal.class, VideoJobTest.ShadowFileRecorder.class})
public class VideoSettingsTest {
    /** The phone's audio HAL: one set of parameters for the whole phone, a query of a key answering its value. */
    @org.robolectric.annotation.Implements(android.media.AudioManager.class)
    public static class ShadowAudioHal extends VideoJobTest.ShadowAudioParameters {
        static final java.util.Map<String, String> HAL = new java.util.concurrent.ConcurrentHashMap<>();

        @Override
        @org.robolectric.annotation.Implementation
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs);
            for (String pair : keyValuePairs.split(";")) {
                if (pair.contains("=")) {
                    HAL.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected String getParameters(String keys) {
            return HAL.get(keys);
        }
    }

    /** The app keeps the device properties that it read and the device's hot status; they would outlive the test in this JVM. */
    @org.junit.After
    public void forgetTheDevicesState() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.huawei.camera2.utils.CustomConfigurationUtil.class,
                "systemPropertiesMaps")).clear();
        com.huawei.camera2.utils.OverTemperatureUtil.updateState(0);
    }

    /**
     * The video screen of a phone whose back camera records 4K too, whose profiles go down to QVGA and QCIF, and whose
     * cameras stream 21:9 (the app keeps the cameras' characteristics of its first start in this JVM).
     */
    static CameraActivity videoScreen() throws Exception {
        profile(0, CamcorderProfile.QUALITY_2160P, 3840, 2160);
        for (int camera = 0; camera < 2; camera++) {
            profile(camera, CamcorderProfile.QUALITY_QVGA, 320, 240);
            profile(camera, CamcorderProfile.QUALITY_QCIF, 176, 144);
        }
        CameraStart.smallVideoSizes = true;
        CameraStart.wideSnapshots = true;
        CameraStart.cinemaVideoSizes = true;
        return VideoJobTest.videoScreen();
    }

    private static void profile(int camera, int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(30, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, width * height * 8, 30, width,
                height, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
    }

    /** Opens the settings' video resolution box and taps its row (4K, 1080p, 720p from the top), then closes the menu. */
    static void chooseResolution(CameraActivity activity, int row) {
        FunctionsTest.openSettings(activity, R.id.menu_item_resolution).performClick();
        CameraStart.settle(() -> false);
        ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemtitle).getParent().getParent();
        sizes.performItemClick(sizes.getChildAt(row), row, row);
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
    }

    /** Records a short video by the shutter; returns the recorder, once the media store lists the video. */
    static VideoJobTest.ShadowFileRecorder record(CameraActivity activity) {
        VideoJobTest.ShadowFileRecorder.last = null;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
        int listed = listed(activity).length;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> listed(activity).length > listed);
        return VideoJobTest.ShadowFileRecorder.last;
    }

    /** The recorder's video size and the size that the media store lists for the last video. */
    private static String sizes(CameraActivity activity, VideoJobTest.ShadowFileRecorder recorder) {
        String[] listed = listed(activity);
        return recorder.getVideoWidth() + "x" + recorder.getVideoHeight() + ", " + listed[listed.length - 1];
    }

    private static String[] listed(CameraActivity activity) {
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.RESOLUTION}, "_size>0", null, "_id")) {
            String[] sizes = new String[rows == null ? 0 : rows.getCount()];
            for (int i = 0; i < sizes.length && rows.moveToNext(); i++) {
                sizes[i] = rows.getString(0);
            }
            return sizes;
        }
    }

    /** Whether the repeating request that runs holds the value under the key. */
    private static <T> boolean repeats(CaptureRequest.Key<T> key, T value) {
        CaptureRequest request = ShadowCaptureSession.repeatingRequest();
        return request != null && value.equals(request.get(key));
    }

    @Test
    public void resolutionBoxSetsTheRecordersAndTheSavedVideosSize() throws Exception {
        CameraActivity activity = videoScreen();
        chooseResolution(activity, 0);
        assertEquals("3840x2160, 3840x2160", sizes(activity, record(activity)));
        chooseResolution(activity, 2);
        assertEquals("1280x720, 1280x720", sizes(activity, record(activity)));
    }

    @Test
    public void sixtyFramesASecondFromTheFpsBoxReachTheRequestAndTheRecorder() throws Exception {
        CameraActivity activity = videoScreen();
        FunctionsTest.openSettings(activity, R.id.ui_fps_extension).performClick();
        CameraStart.settle(() -> false);
        ListView rates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rates.performItemClick(rates.getChildAt(1), 1, 1);
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> repeats(CaptureMetadataKeys.hwVideoFps, 60));
        assertEquals(Integer.valueOf(60), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.hwVideoFps));
        assertEquals(60, record(activity).getVideoFrameRate());
    }

    /** On a phone whose codec list has an HEVC encoder, the settings' efficient format switch records H.265. */
    @Test
    public void efficientVideoFormatOnRecordsInHevc() throws Exception {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
        level.level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.hevc.encoder")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 3840, 2160))
                .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        CameraActivity activity = videoScreen();
        FunctionsTest.openSettings(activity, R.id.ui_video_format).findViewById(R.id.ui_video_format).performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        assertEquals(MediaRecorder.VideoEncoder.HEVC, record(activity).getVideoEncoder());
    }

    /** Where the product shows the option (hw_camera2_videosta_value), the settings' switch turns stabilisation on. */
    @Test
    public void stabilisationSwitchTurnsTheRequestsVideoStabilisationOn() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "hw_camera2_videosta_value", 1);
        CameraActivity activity = videoScreen();
        CaptureRequest.Key<Integer> mode = CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE;
        assertEquals(Integer.valueOf(0), ShadowCaptureSession.repeatingRequest().get(mode));
        FunctionsTest.openSettings(activity, R.id.item_video_stabilization).findViewById(R.id.item_video_stabilization)
                .performClick();
        CameraStart.settle(() -> repeats(mode, 1));
        assertEquals(Integer.valueOf(1), ShadowCaptureSession.repeatingRequest().get(mode));
    }

    /** The top bar's flash set to torch keeps the flash lit while the video records. */
    @Test
    public void torchLightsTheFlashWhileRecording() throws Exception {
        CameraActivity activity = videoScreen();
        activity.findViewById(R.id.flash).performClick();
        CameraStart.settle(() -> false);
        activity.findViewById(R.id.flash_value_torch).performClick();
        CameraStart.settle(() -> false);
        VideoJobTest.ShadowFileRecorder.last = null;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequest.FLASH_MODE));
    }

    /** The beauty level's ruler in video mode sets the level that the recording's requests carry. */
    @Test
    public void beautyLevelChosenInVideoReachesTheRecordingsRequests() throws Exception {
        CameraActivity activity = videoScreen();
        assertEquals(Integer.valueOf(0), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyLevel));
        CaptureJobsTest.tap(activity.findViewById(R.id.numeric_beauty_level_function_elements));
        CameraStart.settle(() -> activity.findViewById(R.id.ruler_seek_bar) != null);
        View ruler = activity.findViewById(R.id.ruler_seek_bar);
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler,
                ReflectionHelpers.callInstanceMethod(ruler, "getDotX", ReflectionHelpers.ClassParameter.from(int.class, 8)));
        CameraStart.settle(() -> repeats(CaptureMetadataKeys.faceBeautyLevel, 8));
        VideoJobTest.ShadowFileRecorder.last = null;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
        assertEquals(Integer.valueOf(8), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyLevel));
    }

    /** Where the front camera's capture mirror covers video, the settings' mirror switch sets the recording's flip. */
    @Test
    public void frontCameraMirrorSwitchSetsTheRecordingsFlip() throws Exception {
        CameraStart.frontCaptureMirror = 2;
        try {
            CameraActivity activity = videoScreen();
            CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
            CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
            Switch mirror = FunctionsTest.openSettings(activity, R.id.numeric_mirror_tip_function_elements)
                    .findViewById(R.id.numeric_mirror_tip_function_elements);
            boolean wasOn = mirror.isChecked();
            assertEquals(Byte.valueOf((byte) (wasOn ? 1 : 0)),
                    ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.videoFlipMode));
            mirror.performClick();
            CameraStart.settle(() -> false);
            activity.onBackPressed();
            CameraStart.settle(() -> false);
            VideoJobTest.ShadowFileRecorder.last = null;
            CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
            CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
            assertEquals(Byte.valueOf((byte) (wasOn ? 0 : 1)),
                    ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.videoFlipMode));
        } finally {
            CameraStart.frontCaptureMirror = 1;
        }
    }

    /** Where the back camera reports CUVA HDR video, the settings' switch sets the request's HDR10+ video mode. */
    @Test
    public void cuvaHdrSwitchSetsTheRequestsHdrVideoMode() throws Exception {
        CameraStart.BACK_KEYS.put(app.ui.CameraCapabilityKeys.videoCuvaHdrSupported, (byte) 1);
        try {
            CameraActivity activity = videoScreen();
            View row = FunctionsTest.openSettings(activity, R.id.numeric_video_cuva_hdr_function_fixed_elements);
            assertEquals(Byte.valueOf((byte) 0),
                    ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.cuvaStateVideoMode));
            row.findViewById(R.id.numeric_video_cuva_hdr_function_fixed_elements).performClick();
            CameraStart.settle(() -> repeats(CaptureMetadataKeys.cuvaStateVideoMode, (byte) 3));
            assertEquals(Byte.valueOf((byte) 3),
                    ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.cuvaStateVideoMode));
        } finally {
            CameraStart.BACK_KEYS.remove(app.ui.CameraCapabilityKeys.videoCuvaHdrSupported);
        }
    }

    /**
     * At 4K, the device's hot status (its thermal broadcast, 2: 4K off) makes the shutter switch the video to 1080p,
     * with its tip; the recording starts once the 1080p session is made, at 1080p.
     */
    @Test
    public void overHeatedPhoneSwitchesA4kVideoTo1080pWithItsTip() throws Exception {
        CameraActivity activity = videoScreen();
        chooseResolution(activity, 0);
        VideoJobTest.ShadowFileRecorder.last = null;
        assertEquals("[3840, 2160]", java.util.Arrays.toString(
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.videoStreamResolution)));
        // The thermal service's broadcast, sent here with its permission.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("com.huawei.thermal.receiverPermission");
        activity.sendBroadcast(new android.content.Intent("huawei.intent.action.THERMAL_TO_CAMERA")
                .putExtra("camera_mode_disable", 2));
        CameraStart.settle(() -> com.huawei.camera2.utils.OverTemperatureUtil.isOverHotSwitchTo1080P("3840x2160"));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String tip = com.huawei.camera2.utils.LocalizeUtil.getLocalizeString(
                activity.getString(R.string.video_resolution_toast), 1080);
        // The tip shows while the shutter waits for the 1080p session; once it is made, the video records at 1080p.
        boolean[] tipShown = {false};
        CameraStart.settle(() -> (tipShown[0] |= CameraStart.shows(activity.getWindow().getDecorView(), tip))
                && VideoJobTest.ShadowFileRecorder.last != null);
        assertTrue(tipShown[0]);
        assertEquals("[1920, 1080]", java.util.Arrays.toString(
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.videoStreamResolution)));
        VideoJobTest.ShadowFileRecorder recorder = VideoJobTest.ShadowFileRecorder.last;
        assertEquals("1920x1080", recorder == null ? null : recorder.getVideoWidth() + "x" + recorder.getVideoHeight());
    }

    /** On a product with the device watermark, the settings' watermark switch in video marks the recording's requests. */
    @Test
    public void watermarkSwitchInVideoMarksTheRecording() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.config.isDmProduct", "true");
        CameraActivity activity = videoScreen();
        assertEquals(Byte.valueOf((byte) 0),
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.dmWaterMarkMode));
        FunctionsTest.openSettings(activity, R.id.numeric_auto_watermark_function_elements)
                .findViewById(R.id.numeric_auto_watermark_function_elements).performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        VideoJobTest.ShadowFileRecorder.last = null;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
        assertEquals(Byte.valueOf((byte) 1),
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.dmWaterMarkMode));
    }

    /**
     * A harmless mistake: 4K asked of a phone whose sensor streams 3840x2160 but whose media profiles lack 4K. The box
     * leaves it out (its top row is 1080p) and the video records at 1080p, no recorder error.
     */
    @Test
    public void fourKThatTheProfilesLackIsNotOfferedAndTheTopRowRecords1080p() throws Exception {
        CameraActivity activity = VideoJobTest.videoScreen();
        chooseResolution(activity, 0);
        assertEquals("1920x1080, 1920x1080", sizes(activity, record(activity)));
    }

    /**
     * Where the audio algorithm reports its recording scenes, a video records in stereo: the recording asks the back
     * camera's stereo scene, and its stop turns the scene off.
     */
    @Test
    public void stereoRecordingSetsTheAudioScene() throws Exception {
        ShadowAudioHal.HAL.clear();
        ShadowAudioHal.HAL.put("RECORD_SUPPORTEDSCENE", "video,video-dir,off");
        try {
            CameraActivity activity = videoScreen();
            VideoJobTest.ShadowFileRecorder.last = null;
            CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
            CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null
                    && ShadowAudioHal.HAL.containsKey("RECORD_SCENE"));
            assertEquals("video, Back", ShadowAudioHal.HAL.get("RECORD_SCENE") + ", "
                    + ShadowAudioHal.HAL.get("RECORD_VDR_Camera"));
            CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
            CameraStart.settle(() -> "off".equals(ShadowAudioHal.HAL.get("RECORD_SCENE")));
            assertEquals("off", ShadowAudioHal.HAL.get("RECORD_SCENE"));
        } finally {
            ShadowAudioHal.HAL.clear();
        }
    }

    /**
     * Where the audio HAL reports directional recording, video's audio zoom button turns it on, with its tip; the
     * recording then asks the directional scene and the four-microphone input.
     */
    @Test
    public void audioZoomButtonRecordsTheDirectionalScene() throws Exception {
        ShadowAudioHal.HAL.clear();
        ShadowAudioHal.HAL.put("audio_capability#vdr_ui_support", "true");
        ShadowAudioHal.HAL.put("RECORD_SUPPORTEDSCENE", "video,video-dir,off");
        try {
            CameraActivity activity = videoScreen();
            CaptureJobsTest.tap(activity.findViewById(R.layout.view_button_common));
            String tip = activity.getString(R.string.toast_record_tips_on);
            CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), tip));
            assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), tip));
            VideoJobTest.ShadowFileRecorder.last = null;
            CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
            CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null
                    && "on".equals(ShadowAudioHal.HAL.get("four_channel_input")));
            assertEquals("video-dir, on", ShadowAudioHal.HAL.get("RECORD_SCENE") + ", "
                    + ShadowAudioHal.HAL.get("four_channel_input"));
        } finally {
            ShadowAudioHal.HAL.clear();
        }
    }

    /**
     * Where the back camera reports smart focus (and the product enables it), a tap on the video's preview focuses there
     * and offers tracking with smart focus's lock sign at that point; the user's tap on the sign while it shows turns
     * smart focus on at the tapped point, and the sign stays on the subject that the device reports it tracks.
     */
    @Test
    public void tapOnSmartFocusSignTracksTheTappedSubject() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.camera.smart_focus_enable", "true");
        CameraStart.BACK_KEYS.put(app.ui.CameraCapabilityKeys.smartFocusSupported, (byte) 1);
        try {
            CameraActivity activity = videoScreen();
            View preview = activity.findViewById(R.id.preview_area);
            // Smart focus's introduction covers the preview the first time; back closes it.
            CameraStart.settle(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(preview, "isDisableTouchEvent")));
            activity.onBackPressed();
            CameraStart.settle(() -> Boolean.FALSE.equals(ReflectionHelpers.getField(preview, "isDisableTouchEvent")));
            View sign = IndicatorsTest.find(activity.getWindow().getDecorView(), focusui.FocusZoomIndicator.class);
            // The user looks at the screen's frames for 3 s and taps the sign on the first frame that shows it.
            boolean[] tapped = {false};
            android.view.Choreographer.FrameCallback look = new android.view.Choreographer.FrameCallback() {
                private int frames;

                @Override
                public void doFrame(long frameTimeNanos) {
                    if (sign.isShown()) {
                        sign.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                                preview.getWidth(), preview.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
                        CaptureJobsTest.tap(sign);
                        tapped[0] = true;
                    } else if (++frames < 180) {
                        android.view.Choreographer.getInstance().postFrameCallback(this);
                    }
                }
            };
            android.view.Choreographer.getInstance().postFrameCallback(look);
            long down = android.os.SystemClock.uptimeMillis();
            preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN,
                    preview.getWidth() / 4f, preview.getHeight() / 4f, 0));
            preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 80, android.view.MotionEvent.ACTION_UP,
                    preview.getWidth() / 4f, preview.getHeight() / 4f, 0));
            CameraStart.settle(() -> repeats(CaptureMetadataKeys.smartFocusMode, (byte) 1) && sign.isShown());
            assertTrue(tapped[0]);
            assertEquals("[996, 2063]", java.util.Arrays.toString(
                    ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.smartFocusLocation)));
            // The device's tracking result keeps the sign shown, at the tapped subject.
            assertTrue(sign.isShown());
            assertEquals(preview.getWidth() / 4 + "," + preview.getHeight() / 4, ReflectionHelpers.getField(sign, "focusX")
                    + "," + ReflectionHelpers.getField(sign, "focusY"));
        } finally {
            CameraStart.BACK_KEYS.remove(app.ui.CameraCapabilityKeys.smartFocusSupported);
        }
    }

    /**
     * Where the back camera reports AI movie (aiMovieModeSupported) and the product enables it (ro.hwcamera.aimovie_enable),
     * on a phone (its effect bar in the treasure box) whose AVC encoder takes 2560x1080: the resolution box offers 21:9,
     * whose preview AI movie frames with its side borders; AI colour, picked on the effect bar, is the request's
     * aiMovieMode (2) and the 2560x1080 recording's.
     */
    @Test
    public void aiMovieColourAt21To9ReachesTheRequestAndTheRecording() throws Exception {
        CameraStart.BACK_KEYS.put(app.ui.CameraCapabilityKeys.aiMovieModeSupported, 7);
        org.robolectric.shadows.ShadowSystemProperties.override("ro.hwcamera.aimovie_enable", "1");
        org.robolectric.shadows.ShadowSystemProperties.override("ro.build.characteristics", "default");
        CameraStart.framesPausedAfterGuide = true;
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.avc.encoder")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
                .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        try {
            CameraActivity activity = videoScreen();
            FunctionsTest.openSettings(activity, R.id.menu_item_resolution).performClick();
            CameraStart.settle(() -> false);
            ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemtitle).getParent().getParent();
            assertTrue(String.valueOf(sizes.getAdapter().getItem(1)).contains("value=2560x1080"));
            sizes.performItemClick(sizes.getChildAt(1), 1, 1);
            activity.onBackPressed();
            CameraStart.settle(() -> activity.findViewById(R.id.border_view_left) != null
                    && activity.findViewById(R.id.border_view_left).isShown());
            assertTrue(activity.findViewById(R.id.border_view_left).isShown() && activity.findViewById(R.id.border_view_right).isShown());
            CaptureJobsTest.tap(activity.findViewById(R.id.feature_effect_bar));
            String colour = activity.getString(R.string.ai_cinema_effect_color);
            // The bar shows one item at a time: AI colour is its second.
            CameraStart.settle(() -> {
                androidx.recyclerview.widget.RecyclerView list = BeautyControlsTest.find(
                        activity.findViewById(R.id.feature_effect_slide_bar), androidx.recyclerview.widget.RecyclerView.class);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                    list.scrollToPosition(1);
                }
                return list != null && BeautyControlsTest.described(list, colour) != null;
            });
            CaptureJobsTest.tap(BeautyControlsTest.described(activity.findViewById(R.id.feature_effect_slide_bar), colour));
            CameraStart.settle(() -> repeats(CaptureMetadataKeys.aiMovieMode, (byte) 2));
            assertEquals(Byte.valueOf((byte) 2), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.aiMovieMode));
            VideoJobTest.ShadowFileRecorder.last = null;
            CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
            CameraStart.settle(() -> VideoJobTest.ShadowFileRecorder.last != null);
            VideoJobTest.ShadowFileRecorder recorder = VideoJobTest.ShadowFileRecorder.last;
            assertEquals("2560x1080, 2", recorder.getVideoWidth() + "x" + recorder.getVideoHeight() + ", "
                    + ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.aiMovieMode));
        } finally {
            CameraStart.BACK_KEYS.remove(app.ui.CameraCapabilityKeys.aiMovieModeSupported);
            CameraStart.framesPausedAfterGuide = false;
        }
    }
}
