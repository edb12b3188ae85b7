/*
 * Turns camera events into statistic reports: each entry point formats its arguments into a
 * brace-wrapped key:value string (a JSONObject in one case) and passes it with a small event id to
 * a report overload, which offsets the id and sends it through HiViewEx. A main-looper Handler
 * holds some reports for two seconds and drops earlier pending ones with the same id, so a burst
 * of slider changes sends only its last value. Static counters shared across calls collect photos,
 * video time and capture-phase results until a summary method sends and resets them. A mode timer
 * started by initCurrentTimes and advanced by reportTimeInModes measures time spent in each mode.
 * User actions reach their reporter through ACTION_REPORTER_MAP via reportUserAction.
 */
package com.huawei.camera2.utils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.AltProductUtil;
import app.shortcut.CaptureTimingTracker;

import boottime.HardBootTracker;

import performance.FirstFramePreviewReport;
import performance.StartupReportManager;
import performance.UiStartupReport;

import app.timing.FrameTimings;
import app.timing.LabelHolder;
import app.timing.StageTimings;
import com.huawei.camera2.uiservice.renderer.TabRenderUtil;

import app.solnorex.GallerySolnoRex;
import music.GalleryBgmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps statistic event reporting
 */
public class ReporterWrap {
    private static final String TAG = "ReporterWrap";
    private static final String STATUS_ON = "on";
    private static final String STATUS_OFF = "off";
    /**
     * Public payload templates for String.format; a %s slot inserts the value unquoted, so
     * {value:%s} with on gives {value:on}.
     */
    public static final String REPORTER_ONE_STRING = "{value:%s}";
    public static final String REPORTER_PARAM_SMART_ASSISTANT_SWITCH = "{value:%s}";
    public static final String REPORTER_PARAM_SMART_ASSISTANT_TAKEPIC = "{mode:%d,aided:%d,time:%d}";
    public static final String REPORTER_PARAM_SMART_ASSISTANT_MODE_SUGGEST = "{mode:%d,aided:%d}";
    public static final String REPORTER_PARAM_SMART_ASSISTANT_MODE_IDENTIFIED = "{mode:%d,aided:%d}";
    public static final String SMART_CAPTURE_REPORTER_PARAM_SMART_ASSISTANT_MODE_SUGGEST = "{mode:%d}";
    private static final String REPORTER_NAME = "{name:%s}";
    private static final String REPORTER_CAMERA_ID = "{cameraId:%d}";
    /**
     * Four slots in order: report mode name, setting key, its value and a numeric camera id, e.g.
     * Photo, flash, on, 0 gives {cm:Photo,flash:on,cameraId:0}.
     */
    private static final String REPORTER_CAMERA_MODE_AND_ID = "{cm:%s,%s:%s,cameraId:%d}";
    private static final String REPORTER_PLAY_BACK_STATUS = "{playback:%s}";
    private static final String REPORTER_PLAY_BACK_SAVE_STATUS = "{playback:%s,save:%s}";
    private static final String STORY_MODE_TYPE_ACTION = "{type:\"%s\"}";
    private static final String STORY_MODE_ACTION = "{para:%d}";
    private static final String CAMERA_COSPLAY_ACTION = "{value:%s}";
    // Gif Mode Start
    private static final String CAMERA_GIF_ACTION = "{text:%s}";
    // Gif Mode End
    private static final String REPORTER_DIALOG_ACTION = "{dialog:%s,action:%d}";
    public static final String REPORTER_PARAM_SMART_ASSISTANT_EIXT_MODE = "{mode:%d,aided:%d,time:%d,times:%d,type:%d}";
    /**
     * Content URI of the external files table, which reportCameraEightyGradeDuration queries with
     * a limit parameter appended.
     */
    private static Uri externalFileUri = MediaStore.Files.getContentUri("external");
    // reporters for user actions, keyed by action
    private static final HashMap<UserActionService.UserAction, Consumer> ACTION_REPORTER_MAP =
            new ReporterWrap$1();
    /**
     * videoTime and photoCount hold totals for the current mode; initialize zeroes both, and
     * reportTimeInModes calls it each time it closes a mode interval, whether or not it sent a
     * report.
     */
    private static long videoTime;
    private static int photoCount;
    /**
     * Millisecond timestamp set from outside; reportPhotoGrade subtracts it from the current time,
     * and it stays 0 until setFromFirstCaptureToEnterGalleryTime is called.
     */
    private static long fromFirstCaptureToEnterGalleryTime;
    /**
     * Only written by setHasCaptured and read by hasCaptured; the capture methods in this class do
     * not change it.
     */
    private static boolean hasCaptured;

    private static final String SCENE_SUN = "sunrise/sunset";
    private static final String SCENE_CLOUD = "clouds";
    private static final String SCENE_TRAFFIC_CROWD = "cars and crowds";
    private static final String SCENE_GALAXY = "stars";
    private static final String SCENE_FLOWERS = "blooming flowers";
    /**
     * Maps a time-lapse interval, as the persisted string, to the scene sent with it;
     * atFunctionSetting looks it up, and a value without an entry is formatted as null, e.g. 45
     * gives scene:"null".
     */
    private static final Map<String, String> INTERVAL_SCENES_MAP = new HashMap<>();
    static {
        INTERVAL_SCENES_MAP.put("15", SCENE_TRAFFIC_CROWD);
        INTERVAL_SCENES_MAP.put("30", SCENE_TRAFFIC_CROWD);
        INTERVAL_SCENES_MAP.put("60", SCENE_CLOUD);
        INTERVAL_SCENES_MAP.put("90", SCENE_CLOUD);
        INTERVAL_SCENES_MAP.put("120", SCENE_SUN);
        INTERVAL_SCENES_MAP.put("150", SCENE_SUN);
        INTERVAL_SCENES_MAP.put("600", SCENE_GALAXY);
        INTERVAL_SCENES_MAP.put("750", SCENE_GALAXY);
        INTERVAL_SCENES_MAP.put("900", SCENE_GALAXY);
        INTERVAL_SCENES_MAP.put("1800", SCENE_FLOWERS);
    }

    /**
     * Photo grades picked by reportPhotoGrade from a capture record; that method sets the order in
     * which they are checked.
     */
    private static final String PHOTO_GRADE_100 = "PHOTO_GRADE_100";
    private static final String PHOTO_GRADE_80 = "PHOTO_GRADE_80";
    private static final String PHOTO_GRADE_JPEG = "PHOTO_GRADE_JPEG";
    private static final String PHOTO_GRADE_THUMBNAIL = "PHOTO_GRADE_THUMBNAIL";
    /**
     * reportContinuousSingleCapture sends these as quoted strings rather than JSON booleans.
     */
    private static final String CONTINUOUS_SINGLE_CAPTURE_TRUE = "true";
    private static final String CONTINUOUS_SINGLE_CAPTURE_FALSE = "false";
    /**
     * Milliseconds: captures less than this apart count as continuous, e.g. 999 is continuous and
     * 1000 is not.
     */
    private static final long CONTINUOUS_THRESHOLD = 1000L;
    /**
     * Upper bound in milliseconds for an accepted startup duration; getStartupBasicInfo rejects
     * anything above it or not above 0.
     */
    private static final long CAMERA_START_INVALID_TIME = 5000L;

    /**
     * Combined with 0 and SEPETOR into the limit value 0,100 for the eighty-grade query, which
     * asks the provider for at most this many rows.
     */
    private static final int EIGHTGRADE_QUERY_LIMIT_COUNT = 100;
    private static final String LIMIT = "limit";
    private static final String SEPETOR = ",";
    /**
     * Start of the current mode interval in epoch milliseconds; set at class load, by
     * initCurrentTimes and at the end of each reportTimeInModes call.
     */
    private static long currentTimes = System.currentTimeMillis();
    /**
     * While true, reportTimeInModes skips its report; atEnterBlackScreen sets it and only
     * initCurrentTimes clears it.
     */
    private static boolean isInBlackScreen;
    /**
     * Capture-phase counters for the next eighty-grade summary: updateTwoPhaseParam increments the
     * onResume ones, the query fills unFinishEightyGradeNum, and reportCameraEightyGradeDuration
     * sends all four and zeroes them.
     */
    private static int onResumeEightyGradeNum = 0;
    private static int onResumeThumbnailNum = 0;
    private static int onResumeSinglePhaseNum = 0;
    private static int unFinishEightyGradeNum = 0;
    /**
     * Session totals kept apart from photoCount and videoTime so they survive mode changes;
     * atCameraDuring sends and zeroes them, while atClickThumbnailDuring sends them without
     * zeroing.
     */
    private static int totalPhotoCount = 0;
    private static int totalVideoTime = 0;

    // to send report have delay time
    private static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Messages carry the event id in what and an optional preformatted payload in obj; a
            // String payload goes to report(int, String), anything else, null included, sends the
            // bare event.
            Object payload = msg.obj;
            if (payload != null && payload instanceof String) {
                ReporterWrap.report(msg.what, (String) payload);
            } else {
                ReporterWrap.report(msg.what);
            }
        }
    };

    /**
     * Constructor.
     */
    private ReporterWrap() {
    }

    /**
     * Shares id 1250 with afterSlideHallUp and differs only in the slide value; the camera id
     * arrives as a string and is inserted unquoted.
     */
    public static void afterSlideHallDown(@NonNull String cameraId) {
        report(1250, String.format(Locale.ENGLISH,"{slide:down,cameraId:%s}",
                cameraId));
    }

    public static void afterSlideHallUp(@NonNull String cameraId) {
        report(1250, String.format(Locale.ENGLISH, "{slide:up,cameraId:%s}",
                cameraId));
    }

    /**
     * Removing the pending 1068 first restarts the two-second wait, so a drag of several steps
     * sends one bare event 2000 ms after the last step.
     */
    public static void atAdjustAperture() {
        handler.removeMessages(1068);
        handler.sendEmptyMessageDelayed(1068, 2000L);

    }

    /**
     * Same delay as atAdjustAperture, but the level travels in msg.obj, so only the last call is
     * sent, e.g. levels 3, 5, 7 within two seconds send only {beautyLevel:7}.
     */
    public static void atAdjustBeautyLevel(int level) {
        handler.removeMessages(1081);
        Message msg = Message.obtain();
        msg.what = 1081;
        msg.obj = String.format(Locale.ENGLISH, "{beautyLevel:%d}",level);
        handler.sendMessageDelayed(msg, 2000L);
    }

    static void atMivoViaGotoDouyin() {
        report(1157);
    }

    /**
     * Parameters typed Object come in from user actions; anything other than a String is dropped
     * without a report.
     */
    static void atMivoViaSelectBgm(@NonNull Object bgm) {
        if (!(bgm instanceof String)) {
            return;
        }
        report(103, String.format(Locale.ENGLISH, "{bgm:%s}", bgm));
    }

    static void atMivoViaSelectEffect(@NonNull Object effect) {
        if (!(effect instanceof String)) {
            return;
        }
        report(101, String.format(Locale.ENGLISH, "{AIeffect:%s}", effect));
    }

    static void atMivoViaShare() {
        report(1156, "{choose:share}");
    }

    public static void atAr3dAnimojiFaceDetected() {
        report(1247);
    }

    /**
     * The mode name is mapped to its report name first; the duration is inserted as a plain
     * integer with no unit added.
     */
    public static void atArRecording(@NonNull String modeName, int duration) {
        report(1248, String.format(Locale.ENGLISH,
               "{AR_ModeName:%s,recordingDuration:%d}",
                    ConfigurationMap.getReportModeName(modeName), duration));
    }

    public static void atAutoWideForMoreThanThreePeople() {
        report(1510);
    }

    public static void atAutoWideForOrientationChanged() {
        report(1509);
    }

    static void atBackPressed() {
        report(1040);
    }

    /**
     * The camera id comes from the environment's characteristics through ReporterUtil, unlike
     * atBeautyLevelChanged, which takes it from the caller.
     */
    public static void atBeautyDialogStatusChanged(@NonNull FunctionEnvironmentInterface environment,
            @NonNull String function, @NonNull String status) {
        String modeName = ConfigurationMap.getReportModeName(environment.getModeConfiguration().getName());
        report(1070, String.format(Locale.ENGLISH,REPORTER_CAMERA_MODE_AND_ID,
                modeName, function, status, ReporterUtil.getCameraId(environment.getCharacteristics())));
    }

    /**
     * Held back for two seconds under what 61 like atAdjustBeautyLevel; the payload is formatted
     * now, so mode, status and camera id of the last call in the window are what gets sent.
     */
    public static void atBeautyLevelChanged(@NonNull String modeName, @NonNull String function,
            @NonNull String status, int cameraId) {
        handler.removeMessages(61);
        String newModeName = ConfigurationMap.getReportModeName(modeName);
        Message msg = Message.obtain();
        msg.what = 61;
        msg.obj = String.format(Locale.ENGLISH,REPORTER_CAMERA_MODE_AND_ID, newModeName, function, status, cameraId);
        handler.sendMessageDelayed(msg, 2000L);
    }

    /**
     * Sends the session totals only once a photo or some video time has been counted; times are
     * divided by 1000, e.g. totalVideoTime 6500 and cameraTime 62000 give sVideoTime:6 and
     * cameraDuring:62, with isClickThumbnail fixed at 0.
     */
    public static void atCameraDuring(long cameraTime) {
        if (totalPhotoCount > 0 || totalVideoTime > 0) {
            report(1017, String.format(Locale.ENGLISH, "{sPhotoCount:%d,"
                    + "sVideoTime:%d,cameraDuring:%d,isClickThumbnail:%d}", totalPhotoCount, totalVideoTime / 1000,
                    cameraTime / 1000, 0));
            totalPhotoCount = 0;
            totalVideoTime = 0;
        } else {
            // Nothing is reset on this path, since neither total has grown.
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("atCameraDuring not report totalPhotoCount:")
                    .append(totalPhotoCount).append(" totalVideoTime:"), totalVideoTime, TAG);
        }
    }

    /**
     * from is quoted in the payload; a null from is written as null by String.format.
     */
    public static void atCameraEntryFrom(@NonNull String modeName, @Nullable String from) {
        report(1021, String.format(Locale.ENGLISH, "{mode:%s,package:\"%s\"}", modeName, from));
    }

    /**
     * camera switch times
     */
    public static void atCameraIdSwitch(int cameraId) {
        report(1018,String.format(Locale.ENGLISH,"{cameraId:%d}", cameraId));
    }

    public static void atCameraStartTime(long cameraStartTime) {
        report(1049,
                String.format(Locale.ENGLISH, "{cameraStartTime:\"%d\"}", cameraStartTime));
    }

    /**
     * A null parameter is ignored. The parameter object is changed in place, with aperture and
     * split-screen entries added before its toString becomes the payload, so callers see those
     * entries afterwards.
     */
    public static void atCapture(String modeName, CaptureParameter param) {
        if (null == param) {
            return;
        }
        // Only single and multi capture mode types add to the photo counters; video captures add
        // recording time below instead.
        if (isCapturePhoto(param)) {
            photoCount++;
            totalPhotoCount++;
        }
        String recordingTime = param.getParameter("recordingTime");
        // Recording time is read as a string and accumulated only for video captures that carry a
        // non-empty one, parsed through SecurityUtil.parseLong.
        if (param.getModeType() == ModeType.VIDEO_CAPTURE && !StringUtil.isEmptyString(recordingTime)) {
            atVideoTimeAccumulate(modeName, SecurityUtil.parseLong(recordingTime));
        }

        // Aperture details are added only for the two aperture mode classes; apertureValue is left
        // out for APERTURE_LEVEL, and nothing is added when no aperture feature is active.
        if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(modeName)) {
            FeatureId apertureFeatureId = TabRenderUtil.getApertureFeatureId();
            if (apertureFeatureId != null) {
                param.addParameter("apertureType",
                        TabRenderUtil.getReportApertureType(apertureFeatureId));
                if (!FeatureId.APERTURE_LEVEL.equals(apertureFeatureId)) {
                    param.addParameter("apertureValue",
                            TabRenderUtil.getApertureValue(apertureFeatureId));
                }
            }
        }
        // After this entry the same payload is sent twice, once under the event id
        // ConfigurationMap assigns to this mode and once under 3064.
        param.addParameter("splitScreen",
                AltProductUtil.isSplitScreenFlag() ? "split" : "nosplit");
        // capture_count
        report(ConfigurationMap.getReportModeEventId(modeName), param.toString());
        // capture_count_v2
        report(3064, param.toString());
    }

    /**
     * Snapshots taken while recording count toward both photo totals like a photo capture, with
     * the index sent as cameraId.
     */
    public static void atCaptureWhenRecording(int idx) {
        photoCount++;
        totalPhotoCount++;
        report(1014,String.format(Locale.ENGLISH,"{cameraId:%d}", idx));
    }

    /**
     * Sends the same session summary as atCameraDuring with isClickThumbnail 1, whether or not the
     * totals are zero, and leaves the totals untouched so atCameraDuring still sends them later.
     */
    public static void atClickThumbnailDuring(long thumbnailTime) {
        report(1017, String.format(Locale.ENGLISH, "{sPhotoCount:%d,"
                + "sVideoTime:%d,cameraDuring:%d,isClickThumbnail:%d}", totalPhotoCount, totalVideoTime / 1000,
                thumbnailTime / 1000, 1));
    }

    public static void atClipAdvanceSaveAction(String action, int saveType){
        report(3037, String.format(Locale.ENGLISH, "{name:%s,index:%d}",
                action, saveType));
    }

    public static void atClipPreviewBackAction(int actionName){
        report(3036, String.format(Locale.ENGLISH,
                "{actionName:%d}", actionName));
    }

    public static void atCollaborateButton1Clicked(@NonNull String statue){
        report(1252, String.format(Locale.ENGLISH,
                "{status:%s}", statue));
    }

    public static void atCollaborateFaceRecommend(){
        report(3040);
    }

    public static void atCollaborateRecommend(){
        report(1253);
    }

    /** cosplay cosplay*/
    static void atCosplayClearEffect(@NonNull Object value) {
        if (!(value instanceof String)) {
            return;
        }
        report(1087, String.format(Locale.ENGLISH, "{value:%s}", value));
    }

    static void atCosplayDeleteMaterial(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        // The supplied string is reported as it is.
        report(1085, (String) param);
    }

    static void atCosplayEnterTtpic() {
        report(1088);
    }

    static void atCosplayImportMaterial() {
        report(1083);
    }

    static void atCosplayMaterialDownload(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        report(1109, (String) param);
    }

    static void atCosplayMaterialImported() {
        report(1084);
    }

    static void atCosplayMuteMusic(@NonNull Object value) {
        if (!(value instanceof String)) {
            return;
        }
        report(1089, String.format(Locale.ENGLISH, "{value:%s}", value));
    }

    static void atCosplayNetworkNotFound(@NonNull Object value) {
        if (!(value instanceof String)) {
            return;
        }
        report(1100,
                String.format(Locale.ENGLISH, "{value:%s}", value));
    }

    static void atCosplayNetworkSuccess() {
        report(1103);
    }

    static void atCosplaySelectEffect(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        report(102, (String) param);
    }

    /**
     * Shares event 1018 with atCameraIdSwitch; the extra cm and displayMode keys tell the two
     * apart.
     */
    public static void atDisplayModeChanged(String modeName, int displayMode, int cameraId) {
        report(1018, String.format(Locale.ENGLISH,
                "{cm:%s,cameraId:%d,displayMode:%d}", ConfigurationMap.getReportModeName(modeName),
                cameraId, displayMode));
    }

    public static void atDisplayOrFoldStateChanged(int displayMode, int foldState, int toDisplay, int toFoldState) {
        report(1523, String.format(Locale.ENGLISH,
                "{fromDisplay:%d,fromFoldState:%d,toDisplay:%d,toFoldState:%d}"
                , displayMode, foldState, toDisplay, toFoldState));
    }

    public static void atEditAction(int actionName){
        report(1077, String.format(Locale.ENGLISH,
                "{actionName:%d}", actionName));
    }

    /**
     * Only raises the flag; no event is sent, and atExitBlackScreen reports without lowering it.
     */
    public static void atEnterBlackScreen() {
        isInBlackScreen = true;
    }

    /**
     * enterTime fills a %s slot, so the long is written as its decimal digits.
     */
    public static void atEnterGallery(@NonNull String enterFrom, long enterTime) {
        report(1039,
                String.format(Locale.ENGLISH, "{name:%s,currentTime:%s}", enterFrom, enterTime));
    }

    public static void atEnterMode(@NonNull String accountName, int cameraId) {
        report(1073, String.format(Locale.ENGLISH,
                "{enterMode:%s,cameraId:%d}", accountName, cameraId));
    }

    /**
     * Shares 1073 with atEnterMode; this variant adds entrance:1 and carries no camera id.
     */
    public static void atEnterModeFromSpecialEntry(@NonNull String enterMode) {
        report(1073, String.format(Locale.ENGLISH,
                "{enterMode:%s,entrance:1}", enterMode));
    }

    public static void atExitBlackScreen() {
        report(1062);
    }

    /**
     * users adjusts Exposure ball
     */
    static void atExposureBallAdjust() {
        report(1048);
    }

    /**
     * face appears
     */
    static void atFaceAppear() {
        report(1050);
    }

    /**
     * Focuses function event
     */
    public static void atFocused(@NonNull String focusMode, @NonNull String focusResult,
                                 String focusTriggerBy, long focusingTime, int activeCameraId) {
        report(1037,
                String.format(Locale.ENGLISH,"{cm:%s,result:%s,type:%s,focusingTime:\"%d\",cameraId:%d}",
                        focusMode, focusResult, focusTriggerBy, focusingTime, activeCameraId));
    }

    /**
     * fold scroll bar
     */
    public static void atFoldScrollBar(@NonNull Object name) {
        if (!(name instanceof String)) {
            return;
        }
        report(1074, String.format(Locale.ENGLISH,REPORTER_NAME, name));
    }

    /**
     * Handles features whose payload differs from the generic mode-and-id template and returns
     * true once it has reported, so atFunctionSettingChanged skips its own two reports; any other
     * feature returns false without sending anything.
     */
    private static boolean atFunctionSetting(FunctionEnvironmentInterface functionEnvironment,
                                             FeatureId featureId, @NonNull String persist, String modeName) {
        // Time-lapse interval adds the scene from INTERVAL_SCENES_MAP, e.g. persist 600 adds
        // scene:"stars".
        if (featureId == FeatureId.TIME_LAPSE_INTERVAL) {
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    "{cm:%s,%s:%s,scene:\"%s\",cameraId:%d}", modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), persist,
                    INTERVAL_SCENES_MAP.get(persist), ReporterUtil.getCameraId(functionEnvironment
                            .getCharacteristics())));
            return true;
        } else if (featureId == FeatureId.PHOTO_RESOLUTION ||
                featureId == FeatureId.VIDEO_RESOLUTION || featureId == FeatureId.SLOW_MOTION_RESOLUTION) {
            // The three resolution features also send the FeatureId itself, through its toString,
            // as the quoted resolutionType.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    "{cm:%s,%s:%s,resolutionType:\"%s\",cameraId:%d}", modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), persist, featureId,
                    ReporterUtil.getCameraId(functionEnvironment.getCharacteristics())));
            return true;
        } else if (featureId == FeatureId.TIME_LAPSE_DURATION && "\u221e".equals(persist)) {
            // A time-lapse duration equal to the single character U+221E is sent as status 0;
            // other durations fall through to the generic path in atFunctionSettingChanged.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    REPORTER_CAMERA_MODE_AND_ID, modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), "0", ReporterUtil.getCameraId(functionEnvironment
                    .getCharacteristics())));
            return true;
        } else if (featureId == FeatureId.APERTURE_LEVEL
                || featureId == FeatureId.PHYSICAL_APERTURE_LEVEL) {
            // Both aperture level features add the aperture type TabRenderUtil reports as current.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    "{cm:%s,%s:%s,apertureType:%s,cameraId:%d}", modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), persist,
                    TabRenderUtil.getReportCurrentApertureType(), ReporterUtil.getCameraId(functionEnvironment.getCharacteristics())));
            return true;
        } else if (featureId == FeatureId.AUTO_WATERMARK) {
            // The watermark value is quoted, unlike in the generic template.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    "{cm:%s,%s:\"%s\",cameraId:%d}", modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), persist, ReporterUtil.getCameraId(functionEnvironment
                    .getCharacteristics())));
            return true;
        } else if (featureId == FeatureId.BUTTON_BACK_AS_FRONT_ENTRY
                || featureId == FeatureId.BUTTON_BACK_SELFIE_ENTRY) {
            // The two back-button entry features send only the mode name; persist is not included.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    "{cm:%s}", modeName));
            return true;
        }
        // Returning false here sends nothing, leaving the report to the caller.
        return false;
    }

    /**
     * Features ConfigurationMap does not define are only logged. Defined ones go to
     * atFunctionSetting first; when it does not claim them, the generic payload is sent under the
     * feature's own event id and again under 3061 with the value quoted.
     */
    public static void atFunctionSettingChanged(@NonNull FunctionEnvironmentInterface functionEnvironment,
            @NonNull FeatureId featureId, @NonNull String persist) {
        if (ConfigurationMap.isFunctionSettingefined(featureId)) {
            String modeName = ConfigurationMap.getReportModeName(functionEnvironment.getModeConfiguration().getName());
            if (atFunctionSetting(functionEnvironment, featureId, persist, modeName)) {
                return;
            }
            // cameraId here is 1 for the front camera and 0 otherwise, not the id from the
            // characteristics used by the special cases.
            report(ConfigurationMap.getFunctionReportEventId(featureId), String.format(Locale.ENGLISH,
                    REPORTER_CAMERA_MODE_AND_ID, modeName,
                    ConfigurationMap.getFunctionReportSettingName(featureId), persist,
                    functionEnvironment.isFrontCamera() ? 1 : 0));
            report(3061,
                    String.format(Locale.ENGLISH, "{cm:%s,function:%s,status:\"%s\",cameraId:%d}", modeName,
                            ConfigurationMap.getFunctionReportSettingName(featureId), persist,
                            functionEnvironment.isFrontCamera() ? 1 : 0));
        } else {
            Log.debug(TAG, "Undefined setting change: " + featureId.name() + ", " + persist);
        }
    }

    /**
     * Setting change of a function known by name only (no function environment): sent under the
     * generic setting event 3061.
     *
     * @param modeName name reported as the camera mode
     * @param functionName name reported as the function
     * @param persist the new value
     * @param cameraId camera id as the caller has it
     */
    public static void atFunctionSettingChanged(String modeName, String functionName, String persist, int cameraId) {
        report(3061, String.format(Locale.ENGLISH, "{cm:%s,function:%s,status:\"%s\",cameraId:%d}", modeName,
                functionName, persist, cameraId));
    }

    /**
     * generate gif
     */
    static void atGifGenerate(@NonNull Object text) {
        if (!(text instanceof String)) {
            return;
        }
        // Gif Mode Start
        report(1155, String.format(Locale.ENGLISH,CAMERA_GIF_ACTION, text));
        // Gif Mode End
    }

    static void atGifModeClickButton(@NonNull Object text) {
        if (!(text instanceof String)) {
            return;
        }
        report(39, String.format(Locale.ENGLISH,CAMERA_GIF_ACTION, text));
    }

    static void atLensCovered(int cameraId) {
        report(1067, String.format(Locale.ENGLISH, "{cameraId:%d}", cameraId));
    }

    /**
     * Dialog actions are sent by enum ordinal, so the numbers follow the declaration order of
     * UserActionService.DialogAction; other parameter types are ignored.
     */
    static void atLightPaintingDialog(@NonNull Object dialogAction) {
        if (dialogAction instanceof UserActionService.DialogAction) {
            report(1070, String.format(Locale.ENGLISH, REPORTER_DIALOG_ACTION,
                    "LightPaintingHelpDialog", ((UserActionService.DialogAction) dialogAction).ordinal()));
        }
    }

    /**
     * light painting mode entry
     */
    public static void atLightPaintingModesEntry(@NonNull String modeName) {
        report(63, String.format(Locale.ENGLISH,"{LP_MODES_ENTRY:%s}", modeName));
    }

    public static void atLookMoreModeDetailContent(@NonNull String modeName){
        report(3001, String.format(Locale.ENGLISH,
                "{modeName:%s}", modeName));
    }

    static void atMatInfoParseFailed(@NonNull Object action) {
        if (!(action instanceof String)) {
            return;
        }
        report(1104, String.format(Locale.ENGLISH,
                "{value:%s}", action));
    }

    /**
     * add or delete new mode
     *
     * @param actionName add or delete
     */
    public static void atModeAction(int actionName) {
        report(1076, String.format(Locale.ENGLISH,
                "{actionName:%d}", actionName));
    }

    public static void atModeClose() {
        report(1078);
    }

    public static void atModeIntroduceStatus(@NonNull String modeName, @NonNull String action) {
        String modeStatus = ConfigurationMap.getReportModeName(modeName);
        report(1080, String.format(Locale.ENGLISH,
                "{cm:%s,actionName:%s}", modeStatus, action));
    }

    public static void atModeMusicStatus(@NonNull String modeName, @NonNull String action) {
        String modeStatus = ConfigurationMap.getReportModeName(modeName);
        report(3035, String.format(Locale.ENGLISH,
                "{cm:%s,actionName:%s}", modeStatus, action));
    }

    /**
     * Stores the click time in ModeSwitcher before reporting, so ModeSwitcher holds the moment
     * this switch began.
     */
    static void atModeSwitcherClick() {
        ModeSwitcher.setModeSwitchStartTime(System.currentTimeMillis());
        report(1224);
    }

    /**
     * The start time is stored only for String parameters, after the type check.
     */
    static void atModeSwitcherSlide(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        ModeSwitcher.setModeSwitchStartTime(System.currentTimeMillis());
        report(1223, String.format(Locale.ENGLISH,
                "{ModeSwitcherSlide:%s}", param));
    }

    /**
     * back press
     */
    public static void atMoreModeBack() {
        report(3004);
    }

    public static void atMoreModeDetailContentDownload(@NonNull String modeName, int modeType){
        report(3003, String.format(Locale.ENGLISH,
                "{modeName:%s,modeType:%d}",modeName,modeType));
    }

    public static void atMoreModeDetailDownload(@NonNull String modeName, int modeType){
        report(3002, String.format(Locale.ENGLISH,
                "{modeName:%s,modeType:%d}",modeName,modeType));
    }

    /**
     * The Boolean is sent as show or hide; any other type, null included, is ignored.
     */
    static void atMoreModeMenu(@NonNull Object param) {
        if (!(param instanceof Boolean)) {
            return;
        }
        boolean show = (Boolean) param;
        String moreModeMenuState = show ? "show" : "hide";
        report(1222,
                String.format(Locale.ENGLISH, "{MoreModeMenu:%s}", moreModeMenuState));
    }

    /**
     * network server failed
     */
    static void atNetworkServerFailed(@NonNull Object errorReason) {
        if (!(errorReason instanceof String)) {
            return;
        }
        report(1101,
                String.format(Locale.ENGLISH,"{value:%s}", errorReason));
    }

    /**
     * network unauthenticated
     */
    static void atNetworkUnautentical(@NonNull Object errorReason) {
        if (!(errorReason instanceof String)) {
            return;
        }
        report(1102,
                String.format(Locale.ENGLISH,"{value:%s}", errorReason));
    }

    /**
     * pause on recording
     */
    public static void atPauseOnRecording() {
        report(1019);
    }

    /**
     * The flag is written as true or false under the key switchToPhoto.
     */
    static void atPhotoVideoQuickSwitch(boolean photoSwitchToVideo) {
        report(1065,
                String.format(Locale.ENGLISH, "{switchToPhoto:%s}", photoSwitchToVideo));
    }

    /**
     * The camera id is the back camera constant regardless of what the caller is using.
     */
    public static void atProMenuLevel1Clicked(@NonNull String modeName, @NonNull String proMenu, boolean hasLevel2) {
        String mode = ConfigurationMap.getReportModeName(modeName);
        report(1064,String.format(Locale.ENGLISH,
                "{cm:%s,name:%s,showLevel2:%s,cameraId:%d}",
                mode, proMenu, hasLevel2, ConstantValue.CAMERA_BACK_ID));
    }

    public static void atRapidSettingChanged(@NonNull String status){
        report(1255,String.format(Locale.ENGLISH,"{rapid_capture:%s}",status));
    }

    public static void atRestoreDefault() {
        report(1026);
    }

    static void atRestoreDefaultDialogAction(@NonNull Object dialogAction) {
        if (dialogAction instanceof UserActionService.DialogAction) {
            report(1070, String.format(Locale.ENGLISH, REPORTER_DIALOG_ACTION,
                    "RestoreDefaultDialog", ((UserActionService.DialogAction) dialogAction).ordinal()));
        }
    }

    static void atRestoreExposureParams(@NonNull Object dialogAction) {
        if (dialogAction instanceof UserActionService.DialogAction) {
            report(1070, String.format(Locale.ENGLISH, REPORTER_DIALOG_ACTION,
                    "RestoreExposureParamsDialog", ((UserActionService.DialogAction) dialogAction).ordinal()));
        }
    }

    /** scroll mode menu */
    static void atScrollModeMenu() {
        report(1071);
    }

    static void atSettingPage(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        report(1221, String.format(Locale.ENGLISH,
                "{SettingPage:%s}", param));
    }

    public static void atSmartAssistantGoToWideAngle(String mode){
        report(1153,
                String.format(Locale.ENGLISH, REPORTER_ONE_STRING,
                        mode));
    }

    /**
     * Unlike atSmartAssistantGoToWideAngle, a null mode sends nothing.
     */
    public static void atSmartAssistantGoToWideNormal(String mode){
        if (mode == null) { return; }
        report(1154,
                String.format(Locale.ENGLISH, REPORTER_ONE_STRING,
                        mode));
    }

    public static void atZalnoRiaStopCaptureByUser(){
        report(1225);
    }

    public static void atTimeLapseToggleClicked(String modeName, String proMenu, int cameraId) {
        String mode = ConfigurationMap.getReportModeName(modeName);
        report(64, String.format(Locale.ENGLISH,"{cm:%s,name:%s,cameraId:%d}",
                mode, proMenu, cameraId));
    }

    /**
     * unfold scroll bar
     */
    static void atUnFoldScrollBar(@NonNull Object name) {
        if (!(name instanceof String)) {
            return;
        }
        report(1075, String.format(Locale.ENGLISH, REPORTER_NAME, name));
    }

    public static void atVideoRecordStoped(String videoSize, @NonNull String key, int cameraId) {
        // An empty video size, as StringUtil judges it, skips the report.
        if (StringUtil.isEmptyString(videoSize)) {
            return;
        }
        report(1099, String.format(Locale.ENGLISH,
                "{resolution:%s,videoCodec:%s,cameraId:%d}",
                videoSize, key, cameraId));
    }

    /**
     * to do the videoTimeAccumulate
     *
     * @param mode  mode
     * @param times recording time
     */
    public static void atVideoTimeAccumulate(@NonNull String mode, long times) {
        // The event goes out on each call, zero or negative times included; only positive times
        // are added to the per-mode and session totals.
        report(1038, String.format(Locale.ENGLISH,
                "{modeName:%s,recordingTime:%d}", ConfigurationMap.getReportModeName(mode), times));
        if(times > 0L) {
            videoTime += times;
            totalVideoTime += times;
        }
    }

    public static void atWatchConnectDialogSelected(@NonNull String caseType) {
        report(3008, String.format(Locale.ENGLISH,
                "{selectedType:%s}", caseType));
    }

    /**
     * smart watch
     */
    public static void atWatchConnectLaunch() {
        report(3007);
    }

    public static void atWatchConnectedDialogClicked(@NonNull String dialogStatus) {
        report(68, String.format(Locale.ENGLISH,
                "{status:%s}", dialogStatus));
    }

    /**
     * When sensorType is initZoomBar the duration is sent as 0 whatever the caller passed.
     */
    public static void atZoom(@NonNull String currentMode, @NonNull String sensorType,
                              @NonNull String zoomValue, int cameraId, long zoomMoveDurationTime) {
        report(1012, String.format(Locale.ENGLISH,
                "{cm:%s,zoomType:%s,ratio:%s,cameraId:%d,zoomMoveDurationTime:%d}",
                currentMode, sensorType, zoomValue, cameraId,
                "initZoomBar".equals(sensorType) ? 0 : zoomMoveDurationTime));
    }

    /**
     * before slide hall down
     */
    public static void beforeSlideHallDown(@NonNull String cameraId) {
        report(1249, String.format(Locale.ENGLISH, "{slide:%s,"
                 + "cameraId:%s}", "up", cameraId));
    }

    public static void beforeSlideHallUp(@NonNull String cameraId) {
        report(1249, String.format(Locale.ENGLISH, "{slide:%s,"
                 + "cameraId:%s}", "down", cameraId));
    }

    /**
     * All three report overloads pass their id through here, e.g. 1250 becomes 990911250 and 61
     * becomes 990910061.
     */
    private static int getEventId(int id) {
        return 990910000 + id;
    }

    /**
     * Builds the first part of the startup payload; any missing piece returns an empty string,
     * which reportCameraStart treats as a reason not to report.
     */
    private static String getStartupBasicInfo() {
        Optional<LabelHolder> startupData = StartupReportManager.getInstance().getPerformanceData();
        if (!startupData.isPresent()) {
            Log.warn(TAG, "getStartupBasicInfo, startup data is null");
            return "";
        }

        LabelHolder data = startupData.get();
        long duration = data.getEndTime() - data.getStartTime();
        // Accepts only durations above 0 and up to CAMERA_START_INVALID_TIME, e.g. 1200 ms passes
        // while 0 or 5001 ms returns empty.
        if (duration <= 0 || duration > CAMERA_START_INVALID_TIME) {
            Log.warn(TAG, "getStartupBasicInfo, invalid camera start time " + duration);
            return "";
        }

        // The mode is the persisted mode mapped to its report name; an empty mapping aborts the
        // report.
        String name = ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode());
        if (StringUtil.isEmptyString(name)) {
            Log.warn(TAG, "getStartupBasicInfo, invalid mode name, persistMode is "
                    + PreferencesUtil.getPersistMode());
            return "";
        }

        // The fields are comma-separated key:value pairs without surrounding braces, so
        // reportCameraStart can join them with the other parts.
        return String.format(Locale.ENGLISH, "start:\"%s\",modeName:\"%s\",duration:%d,"
                + "startMem:\"%s\",endMem:\"%s\",thermalLevel:%d", data.getText(), name,
                data.getEndTime() - data.getStartTime(), data.getSubtitle(), data.getDescription(),
                HardBootTracker.getCameraId());
    }

    /**
     * Preview timings from FirstFramePreviewReport in three groups joined by SEPETOR, without
     * braces; an absent record returns an empty string.
     */
    private static String getStartupPreviewInfo() {
        Optional<FrameTimings> previewData = FirstFramePreviewReport.getInstance().getPerformanceData();
        if (!previewData.isPresent()) {
            Log.warn(TAG, "getStartupPreviewInfo exception, preview data is null");
            return "";
        }
        FrameTimings data = previewData.get();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ENGLISH, "openCameraTotalDur:%d,openCameraPreDur:%d,openCameraDur:%d",
                data.getCaptureDuration(), data.getFocusDuration(), data.getExposureDuration()));
        sb.append(SEPETOR);
        sb.append(String.format(Locale.ENGLISH, "startStreamTotalDur:%d,startStreamPreDur:%d,startStreamDur:%d",
                data.getShutterDuration(), data.getProcessDuration(),
                data.getEncodeDuration()));
        sb.append(SEPETOR);
        sb.append(String.format(Locale.ENGLISH, "startPreviewDur:%d", data.getSaveDuration()));
        return sb.toString();
    }

    /**
     * UI stage timings in the same brace-less form; the total is end minus start of the recorded
     * stage, and an absent record returns an empty string.
     */
    private static String getStartupUiInfo() {
        Optional<StageTimings> uiData = UiStartupReport.getInstance().getPerformanceData();
        if (!uiData.isPresent()) {
            Log.warn(TAG, "getStartupUiInfo exception, ui data is null");
            return "";
        }
        StageTimings data = uiData.get();
        return String.format(Locale.ENGLISH, "uiDur:%d,uiPreInitDur:%d,uiInitDur:%d," +
                "uiTabBarDur:%d,uiFootBarDur:%d,uiIndicatorBarDur:%d", data.getEndTime() - data.getStartTime(),
                data.getClockOffset(), data.getClockElapsed(), data.getAudioDuration(),
                data.getSensorDuration(), data.getVideoDuration());
    }

    public static boolean hasCaptured() {
        return hasCaptured;
    }
    /**
     * Starts a fresh mode interval and clears the black-screen flag, which no other method here
     * clears.
     */
    public static void initCurrentTimes() {
        currentTimes = System.currentTimeMillis();
        isInBlackScreen = false;
    }
    /**
     * Zeroes only the per-mode totals; the session totals and capture-phase counters keep their
     * values.
     */
    public static void initialize() {
        videoTime = 0L;
        photoCount = 0;
    }

    /**
     * True for single and multi capture mode types; null and any other mode type give false.
     */
    private static boolean isCapturePhoto(CaptureParameter param) {
        if (null == param) {
            return false;
        }
        boolean isCamera = param.getModeType() == ModeType.SINGLE_CAPTURE
                || param.getModeType() == ModeType.MULTI_CAPTURE;
        return isCamera;
    }

    /**
     * Report data
     *
     * @param eventId event id
     */
    public static void report(int eventId) {
        Log.verbose(TAG, Log.Domain.RPT, "report eventID:" + eventId);
        // Failures to load the HiView classes and null pointer exceptions inside the call are
        // swallowed, so reporting never throws these two to the caller.
        try {
            HiViewEx.report(new HiEventEx(getEventId(eventId)));
        } catch (NoClassDefFoundError e) {
            Log.pass();
        } catch (NullPointerException e) {
            Log.pass();
        }
    }

    public static void report(int eventId, @Nullable String eventMsg) {
        Log.verbose(TAG, Log.Domain.RPT, "report eventID:" + eventId + " eventMsg:" + eventMsg);
        try {
            // The payload is wrapped with the app context by HiViewEx.byContent, with the same two
            // failures swallowed as the bare overload.
            HiViewEx.report(HiViewEx.byContent(getEventId(eventId), AppUtil.getContext(), eventMsg));
        } catch (NoClassDefFoundError e) {
            Log.pass();
        } catch (NullPointerException e) {
            Log.pass();
        }
    }

    /**
     * Only reportStorageFullDuringAction uses this overload, and the object it passes is null when
     * its parse failed.
     */
    private static void report(int eventId, @Nullable JSONObject eventJson) {
        Log.verbose(TAG, Log.Domain.RPT, "report eventID:" + eventId + " eventJson:" + eventJson);
        try {
            HiViewEx.report(HiViewEx.byJson(getEventId(eventId), eventJson));
        } catch (NoClassDefFoundError e) {
            Log.pass();
        } catch (NullPointerException e) {
            Log.pass();
        }
    }

    public static void reportAccessCameraPrivacy() {
        report(3062);
    }

    /**
     * AI video effect name
     */
    static void reportMivoViaEffect(@NonNull Object name) {
        if (!(name instanceof String)) {
            return;
        }
        report(1235, String.format(Locale.ENGLISH, "{name:\"%s\"}", name));
    }

    /*
    * report time of automatically quitting smart focus
    **/
    public static void reportAutoQuitSmartFocusTime(@NonNull String costTime) {
        report(1095,
                String.format(Locale.ENGLISH,"{value:%s}", costTime));
    }

    public static void reportAutoReFocus() {
        report(1097);
    }

    public static void reportBackFrontSwitch(HardBootTracker.CameraModeInfo origin,
                                             HardBootTracker.CameraModeInfo target) {
        // Both records and both mode names must be present; time is target timestamp minus origin
        // timestamp, e.g. 1500 and 1820 give time:320.
        if (null == origin || null == origin.getModeName() || null == target || null == target.getModeName()) {
            return;
        }
        report(1240, String.format(Locale.ENGLISH, "{originCameraType:%d,"
                        + "originCameraId:%d,originDisplayMode:%d,originModeName:%s,targetCameraType:%d,"
                        + "targetCameraId:%d,targetDisplayMode:%d,targetModeName:%s,time:%d}" ,
                origin.getCameraType(), origin.getCameraId(), origin.getDisplayMode(),
                ConfigurationMap.getReportModeName(origin.getModeName()),
                target.getCameraType(), target.getCameraId(), target.getDisplayMode(),
                ConfigurationMap.getReportModeName(target.getModeName()),
                target.getTimestamp() - origin.getTimestamp()));
    }

    public static void reportBotMireNoBegin(@Nullable String modeName) {
        report(1022, String.format(Locale.ENGLISH,"{modeName:%s}", modeName));
    }

    public static void reportBotMireNoEnd(@NonNull String modeName) {
        report(1254, String.format(Locale.ENGLISH,"{modeName:%s}", modeName));
    }

    /**
     * report counts of eighty-grade photos and time since the last photo
     */
    @SuppressLint("Recycle")
    public static void reportCameraEightyGradeDuration(long reportToLastPhotoTime) {
        // Builds a query URI on the external files table carrying the limit parameter 0,100.
        Uri uri = externalFileUri.buildUpon()
                .appendQueryParameter(LIMIT, 0 + SEPETOR + EIGHTGRADE_QUERY_LIMIT_COUNT).build();
        String[] projection = new String[]{MediaStore.Images.Media._ID};

        Cursor cursor = null;
        try {
            Log begin = Log.begin(TAG, "query all eighty-grade photo");
            // Counts rows whose photo_quality is 80, fetching only their ids; the Log begin and
            // end pair around the call times the query.
            cursor = AppUtil.getContext().getContentResolver().query(uri, projection,
                    "photo_quality = 80 ", null, null);

            begin.end();

            // With a null cursor or a failed query unFinishEightyGradeNum keeps its value, which
            // is 0 after the previous summary reset it.
            if (cursor == null) {
                Log.debug(TAG, "query eightyGradeNum cursor is null, uri is" + uri.toString());
            } else {
                unFinishEightyGradeNum = cursor.getCount();
            }
        } catch (IllegalArgumentException argument) {
            Log.error(TAG, "queryIfEightyGradePhotoExisted error: " + CameraUtil.getExceptionMessage(argument));
        } catch (SQLiteException e) {
            Log.error(TAG, "querySql error " + CameraUtil.getExceptionMessage(e));
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            FileUtil.closeSilently(cursor);
        }

        // The summary is sent even when the query failed; onResumeEightyGradeNum fills a %s slot
        // and the rest %d, which writes the same digits for an int.
        report(1541,
                    String.format(Locale.ENGLISH, "{onResumeEightyGradeNum:%s,onResumeThumbnailNum:%d,"
                                + "onResumeSinglePhaseNum:%d,unFinishEightyGradeNum:%d,reportToLastPhotoTime:%d}",
                            onResumeEightyGradeNum,
                    onResumeThumbnailNum, onResumeSinglePhaseNum, unFinishEightyGradeNum, reportToLastPhotoTime));

        // Zeroing after the send starts the next counting period, which updateTwoPhaseParam adds
        // to again.
        onResumeEightyGradeNum = 0;
        onResumeThumbnailNum = 0;
        onResumeSinglePhaseNum = 0;
        unFinishEightyGradeNum = 0;
    }

    /**
     * camera mode disabled because of over hot
     */
    public static void reportCameraOverHotDisableMode(@NonNull String disableCameraMode) {
        report(1098,String.format(Locale.ENGLISH,"{value:%s}", disableCameraMode));
    }

    public static void reportCameraOverHotExitType(@NonNull String overheatingExit) {
        report(1540,
                String.format(Locale.ENGLISH,"{hotExit:%s}", overheatingExit));
    }

    public static void reportCameraOverHotReducedPowerConsumption(String overHeatIsDecrease){
        report(3055, String.format(Locale.ENGLISH, REPORTER_ONE_STRING,
                overHeatIsDecrease));
    }

    /* report camera process info */
    public static void reportCameraProcessDuration(CaptureTimingTracker.CaptureRecord info) {
        // A null record sends nothing; stagedCapture, cloudPhoto and photoId are quoted while the
        // timing fields are integers.
        if (null != info) {
            report(1511,
                    String.format(Locale.ENGLISH,"{cm:%s,pictureId:%s,"
                                    + "preProcessTime:%d,quickThumbTime:%d,realPictureTime:%d,"
                                    + "savePictureTime:%d,cameraId:%d,stagedCapture:\"%s\",cloudPhoto:\"%s\","
                                    + "photoId:\"%s\"}",
                            info.getModeName(), info.getThumbnailName(),info.getShutterDelay(),
                            info.getPausedDuration(), info.getFirstFrameDelay(),
                            info.getSaveDoneDelay(),info.getModeType2(),info.isProcessed(),
                            info.getInterruptedState(), info.getExtraInfo()));
        }
    }

    /**
     * Reports the durations of one capture as CameraProcessReport collected them (event 1511).
     *
     * @param info durations of one capture
     */
    public static void reportCameraProcessDuration(com.huawei.util.CameraProcessReport.CameraProcessData info) {
        // Another form of event 1511 carrying only the timing fields and no quoted flags; a null
        // record sends nothing.
        if (null != info) {
            report(1511, String.format(Locale.ENGLISH, "{cm:%s,pictureId:%s,preProcessTime:%d,quickThumbTime:%d,"
                            + "realPictureTime:%d,savePictureTime:%d,cameraId:%d}",
                    info.getModeName(), info.getPictureId(), info.getPreCaptureDoneTime(),
                    info.getQuickThumbnailTime(), info.getOnPictureTakenTime(), info.getOnSaveImageDoneTime(),
                    info.getCameraId()));
        }
    }

    public static void reportCameraStart() {
        // Needs both the basic and the preview part; if either is empty the method returns before
        // releaseReport, so the StartupReportManager data is not released.
        String basicInfo = getStartupBasicInfo();
        if (StringUtil.isEmptyString(basicInfo)) {
            Log.warn(TAG, "do not reportCameraStart, basic info is empty");
            return;
        }
        String perfInfo = getStartupPreviewInfo();
        if (StringUtil.isEmptyString(perfInfo)) {
            Log.warn(TAG, "do not reportCameraStart, preview info is empty");
            return;
        }
        StringBuilder info = new StringBuilder(basicInfo).append(SEPETOR).append(perfInfo);
        // UI timings are appended only when the business types include 2 and the UI part is not
        // empty; a missing UI part does not stop the report.
        if (StartupReportManager.getInstance().getBusinessTypes().contains(2)) {
            String uiInfo = getStartupUiInfo();
            if (!StringUtil.isEmptyString(uiInfo)) {
                info.append(SEPETOR).append(uiInfo);
            }
        }

        // The parts are joined with commas and wrapped once in braces, e.g.
        // {start:"..",modeName:"..",duration:900,...,openCameraTotalDur:..,...}.
        report(1231, "{" + info.toString() + "}");
        StartupReportManager.getInstance().releaseReport();
    }

    public static void reportCameraThermalData(@NonNull String modeName, int startThermalData) {
        report(3038,
                String.format(Locale.ENGLISH,"{start:%s,thermalData:%d}", modeName, startThermalData));
    }

    public static void reportCameraTipModeName(String modeName) {
        String name = ConfigurationMap.getReportModeName(modeName);
        report(1228, String.format(Locale.ENGLISH,REPORTER_ONE_STRING, name));
    }

    /**
     * capture ignored
     */
    public static void reportCaptureIgnored(String param) {
        report(3050,
                String.format(Locale.ENGLISH, REPORTER_ONE_STRING, param));
    }

    /**
     * click smart icon
     */
    public static void reportClickSmartIcon(String voice) {
        report(3044,
                String.format(Locale.ENGLISH,"{type:%s}", voice));
    }

    /**
     * Both flags go out as quoted strings, e.g. interval 800 with a failure gives
     * isContinuousCapture "true" and isCaptureSuccess "false", with from as failReason.
     */
    public static void reportContinuousSingleCapture(long interval, boolean isSuccess, String from) {
        String continuousFlag = interval < CONTINUOUS_THRESHOLD
                ? CONTINUOUS_SINGLE_CAPTURE_TRUE : CONTINUOUS_SINGLE_CAPTURE_FALSE;
        String captureRet = isSuccess
                ? CONTINUOUS_SINGLE_CAPTURE_TRUE : CONTINUOUS_SINGLE_CAPTURE_FALSE;
        report(3057,
                String.format(Locale.ENGLISH, "{isContinuousCapture:\"%s\",captureInterval:%d,"
                                + "isCaptureSuccess:\"%s\",failReason:\"%s\"}",
                        continuousFlag, interval, captureRet, from));
    }

    /** report fixed and more area custom modes */
    public static void reportCustomAllMode(@NonNull String fixedMode, @NonNull String moreMode) {
        report(71,
                String.format(Locale.ENGLISH, "{switcherAreaMode:\"%s\",moreAreaMode:\"%s\"}", fixedMode,
                        moreMode));
    }

    /** report fixed area custom modes */
    public static void reportCustomFixedMode(@NonNull String fixedMode) {
        report(69,
                String.format(Locale.ENGLISH, "{switcherAreaMode:\"%s\"}", fixedMode));
    }

    /** report more area custom modes */
    public static void reportCustomMoreMode(@NonNull String moreMode) {
        report(70,
                String.format(Locale.ENGLISH,"{moreAreaMode:\"%s\"}", moreMode));
    }

    /** count of focus not being reset */
    public static void reportDonotResetFocusCount() {
        report(1096);
    }

    /** dual video double tap */
    public static void reportDualVideoDoubleTap(@NonNull String mode, @NonNull String dualVideoDir) {
        report(1266,
                String.format(Locale.ENGLISH, "{cm:%s,state:%s}", mode, dualVideoDir));
    }

    /** adjust MicDirection by drag mode */
    public static void reportDualVideoMicDirection(@NonNull String mode, @NonNull String dualVideoDir) {
        report(3009,
                String.format(Locale.ENGLISH,"{cm:%s,dualVideoDir:\"%s\"}", mode, dualVideoDir));
    }

    public static void reportEnterSuperSlowToCaptureTime(long createTime) {
        // createTime fills a quoted %d slot, so the number is sent as a string.
        String result = String.format(Locale.ENGLISH, "{EnterSuperSlowToCaptureTime:\"%d\"}", createTime);
        report(1217, result);
    }

    /** report processor error */
    public static void reportErrorProcessor() {
        report(3049);
    }

    public static void reportExternalFlash(@NonNull FunctionEnvironmentInterface functionEnvironment,
            @NonNull String flash) {
        String modeName = ConfigurationMap.getReportModeName(functionEnvironment.getModeConfiguration().getName());
        report(1257, String.format(Locale.ENGLISH,
                "{cm:%s,flash_ex:%s,cameraId:%d}", modeName, flash, ReporterUtil.getCameraId(functionEnvironment
                .getCharacteristics())));
    }

    /**
     * A null modeName is sent as null.
     */
    public static void reportFaCardQuickAccessMode(@Nullable String modeName, int idx) {
        report(3010,
                String.format(Locale.ENGLISH,"{modeName:%s,cameraId:%d}", modeName, idx));
    }

    /** focus and meter separated when capturing */
    public static void reportFocusMeterSeparateWhenCapture() {
        report(1013);
    }

    public static void reportFocusModeChanged(String mode, float distance) {
        String msg;
        // Only manual focus adds the distance, written by %f with six decimals, e.g. 0.5 becomes
        // 0.500000.
        if ("manual".equals(mode)) {
            msg = String.format(Locale.ENGLISH,"{FocusMode:%s,FocusDistance:%f}", mode, distance);
        } else {
            msg = String.format(Locale.ENGLISH,"{FocusMode:%s}", mode);
        }
        report(1005, msg);
    }

    /**
     * music choice in freedom creation, only the default music is reported
     */
    public static void reportVelsaLiaMusicChoice(String mode, boolean select,
                                                        String musicName, int cameraId) {
        // A null name or an empty gallery music list sends nothing.
        if (musicName == null) {
           return;
        }
        ArrayList<GalleryBgmInfo> music = GallerySolnoRex.getInstance().getMusicList();
        if (music.size() == 0) {
            return;
        }
        // position ends as the index of the last matching title, or -1 when none matches; 3 or
        // more blocks the report unless the name is more_music, so -1 and 0 to 2 are sent, e.g.
        // the fifth title gives 4 and is dropped.
        int position = -1;
        for (int i = 0; i < music.size(); i++) {
            if (musicName.equals(music.get(i).getTitle())) {
                position = i;
            }
        }
        if (position >= 3 && !"more_music".equals(musicName)) {
            Log.error(TAG, "Only report default music");
            return;
        }
        report(67, String.format(Locale.ENGLISH,
                "{cm:%s,selected:%s,musicName:\"%s\",cameraId:%d}", mode, select, musicName, cameraId));
    }

    /** gimbal connection status */
    public static void reportGimbalConnectionStatus(@NonNull String modeName, int connectionStatus) {
        String modeEntrance = ConfigurationMap.getReportModeName(modeName);
        report(1517,
                String.format(Locale.ENGLISH, "{cm:%s,status:%s}", modeEntrance, String.valueOf(connectionStatus)));
    }

    public static void reportInitInternalStoragePathFail() {
        report(3052);
    }

    public static void reportLightningPhotoNumber(int number){
        report(3063,
                String.format(Locale.ENGLISH,"{light painting - lightning mode took photo number:%d}",number));
    }

    /**
     * low memory during burst capture
     */
    public static void reportLowMemoryBurst(String param) {
        report(3053,
                String.format(Locale.ENGLISH, REPORTER_ONE_STRING, param));
    }

    /**
     * time of manually quitting smart focus
     **/
    public static void reportManualQuitSmartFocusTime(@NonNull String costTime) {
        report(1094,
                String.format(Locale.ENGLISH, "{value:%s}", costTime));
    }

    public static void reportModeSwitchToAnother(String fromMode, String toMode,
                                                 long modeSwitcherConsumeTime, boolean isUserActive) {
        report(1230,
                String.format(Locale.ENGLISH, "{origin:\"%s\",current:%s,time:%d,switchModeFromUser:%s}",
                        ConfigurationMap.getReportModeName(fromMode),
                        ConfigurationMap.getReportModeName(toMode),
                        modeSwitcherConsumeTime, isUserActive));
    }
    public static void reportModeSwitchToMasterAi(@NonNull String fromMode, @NonNull String toMode,
                                                  long modeSwitcherConsumeTime) {
        report(1229,
                String.format(Locale.ENGLISH, "{origin:%s,current:%s,time:%d}", fromMode, toMode,
                        modeSwitcherConsumeTime));
    }

    /** the flashlight over heat status **/
    public static void reportOverHotFlashStatus(String hotStatus) {
        report(3068,
                String.format(Locale.ENGLISH,"{overHotFlash:%s}", hotStatus));
    }

    /**
     * With a positive save delay a processed record grades 100 or 80 depending on quickThumbRatio
     * and an unprocessed one JPEG; a save delay of 0 or less grades THUMBNAIL.
     */
    public static void reportPhotoGrade(@NonNull CaptureTimingTracker.CaptureRecord record, boolean quickThumbRatio) {
        String grade = null;
        if (record.getSaveDoneDelay() > 0) {
            grade = record.isProcessed() ? (quickThumbRatio ? PHOTO_GRADE_100 : PHOTO_GRADE_80)
                    : PHOTO_GRADE_JPEG;
        } else {
            grade = PHOTO_GRADE_THUMBNAIL;
        }
        // delayTime is now minus the record's start time; the last field is now minus
        // fromFirstCaptureToEnterGalleryTime, both measured against System.currentTimeMillis.
        long delayTime = System.currentTimeMillis() - record.getStartTime();
        report(3056, String.format(Locale.ENGLISH,
                "{photoGrade:%s,delayTime:%d,modeType:%s,"
                        + "firstCaptureToClickThumbnailTime:%d}", grade, delayTime,
                record.getModeName(), System.currentTimeMillis()
                        - fromFirstCaptureToEnterGalleryTime));
    }

    /** picture in picture status; changes other than on and off are reported with delay */
    public static void reportPictureInPictureStatus(@NonNull String modeName,
                                                    @NonNull String fusionMode,
                                                    float fusionModeScaleValue,
                                                    int cameraId) {
        String modeEntrance = ConfigurationMap.getReportModeName(modeName);
        String switchMode = String.format(Locale.ENGLISH,
                "{cm:%s,PipStatus:%s,zoomValue:%.2f,cameraId:%d}",
                modeEntrance, fusionMode, fusionModeScaleValue, cameraId);
        // on and off are sent at once; any other fusion mode is held for two seconds under what
        // 1004 so only the last such value in a burst is sent.
        if (STATUS_OFF.equals(fusionMode) || STATUS_ON.equals(fusionMode)) {
            report(1004, switchMode);
        } else {
            handler.removeMessages(1004);
            Message msg = Message.obtain();
            msg.what = 1004;
            msg.obj = switchMode;
            handler.sendMessageDelayed(msg, 2000L);
        }
    }

    /**
     * isAvailable true sends playback:off and false sends playback:on; with isSaveThumbnal the
     * event is 1160 and save is on in both cases.
     */
    public static void reportPlayBackIsEnable(boolean isAvailable, boolean isSaveThumbnal) {
        if (isSaveThumbnal) {
            report(1160,
                    isAvailable ? String.format(Locale.ENGLISH,REPORTER_PLAY_BACK_SAVE_STATUS, STATUS_OFF,STATUS_ON)
                            : String.format(Locale.ENGLISH,REPORTER_PLAY_BACK_SAVE_STATUS, STATUS_ON,STATUS_ON));
        } else {
            report(1159,
                    isAvailable ? String.format(Locale.ENGLISH,REPORTER_PLAY_BACK_STATUS, STATUS_OFF)
                            : String.format(Locale.ENGLISH,REPORTER_PLAY_BACK_STATUS, STATUS_ON));
        }
    }

    /**
     * Splits the quick zoom choices into wide and tele lists joined with |; the split applies only
     * when the back camera supports tele macro.
     */
    public static void reportQuickChoice(String mode, List<Float> choices) {
        String magnification;
        StringBuilder tele = new StringBuilder();
        StringBuilder wide = new StringBuilder();
        // mode must not be null, since equals is called on it.
        boolean isVideo = (mode.equals("com.huawei.camera2.mode.video.VideoMode")
                || mode.equals("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode"));
        if (CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics())) {
            float videoSuitable = 4.0f;
            float photoSuitable = 3.5f;
            // The tele threshold is 4.0 for the two video modes and 3.5 otherwise, e.g. photo
            // choices 1.0, 3.5, 5.0 give WideQuickChoices:1.0 and TeleQuickChoices:3.5|5.0.
            float suitable = isVideo ? videoSuitable : photoSuitable;
            for (Float choice : choices) {
                if (Float.compare(choice, suitable) >= 0) {
                    tele.append(choice).append("|");
                } else {
                    wide.append(choice).append("|");
                }
            }
            // An empty side is logged and sent with nothing after its colon.
            if (tele.length() > 0) {
                tele.deleteCharAt(tele.length() - 1); //end "|" is removed
            } else {
                Log.warn(TAG, "tele length is 0");
            }
            if (wide.length() > 0) {
                wide.deleteCharAt(wide.length() - 1); //end "|" is removed
            } else {
                Log.warn(TAG, "wide length is 0");
            }
            magnification = String.format(Locale.ENGLISH, "{WideQuickChoices:%s,TeleQuickChoices:%s}",
                        wide.toString(), tele.toString());
        } else {
            // Without tele macro each choice goes to the wide list and no tele key is sent.
            for (Float choice : choices) {
                wide.append(choice).append("|");
            }
            if (wide.length() > 0) {
                wide.deleteCharAt(wide.length() - 1); //end "|" is removed
            }
            magnification = String.format(Locale.ENGLISH, "{WideQuickChoices:%s}",
                        wide.toString());
        }
        report(1006, magnification);
    }

    public static void reportQuickThumbToKillCameraDuration(@NonNull String pictureName, long time, int cameraId) {
        // The mode is the persisted one read with 16 and the photo mode as default, then mapped to
        // its report name.
        String mode = PreferencesUtil.readPersistMode(16,
                "com.huawei.camera2.mode.photo.PhotoMode");
        String newModeName = ConfigurationMap.getReportModeName(mode);
        report(1512, String.format(Locale.ENGLISH,
                "{cm:%s,pictureId:%s,quickThumbToKillCameraTime:%d,cameraId:%d}", newModeName,
                pictureName, time, cameraId));
    }

    public static void reportRapidCapturePicture(long time, @NonNull String iso, long shutterTime, boolean supportOIS) {
        // time is followed by a literal ms inside the payload, and supportOIS is sent as 1 or 0.
        report(1041, String.format(Locale.ENGLISH,
                "{time:%dms,iso:%s,shutterTime:\"%d\",supportOIS:%d}", time, iso, shutterTime, supportOIS ? 1 : 0));
    }

    public static void reportReWriteFileWithCheck(int deltaSize) {
        report(3048, String.format(Locale.ENGLISH, REPORTER_ONE_STRING,
                deltaSize));
    }

    /**
     * record ignored
     */
    public static void reportRecordIgnored(String param) {
        report(3051,
                String.format(Locale.ENGLISH,REPORTER_ONE_STRING, param));
    }

    public static void reportRquestFineLocationAfterSVersion(String message) {
        // Null or empty messages, as TextUtils.isEmpty judges them, send nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        report(3041,String.format(Locale.ENGLISH, "{dialogType:%s}", message));
    }

    public static void reportRquestFineLocationResult(String message, String result) {
        // Both the dialog type and the result must be non-empty for the report to go out.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(result)) {
            return;
        }
        report(3042,
                String.format(Locale.ENGLISH,"{dialogType:%s,result:%s}", message, result));
    }

    /** select and cancel subject function in freeze frame */
    public static void reportSelectSubject(String count) {
        report(1513);
    }

    public static void reportShadowRemoveSuccess() {
        report(1499);
    }

    public static void reportShotToSee(@NonNull String modeName, long delayTime, int cameraId) {
        report(1263,
                String.format(Locale.ENGLISH, "{cm:%s,time:%d,cameraId:%d}", modeName, delayTime, cameraId));
    }

    /** smart assistant */
    public static void reportSmartAssistant(int REPORT_CONSTS, String message) {
        // Both the event id and the whole payload come from the caller; null or empty messages are
        // dropped.
        if(TextUtils.isEmpty(message))
            return;
        report(REPORT_CONSTS,message);
    }

    /**
     * the smart focus enter number
     **/
    public static void reportSmartFocusEnterCount() {
        report(1091);
    }

    public static void reportSmartFocusFinishVideoCount() {
        report(1092);
    }

    /** the method used to quit smart focus **/
    public static void reportSmartFocusQuitMethod(@NonNull String statue) {
        report(1093,
                String.format(Locale.ENGLISH, "{value:%s}", statue));
    }

    public static void reportSmartIconAppear(String voice) {
        report(3043,
                String.format(Locale.ENGLISH,"{type:%s}", voice));
    }

    /** report smooth zoom related user event */
    public static void reportSmoothZoomUserEvent(@NonNull String modeName, @NonNull String viewName,
            @NonNull String action, @NonNull String zoomRatio) {
        String msg = String.format(Locale.ENGLISH,
                "{cm:%s,viewName:%s,action:%s,ratio:%s}", modeName, viewName, action, zoomRatio);
        report(1261, msg);
    }

    /** report start record memory */
    public static void reportStartRecordMem(String modeName, String startRecordMem) {
        report(3058,
                String.format(Locale.ENGLISH, "{modeName:%s, startRecordMem:%s}",
                        ConfigurationMap.getReportModeName(modeName), startRecordMem));
    }

    /** start record and stop record delay time */
    public static void reportStartStopRecordingDelayTime(@NonNull String modeName,
            @NonNull String status, long time) {
        // time fills a %s slot, so the long is written as plain digits.
        report(76, String.format(Locale.ENGLISH,
                "{cm:%s,status:%s,delay:%s}", modeName, status, time));
    }

    public static void reportStorageFullDuringAction(@NonNull String currentMode, @NonNull String recordingTime) {
        String msg = String.format(Locale.ENGLISH, "{cm:%s,recordingTime:%s,pNameId:%s,pVersionId:%s}",
                currentMode, recordingTime, AppUtil.getContext().getPackageName(),
                AppUtil.getVersionName());
        JSONObject eventJson = null;
        try {
            eventJson = new JSONObject(msg);
        } catch (JSONException e) {
            Log.error(TAG, "report storage full during action fail:" + CameraUtil.getExceptionMessage(e));
        }
        report(3033, eventJson);
    }

    /**
     * event_StoryMode, choose and click the button
     */
    public static void reportStoryModeActionClicked(@NonNull String from) {
        report(1518,
                String.format(Locale.ENGLISH, STORY_MODE_TYPE_ACTION, from));
    }

    /**
     * event_StoryMode, click the button to exit the story mode
     */
    public static void reportStoryModeClearChoice(int selectCount) {
        report(1508,
                String.format(Locale.ENGLISH, "{choice:%d}", selectCount));
    }

    /**
     * event_StoryMode, click the button to make template confirm
     */
    public static void reportStoryModeConfirm(int number) {
        report(1507,
                String.format(Locale.ENGLISH, STORY_MODE_ACTION, number));
    }

    /**
     * event_StoryMode, click the button to abandon recording
     */
    public static void reportStoryModeRecordingAbandon(int number) {
        report(1503,
                String.format(Locale.ENGLISH, STORY_MODE_ACTION, number));
    }

    /**
     * event_StoryMode, click the button to make template filming
     */
    public static void reportStoryModeRemake(@NonNull String type, int number) {
        report(1504,
                String.format(Locale.ENGLISH,"{type:%s,para:%d}", type, number));
    }

    /**
     * event_StoryMode, click the button to select the number of videos
     */
    public static void reportStoryModeRemakeChoice(int remake, int number) {
        report(1505,
                String.format(Locale.ENGLISH,"{choice:%s,para:%d}", remake, number));
    }

    /**
     * event_StoryMode, click the button to play the template
     */
    public static void reportStoryModeTemplatePlay(@NonNull String type) {
        report(1501,
                String.format(Locale.ENGLISH, STORY_MODE_TYPE_ACTION, type));
    }

    /**
     * event_StoryMode, click the button to select the template
     */
    public static void reportStoryModeTemplateSelect(@NonNull String type) {
        report(1500,
                String.format(Locale.ENGLISH, STORY_MODE_TYPE_ACTION, type));
    }

    /**
     * event_StoryMode, click the button to view the template
     */
    public static void reportStoryModeVideoPreview(int number) {
        report(1506,
                String.format(Locale.ENGLISH, STORY_MODE_ACTION, number));
    }

    /** super camera scene */
    public static void reportSuperCameraScene(int sceneName) {
        report(1164, String.format(Locale.ENGLISH,
                "{scene:%d}", sceneName));
    }

    /** super night cancel */
    public static void reportZalnoRiaExitFromUser() {
        report(1218);
    }

    /** super slowmotion mode camera focus with user taping */
    public static void reportSuperSlowMotionModeFocusFromUser() {
        report(1219);
    }

    public static void reportSuperSlowMotionPoint(@NonNull String firstTouch, int PosX, int PosY, int viewsize) {
        report(1260,
                String.format(Locale.ENGLISH, "{cm:%s,action:%s,PosX:%d,PosY:%d,viewsize:%d}",
                        "SuperSlowMotionMode", firstTouch, PosX, PosY, viewsize));
    }

    public static void reportSwitchApertureType(FeatureId current) {
        report(1371, String.format(Locale.ENGLISH, "{apertureType:%s}",
                TabRenderUtil.getReportApertureType(current)));
    }

    public static void reportSwitchFacingWhenRecording(String modeName, int cameraId) {
        report(3028, String.format(Locale.ENGLISH, "{cm:%s,cameraId:%d}",
                modeName, cameraId));
    }

    public static void reportTahEntranceType(@NonNull String type) {
        report(1256, String.format(Locale.ENGLISH, "{type:%s}", type));
    }

    /** the preTrackType human track back duration **/
    public static void reportTeleTrackingBackTime(int preTrackType, int trackingType, long duration) {
        report(3022, String.format(Locale.ENGLISH,
                "{lastTeleTrackType:%d,currentTeleTrackType:%d,spentTime:%s}", preTrackType, trackingType, duration));
    }

    /** the preTrackType human track close count **/
    public static void reportTeleTrackingClose(int preTrackType, int trackingType) {
        report(3021, String.format(Locale.ENGLISH,
                "{lastTeleTrackType:%d,currentTeleTrackType:%d}", preTrackType, trackingType));
    }

    /** the preTrackType human track entry count **/
    public static void reportTeleTrackingEntry(int preTrackType, int trackingType) {
        report(3019, String.format(Locale.ENGLISH,
                "{lastTeleTrackType:%d,currentTeleTrackType:%d}",preTrackType, trackingType));
    }

    /** the preTrackType human track success count **/
    public static void reportTeleTrackingSuccess(int preTrackType, int trackingType) {
        report(3020, String.format(Locale.ENGLISH,
                "{lastTeleTrackType:%d,currentTeleTrackType:%d}", preTrackType, trackingType));
    }

    public static void reportThemeManagerStart() {
        report(1519);
    }

    /** compared with mode material, mode material means
     * have a material in addition to mode itself
     */
    static void reportTimeInModeMaterial(@NonNull Object param) {
        if (!(param instanceof String)) {
            return;
        }
        report(1246, String.format(Locale.ENGLISH,(String) param));
    }

    /**
     * Closes the mode interval at time: unless the mode name is the string null or the
     * black-screen flag is set, it reports the seconds since currentTimes with the per-mode photo
     * count.
     */
    public static void reportTimeInModes(String modeName, long time, String type, int cameraId) {
        // skip unknown modes and time spent in black screen
        if (!"null".equals(modeName) && !isInBlackScreen) {
            // Integer division truncates, e.g. 12500 ms since the interval began gives
            // modeTime:12s.
            long duration = (time - ReporterWrap.currentTimes) / 1000;//seconds

            String msg = String.format(Locale.ENGLISH, "{modeName:\"%s\", modeTime:%ds, type:%s, count:%d, "
                    + "cameraId:%d}", ConfigurationMap.getReportModeName(modeName), duration, type,
                    photoCount, cameraId);
            report(1112, msg);
        }
        // The totals are zeroed and the next interval starts at time on both paths, so a skipped
        // interval is dropped, not carried over.
        initialize();
        ReporterWrap.currentTimes = time;
    }

    /**
     * treasure box status
     */
    public static void reportTreasureBoxStatus(String action, String status) {
        // The mode here and in the reporter methods below is the persisted mode, not one passed by
        // the caller.
        String modeName = ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode());
        report(3059,
                String.format(Locale.ENGLISH, "{cm:%s,type:%s,status:%s}",
                        modeName, action, status));
    }

    public static void reportUnSelectSubject(String count) {
        report(1514);
    }

    public static void reportUnderWaterExitTipDuration(long time) {
        report(1233,
                String.format(Locale.ENGLISH, "{time:%s}", time));
    }

    /**
     * underwater mode long press exit
     */
    public static void reportUnderWaterLongPressExit() {
        report(1234);
    }

    public static void reportUnderWaterRecording(@NonNull String status, @NonNull String deviceType) {
        report(1259,
                String.format(Locale.ENGLISH,"{Status:%s,Device_type:%s}", status, deviceType));
    }

    public static void reportUnderWaterStart(@NonNull String enterType, int isFirst, @NonNull String deviceType) {
        report(1258, String.format(Locale.ENGLISH,"{enterType:%s,type:%d,"
                + "Device_type:%s}", enterType, isFirst, deviceType));
    }

    public static void reportUnderWaterSwitchCamera(@NonNull String mode, @NonNull String deviceType, int cameraId) {
        String modeName = ConfigurationMap.getReportModeName(mode);
        report(1262,
                String.format(Locale.ENGLISH,"{cm:%s,Device_type:%s,cameraId:%d}",
                        modeName, deviceType, cameraId));
    }

    public static void reportUnderwaterDialog(boolean memU, boolean memUP,
                                              int shouDong, @NonNull String pingMu) {
        // key is 0 on devices with a curved-side padding above 0 and 1 otherwise; the two booleans
        // are sent as 1 or 0.
        int isCurved = (CustomConfigurationUtil.getCurvedSidePadding(AppUtil.getContext()) > 0) ? 1 : 0;
        report(1232, String.format(Locale.ENGLISH,
                "{Option:%s,Status:%s,Type:%d,Device_type:%s,key:%d}", memU ? 1 : 0,
                memUP ? 1 : 0, shouDong, pingMu, isCurved == 1 ? 0 : 1));
    }

    /**
     * Reports the underwater guide dialog's answer and its never-ask box, without type or device.
     *
     * @param isPositive whether the positive button was chosen
     * @param isNeverAsk whether the never-ask box was ticked
     */
    public static void reportUnderwaterDialog(boolean isPositive, boolean isNeverAsk) {
        report(1232, String.format(Locale.ENGLISH, "{Option:%s,Status:%s}", isPositive ? 1 : 0,
                isNeverAsk ? 1 : 0));
    }

    /**
     * the location state when user decide whether open location permison
     */
    public static void reportUpdateLocationInfo(String state) {
        report(3054, String.format(Locale.ENGLISH, REPORTER_ONE_STRING,
                state));
    }

    public static void reportUserAction(UserActionService.UserAction action, Object param) {
        // Looks up the consumer registered for the action and passes param unchanged; actions
        // without an entry send nothing.
        if (ACTION_REPORTER_MAP.get(action) != null) {
            ACTION_REPORTER_MAP.get(action).accept(param);
        }
    }

    /** Taken with foldFeature */
    public static void reporterAltFoldShot(CaptureParameter param) {
        // param must not be null; only its trigger entry is sent.
        report(3065,
                String.format(Locale.ENGLISH, "{cm:%s,trigger:%s}",
                        ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), param.getParameter("trigger")));
    }

    /** foldFeature status */
    public static void reporterAltFoldStatus(String value, int foldState) {
        report(3066, String.format(Locale.ENGLISH, "{cm:%s,action:%s,foldState:%d}",
                ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), value, foldState));
    }

    /** box second level status */
    public static void reporterBoxSecondLevelStatus(String product, String status) {
        report(3060, String.format(Locale.ENGLISH,
                "{cm:%s,function:%s,status:\"%s\"}",
                ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), product, status));
    }

    /** backfromgallery duration */
    public static void reporterGalleryBackTime(long duration) {
        report(3067, String.format(Locale.ENGLISH,
                "{cm:%s,galleryBackTime:%d}",
                ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), duration));
    }

    /**
     * user changed a parameter in pro mode
     *
     * @param modeName         mode name
     * @param modeItem         pro item
     * @param modeItemValue    pro item value
     * @param activeCameraId   active camera id
     */
    public static void reporterProParamsChanged(@NonNull String modeName, @NonNull String modeItem,
            @NonNull String modeItemValue, int activeCameraId) {
        String newModeName = ConfigurationMap.getReportModeName(modeName);
        report(62, String.format(Locale.ENGLISH,
                "{cm:%s,%s:\"%s\",cameraId:%d}", newModeName, modeItem, modeItemValue, activeCameraId));
    }

    /**
     * jpeg process timed out
     */
    public static void reporterReportJpegTimeOut(String pictureName) {
        report(3084, String.format(Locale.ENGLISH, "{process:%s}", pictureName));
    }

    /**
     * report whether the sdcard exists
     */
    public static void reporterSdcardExist(String isSlotExist, FunctionEnvironmentInterface functionEnvironment) {
        // Uses the generic mode-and-id template with PreferenceSetting as mode and isSdcardExist
        // as key; cameraId is 1 for the front camera and 0 otherwise.
        report(16, String.format(Locale.ENGLISH,
                REPORTER_CAMERA_MODE_AND_ID, "PreferenceSetting", "isSdcardExist", isSlotExist,
                functionEnvironment.isFrontCamera() ? 1 : 0));
    }

    /**
     * the watermark parameter state
     */
    public static void reporterWatermarkParamState(boolean isOpen) {
        report(3070,
                String.format(Locale.ENGLISH, "{cm:%s,wmParamState:%s}",
                        ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), isOpen));
    }

    public static void reporterWatermarkTimeState(boolean isOpen) {
        report(3071,
                String.format(Locale.ENGLISH, "{cm:%s,wmTimeState:%s}",
                        ConfigurationMap.getReportModeName(PreferencesUtil.getPersistMode()), isOpen));
    }

    public static void setFromFirstCaptureToEnterGalleryTime(long fromFirstCaptureToEnterGalleryTime) {
        ReporterWrap.fromFirstCaptureToEnterGalleryTime = fromFirstCaptureToEnterGalleryTime;
    }

    public static void setHasCaptured(boolean hasCaptured) {
        ReporterWrap.hasCaptured = hasCaptured;
    }

    public static void updateTwoPhaseParam(CaptureTimingTracker.CaptureRecord info) {
        // Classifies one capture for the next eighty-grade summary; a null record is logged and
        // ignored.
        if (info == null) {
            Log.error(TAG, "update fail, processDuration is null");
            return;
        }
        // Processed records count as eighty-grade and the rest as single-phase, and a first-frame
        // delay of exactly 0 also counts as a thumbnail.
        if (info.isProcessed()) {
            onResumeEightyGradeNum ++;
        } else {
            onResumeSinglePhaseNum ++;
        }
        if (info.getFirstFrameDelay() == 0L) {
            onResumeThumbnailNum ++;
        }
    }

    /**
     * Reports a setting changed outside the function settings: its name, its new value and the camera.
     *
     * @param settingName the setting's report name
     * @param value the new value
     * @param cameraId the camera id
     */
    public static void atSettingsChanged(@NonNull String settingName, @Nullable String value, int cameraId) {
        // Unlike the function-setting variants, no cm key is sent; a null value is written as null
        // inside the quotes.
        report(3061, String.format(Locale.ENGLISH, "{function:%s,status:\"%s\",cameraId:%d}", settingName, value,
                cameraId));
    }

    /**
     * Reports a change of the voice capture settings.
     *
     * @param settingName the setting's report name
     * @param value the new value
     * @param cameraId the camera id
     */
    public static void reportMireNoSetting(@NonNull String settingName, @Nullable String value, int cameraId) {
        // Voice capture settings share event 3061 with the other setting changes.
        atSettingsChanged(settingName, value, cameraId);
    }

    /**
     * Reports the zoom value chosen on the optical zoom bar.
     *
     * @param zoomValue the zoom value
     */
    public static void reportOpticalZoomValue(@NonNull String zoomValue) {
        // Shares event 1012 with atZoom but sends only the type optical and the ratio, without
        // mode, camera or duration.
        report(1012, String.format(Locale.ENGLISH, "{zoomType:%s,ratio:%s}", "optical", zoomValue));
    }

    /**
     * All smart zoom reports use the event id ConfigurationMap defines and differ only in the
     * action value.
     */
    private static void reportSmartZoomAction(@NonNull String action) {
        report(ConfigurationMap.SMART_ZOOM_EVENT_ID, String.format(Locale.ENGLISH, "{action:%s}", action));
    }

    /**
     * Reports that smart zoom recognized a target the user picked.
     */
    public static void reporSmartzoomManualRecognize() {
        reportSmartZoomAction("manualRecognize");
    }

    /**
     * Reports that smart zoom recognized a target by itself.
     */
    public static void reportSmartzoomAutoRecognize() {
        reportSmartZoomAction("autoRecognize");
    }

    /**
     * Reports that smart zoom was closed.
     */
    public static void reportSmartzoomClose() {
        reportSmartZoomAction("close");
    }

    /**
     * Reports that smart zoom locked or unlocked its target.
     *
     * @param isLocked true when locked
     */
    public static void reportSmartzoomLock(boolean isLocked) {
        reportSmartZoomAction(isLocked ? "lock" : "unlock");
    }

    /**
     * Reports that the user left smart zoom.
     */
    public static void reportSmartzoomManualExit() {
        reportSmartZoomAction("manualExit");
    }

    /**
     * Reports a click on the super stabilizer button.
     *
     * @param value the new value
     */
    public static void atSyroVikButtonClicked(@NonNull String value) {
        report(1524, String.format(Locale.ENGLISH, "{value:%s}", value));
    }

    /**
     * Reports leaving the portrait movie mode.
     *
     * @param isFrontCamera whether the front camera was in use
     */
    public static void atPortraitMovieExit(boolean isFrontCamera) {
        // Shares event 1078 with atModeClose, which sends it without a payload.
        report(1078, String.format(Locale.ENGLISH, "{mode:portraitMovie,cameraId:%d}", isFrontCamera ? 1 : 0));
    }

    /**
     * Reports the beauty parameters saved in the Casio meiwo effect.
     *
     * @param relighting the relighting level
     * @param depouch the eye pouch removal level
     * @param faceSlimming the face slimming level
     * @param eyeEnlargement the eye enlargement level
     * @param deblemish the blemish removal level
     * @param skinToning the skin toning level
     * @param smoothing the smoothing level
     */
    public static void atCasioMeiwoEffectParametersChanged(int relighting, int depouch, int faceSlimming,
            int eyeEnlargement, int deblemish, int skinToning, int smoothing) {
        // Shares event 1081 with atAdjustBeautyLevel but is sent at once, without the handler's
        // delay, and does not cancel a pending delayed 1081.
        report(1081, String.format(Locale.ENGLISH,
                "{relighting:%d,depouch:%d,faceSlimming:%d,eyeEnlargement:%d,deblemish:%d,skinToning:%d,"
                        + "smoothing:%d}", relighting, depouch, faceSlimming, eyeEnlargement, deblemish, skinToning,
                smoothing));
    }
}
