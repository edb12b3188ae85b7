/*
 * Provides background music for the freedom-creation video modes: it lists the cached gallery
 * tracks as selectable values, plays the chosen track through the shared MediaPlayHelper
 * singleton, and stops it when recording completes. A pause flag under "persist_on_awhile" links
 * the callbacks: every release path writes "true", and rePlayMusicIfNeed resumes only when it
 * reads "false". Choosing the more-music entry launches the music app and watches a
 * timestamp-keyed session URI, whose change saves the downloaded track. When the camera is later
 * started from the music app, attach plays the fresh or indexed download. attach registers every
 * callback and creates the observer, so it must run first.
 */
package com.huawei.camera2.function.velsalia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.velsalia.template.GalleryBgmLocalCache;
import com.huawei.camera2.function.velsalia.ui.MoreMusicButton;
import com.huawei.camera2.function.velsalia.util.GallerySolnoRexHelper;
import com.huawei.camera2.function.velsalia.util.MusicPackageInfo;
import com.huawei.camera2.function.velsalia.util.MusicSaveHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.util.IntegratedModeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Background music function of the freedom creation modes.
 */
public class VelsaLiaVideoMusicFunction extends FunctionBase {
    private static final String TAG = "VelsaLiaVideoMusicFunction";

    /**
     * Playback rates that setSpeedAndPlay picks from the stored recording speed, e.g. recording
     * speed "0.25" selects PLAY_SPEED_SUPER_FAST.
     */
    private static final float PLAY_SPEED_SUPER_SLOW = 0.25f;
    private static final float PLAY_SPEED_SUPER_FAST = 4f;
    private static final float PLAY_SPEED_SLOW = 0.5f;
    private static final float PLAY_SPEED_FAST = 2f;
    private static final float PLAY_SPEED_NORMAL = 1f;
    /**
     * Delay before the first playDownloadFromMusic run, posted by judgeAttachFromDownload.
     */
    private static final int DELAY_MILLIS = 500;
    // Within 2s after the download is completed, set the default music
    private static final long TIME_INTERVAL = 2 * 1000;
    /**
     * Gap between playDownloadFromMusic retries while the newest cache entry is not yet marked
     * downloaded.
     */
    private static final int DELAY_MILLIS_100 = 100;
    /**
     * Text meaning no pending local download index; get and judgeAttachFromDownload compare the
     * parsed value with -1, and get writes it back once it has used an index.
     */
    private static final String DEFAULT_VALUE = "-1";
    /**
     * Value of the trailing picker element; set treats it as a request to open the music app,
     * never as a track name, and never persists it.
     */
    private static final String MORE_MUSIC = "more_music";
    // retry times
    private static final int RETRY_TIMES = 3;

    /**
     * Posts the delayed playback attempts; detach clears all its callbacks and messages so no
     * pending retry runs afterwards.
     */
    private Handler handler = new Handler();
    /**
     * Created once in attach and reused; it is registered for one session URI per music-app launch
     * and unregistered after the first accepted change or in onDestroy.
     */
    private MusicObserver musicObserver;
    /**
     * Session URI already handled, so a repeated change notification for the same session does not
     * save the music twice.
     */
    private Uri currentUri = null;
    // record the session id of mediacenter
    private long lastSessionId;
    private ModeSwitchService modeSwitchService;

    /**
     * Last track name applied by set; used to spot a repeated user tap, which toggles playback,
     * and a redundant startup set, which is skipped.
     */
    private String currentValue;
    /**
     * Number of playDownloadFromMusic retries so far; reset in onPause.
     */
    private int retryTime = 0;
    private ActivityLifeCycleService activityLifeCycleService = null;
    /**
     * Adds the music playing state to the capture parameters.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Log.debug(TAG, "current music state is " + MediaPlayHelper.getInstance().isPlaying());
            // The state is sent as the text "true" or "false"; promise.done() then ends this
            // handler's step.
            captureParameter.addParameter("velsaLiaMusicState",
                    MediaPlayHelper.getInstance().isPlaying() + "");
            promise.done();
        }

        @Override
        public int getRank() {
            // Fixed rank that the capture flow uses to order its pre-capture handlers.
            return 126;
        }
    };

    /**
     * mode switch state
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentSubMode,
                                      @NonNull String targetMode, @Nullable String targetSubMode) {
            Log.debug(TAG, "onSwitchModeBegin: currentMode: " + currentMode + ", targetMode: " + targetMode);
            // Leaving for a mode outside the three freedom modes releases the player and marks
            // music paused. Entering one from outside calls rePlayMusicIfNeed, which plays only if
            // the flag reads "false". Moving between two freedom modes leaves playback unchanged.
            if (!isFreedomRelatedMode(targetMode)) {
                MediaPlayHelper.getInstance().release();
                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_music_pause_state", "true");
            } else if (!isFreedomRelatedMode(currentMode) && isFreedomRelatedMode(targetMode)) {
                rePlayMusicIfNeed();
            } else {
                Log.pass();
            }
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * enter and leave black screen state
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback
            = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Writes the paused flag before releasing; onExit then goes through rePlayMusicIfNeed,
            // which only plays when the flag reads "false".
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            MediaPlayHelper.getInstance().release();
        }

        @Override
        public void onExit() {
            rePlayMusicIfNeed();
        }
    };

    /**
     * Life Cycle.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener
            = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            Log.debug(TAG, "onResume: ");
            // onPause removes this callback, so each resume adds it back.
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
            // Replays only when the persisted mode, resolved for the current entry type, is one of
            // the three freedom modes.
            if (isFreedomRelatedMode(getPersistMode())) {
                rePlayMusicIfNeed();
            }
        }

        @Override
        public void onPause() {
            // stop playing music
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            MediaPlayHelper.getInstance().release();
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            }
            // Reset so the next playDownloadFromMusic run starts with its full set of retries.
            retryTime = 0;
        }

        @Override
        public void onDestroy() {
            Log.debug(TAG, "onDestroy: ");
            try {
                // The observer is also unregistered here, which covers a launch whose session
                // change never arrived.
                env.getContext().getContentResolver().unregisterContentObserver(musicObserver);
            } catch (SecurityException e) {
                Log.debug(TAG, "onDestroy: " + CameraUtil.getExceptionMessage(e));
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.debug(TAG, "onWindowFocusChanged, hasFocus = " + hasFocus);
        }
    };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Times only the getGalleryBgm load, for the debug log.
        long start = System.currentTimeMillis();
        // Clears the helper's stored data before the gallery list is loaded when no download data
        // string is stored.
        resetDatasWhenBeyondFifteenMin();
        GallerySolnoRexHelper.getInstance().getGalleryBgm(env.getContext());
        Log.debug(TAG, "attach: getGalleryBgm cost time: " + (System.currentTimeMillis() - start));
        // Must follow getGalleryBgm, because it reads the loaded list to pick the fresh or indexed
        // download.
        judgeAttachFromDownload();
        addCaptureProcess();
        // Created only once per instance, so repeated attaches keep the same observer that
        // onChange and onDestroy unregister.
        if (musicObserver == null) {
            musicObserver = new MusicObserver(new Handler());
        }

        activityLifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleListener);
        }

        Log.debug(TAG, "attach: ");
        modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }

        // detach undoes only the black-screen callback and the pre-capture handler; the
        // life-cycle, mode-switch and capture-process callbacks stay registered after detach.
        env.getPlatformService().getService(BlackScreenService.class).addCallback(blackScreenStateCallback);
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    @Override
    public void detach(boolean isSwitchingCamera) {
        super.detach(isSwitchingCamera);
        Log.debug(TAG, "detach: ");
        // Drops pending playDownloadFromMusic runs so none fires after detach.
        handler.removeCallbacksAndMessages(null);
        env.getPlatformService().getService(BlackScreenService.class).removeCallback(blackScreenStateCallback);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FREEDOM_CREATION_VIDEO_MUSIC;
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        Log.debug(TAG, "get: ");
        // With no cached list it falls back to the stored track or empty text. When started from
        // the music app it first prefers a pending local download index, used once because it is
        // reset to -1. Next it prefers the newest entry if that entry was inserted under 2 s ago.
        // Otherwise it returns the stored track, defaulting to the first entry.
        List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (lists == null || lists.size() < 1) {
            Log.error(TAG, "get: list is null!" + lists);
            return read("persist_on_awhile", "freedom_creation_music", "");
        }

        Context context = env.getContext();
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            int index = SecurityUtil.parseInt(PreferencesUtil.readString("persist_on_awhile",
                    "freedom_creation_local_download_index", DEFAULT_VALUE));
            // E.g. a stored index "2" with four entries returns the third entry's name and resets
            // the index, so the next call falls through to the later checks.
            if (index != -1) {
                List<GalleryBgmLocalCache> lists1 = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
                if (lists1 != null && lists1.size() > index) {
                    Log.debug(TAG, "use local music" + index);
                    PreferencesUtil.writeString("persist_on_awhile",
                            "freedom_creation_local_download_index", DEFAULT_VALUE);
                    return lists.get(index).getMusicNameWithoutSuffix();
                }
            }
        }
        // isDownloadJustNow(false) keeps the insert time, so getUiElements can still see the same
        // fresh download and clear it with isDownloadJustNow(true).
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context) && isDownloadJustNow(false)) {
            Log.debug(TAG, "get: isStartFromMusic" + lists.get(lists.size() - 1).getMusicNameWithoutSuffix());
            return lists.get(lists.size() - 1).getMusicNameWithoutSuffix();
        } else {
            return read("persist_on_awhile", "freedom_creation_music",
                    lists.get(0).getMusicNameWithoutSuffix());
        }
    }

    @Override
    public boolean set(@NonNull String value, boolean setToPersist,
                       boolean isUserReset, boolean isStartup) {
        // Returns true for every non-null value; the result means the value was accepted, not that
        // playback started.
        Log.debug(TAG, "set: " + value + ", currentValue = " + currentValue +
                ", isPersist = " + setToPersist + ", isFromUser = " + isUserReset + ", isFromAttach = " + isStartup);
        if (value == null) {
            Log.error(TAG, "set: value is null!");
            return false;
        }
        // Only a user tap on the more-music entry leaves the camera. In the security camera it
        // unlocks the keyguard if needed and finishes the activity instead of launching the music
        // app.
        if (isUserReset && MORE_MUSIC.equals(value)) {
            if (AppUtil.isInSecurityCamera()) {
                Context context = env.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    AppUtil.openSecurityKeyGuardIfNeed(activity);
                    SecurityUtil.safeFinishActivity(activity);
                }
                return true;
            }
            ReporterWrap.reportVelsaLiaMusicChoice(
                    getCm(), true, value, CameraUtil.getCameraId(env.getCharacteristics()));
            startAiMusicActivity();
        }
        // The checks below run in order. A repeated user tap toggles play and pause. A repeated
        // startup set does nothing. A startup set while the pause flag is "true" only records the
        // value, without playing or persisting it.
        if (!MORE_MUSIC.equals(value)) {
            if (value.equals(currentValue) && isUserReset) {
                handleClickTheSameMusic();
                resetMediaRecorder();
                return true;
            }
            if (value.equals(currentValue) && isStartup) {
                return true;
            }
            // Assigned before the pause check, so after a paused startup a user tap on this track
            // counts as a repeat and starts playback through handleClickTheSameMusic.
            currentValue = value;
            if ("true".equals(read("persist_on_awhile", "freedom_creation_music_pause_state", "true"))
                    && isStartup) {
                return true;
            }
            // Playback starts before the choice is persisted. Only user choices write "false" to
            // the pause flag, so a set from any other source plays without marking music active
            // for rePlayMusicIfNeed.
            initMediaPlayerHelper(value);
            persist("persist_on_awhile", "freedom_creation_music", value);
            if (isUserReset) {
                ReporterWrap.reportVelsaLiaMusicChoice(getCm(), true, currentValue,
                        CameraUtil.getCameraId(env.getCharacteristics()));
                persist("persist_on_awhile", "freedom_creation_music_pause_state", "false");
            }
            // Rebuilds the recorder after the track changes; resetMediaRecorder acts only for a
            // VideoFlow in the plain freedom mode.
            resetMediaRecorder();
        }

        return true;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        Log.debug(TAG, "getUiElements: ");
        // Builds the picker: three tracks with icons loaded from their picture paths, an optional
        // fourth downloaded track, then the more-music button. Returns null when no track is
        // cached.
        List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (lists == null || lists.size() == 0) {
            Log.error(TAG, "getUiElements: list is null!" + lists);
            return null;
        }
        FixedUiElements uiElements = new FixedUiElements();
        Template template = new Template();
        uiElements.setIconId(R.drawable.ic_camera_short_video_music);
        for (int i = 0; i < 3; i++) {
            GalleryBgmLocalCache cache = lists.get(i);
            UiElement element = new UiElement();
            element.setValue(cache.getMusicNameWithoutSuffix());
            element.setTitleString(cache.getMusicNameWithoutSuffix());
            element.setIconDrawable(Drawable.createFromPath(cache.getPicturePath()));
            element.setExtraObject(template);
            uiElements.add(element);
        }

        // Only a list of exactly four entries gets the download slot; its icon path joins the
        // picture directory and the picture name, unlike the first three, which use the picture
        // path directly.
        if (lists.size() == 4) {
            GalleryBgmLocalCache cache = lists.get(3);
            UiElement element = new UiElement();
            element.setValue(cache.getMusicNameWithoutSuffix());
            element.setTitleString(cache.getMusicNameWithoutSuffix());
            Context context1 = env.getContext();
            // isDownloadJustNow(true) sets the insert time to 0, so the picture is saved once per
            // fresh download and later checks see the entry as old.
            if (context1 instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context) &&
                    isDownloadJustNow(true)) {
                MusicSaveHelper.getInstance().savePicture(context1, cache);
                Log.debug(TAG, "getUiElements: isStartFromMusic");
            }
            element.setIconDrawable(Drawable.createFromPath(cache.getPicturePath() +
                    File.separator + cache.getPicName()));
            // Drawable.createFromPath returns null for a missing or undecodable file, and the
            // placeholder is used instead.
            if (element.getIconDrawable() == null) {
                Log.debug(TAG, "getUiElements: Download img is null, use placeholder");
                element.setIconDrawable(context.getDrawable(R.drawable.ic_freedom_music_placeholder));
            }
            element.setExtraObject(template);
            uiElements.add(element);
        }

        MoreMusicButton moreMusic = new MoreMusicButton();
        // The more-music element has a MoreMusicButton extra and a description but no title.
        UiElement element = new UiElement().setIconId(R.drawable.ic_more).setValue(MORE_MUSIC)
                .setDescriptionString(context.getString(R.string.more_mode_download)).setExtraObject(moreMusic);
        uiElements.add(element);
        return uiElements;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        Log.debug(TAG, "getSupportedValueSet: ");
        ArrayList<String> values = new ArrayList<>(10);
        List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (lists == null || lists.size() == 0) {
            Log.error(TAG, "getSupportedValueSet: list is null!" + lists);
            return new ValueSet().setValues(values);
        }
        // Values follow list order, with MORE_MUSIC last; e.g. four cached tracks give five
        // values, while an empty list gives an empty set without MORE_MUSIC.
        for (int i = 0; i < lists.size(); i++) {
            values.add(lists.get(i).getMusicNameWithoutSuffix());
        }
        values.add(MORE_MUSIC);
        return new ValueSet().setValues(values);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Unavailable wherever vlog mode is supported; otherwise available only when the plain
        // freedom mode is an integrated mode.
        if (CustUtil.isVlogModeSupported()) {
            return false;
        }
        boolean isIntegratedMode = IntegratedModeUtil.isIntegratedMode(
                "com.huawei.camera2.mode.velsalia.VelsaLiaMode");
        return isIntegratedMode;
    }

    private void handleClickTheSameMusic() {
        // A playing track is paused in place, marked paused, and the bypassed keys are restored.
        // Otherwise the stored track, defaulting to the first entry, is initialised and started,
        // and the flag is set to "false".
        if (MediaPlayHelper.getInstance().isPlaying()) {
            MediaPlayHelper.getInstance().pause();

            persist("persist_on_awhile", "freedom_creation_music_pause_state", "true");
            // restore key event
            env.getUiService().setBypassedKeys(null);
            ReporterWrap.reportVelsaLiaMusicChoice(
                    getCm(), false, currentValue, CameraUtil.getCameraId(env.getCharacteristics()));
        } else {
            List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
            if (lists != null && lists.size() != 0) {
                Log.error(TAG, "get: list is null!" + lists);
                String musicName = read("persist_on_awhile", "freedom_creation_music",
                        lists.get(0).getMusicNameWithoutSuffix());
                MediaPlayHelper.getInstance().init(GallerySolnoRexHelper.getInstance().getMusicPathByMusicName(musicName),
                        env, GallerySolnoRexHelper.getInstance().getMusicDurationByMusicName(musicName));
                MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
            }
            MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);

            persist("persist_on_awhile", "freedom_creation_music_pause_state", "false");
            ReporterWrap.reportVelsaLiaMusicChoice(
                    getCm(), true, currentValue, CameraUtil.getCameraId(env.getCharacteristics()));
        }
    }

    private String getAction() {
        // Maps the persisted mode to the shortcut action sent to the music app; any mode other
        // than the first two, time-lapse included, gets the third action.
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(getPersistMode())) {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION";
        } else if ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(getPersistMode())) {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION_SLOW";
        } else {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION_FAST";
        }
    }

    private String getCm() {
        // Short mode name used in reports; it reads PreferencesUtil.getPersistMode directly, not
        // the entry-type-aware getPersistMode, and returns empty text for other modes.
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(
                PreferencesUtil.getPersistMode())) {
            return "VelsaLiaMode";
        } else if ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(
                PreferencesUtil.getPersistMode())) {
            return "VelsaLiaSlowMotion";
        } else if ("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(
                PreferencesUtil.getPersistMode())) {
            return "VelsaLiaTimeLapse";
        } else {
            return "";
        }
    }

    /**
     * Watches for the music app to signal the session URI. It ignores any other URI and a repeat
     * of the session already handled. It then stops observing and, if a freedom mode is still
     * persisted, saves that session's music.
     */
    private class MusicObserver extends ContentObserver {
        MusicObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            Log.debug(TAG, "onChange: uri " + uri);
            // Only the exact URI for the current lastSessionId counts; e.g. after a new launch, a
            // change for the previous session id is ignored.
            if (!Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator
                    + lastSessionId).equals(uri)) {
                Log.debug(TAG, "onChange: ignore this case" + uri);
                return;
            }
            if (Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator
                    + lastSessionId).equals(currentUri)) {
                Log.error(TAG, "onChange: Ignore duplicate case");
                return;
            }
            // Recorded before the mode check, so a session skipped for being outside a freedom
            // mode is not saved by a later notification either.
            currentUri = Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator
                    + lastSessionId);
            // Unregistering here means each launch acts on at most one accepted change.
            env.getContext().getContentResolver().unregisterContentObserver(musicObserver);
            String persistMode = getPersistMode();
            Log.debug(TAG, "onChange: persistMode " + persistMode);
            if (!isFreedomRelatedMode(persistMode)) {
                Log.debug(TAG, "onChange: " + persistMode);
                return;
            }
            MusicSaveHelper.getInstance().saveMusic(lastSessionId, env.getContext());
        }
    }

    private void startAiMusicActivity() {
        // Registers the observer before starting the activity, so a change signalled right after
        // launch is not missed. A SecurityException from registration is logged and the launch
        // still goes ahead.
        lastSessionId = System.currentTimeMillis();
        try {
            env.getContext().getContentResolver()
                    .registerContentObserver(
                            Uri.parse("content://com.android.mediacenter.PhotoProvider/" + lastSessionId),
                            true, musicObserver);
        } catch (SecurityException e) {
            Log.error(TAG, "attach: SecurityException " + CameraUtil.getExceptionMessage(e));
        }
        // Stores the current zoom as text under "freedom_creation_zoom" before leaving the camera.
        rememberZoomWhenJumpToMusic();
        Intent intent = new Intent("com.android.mediacenter.BACKGROUND_MUSIC");
        intent.setPackage(MusicPackageInfo.getInstance().getPackageName());
        intent.putExtra("fromWhere", "camera");
        intent.putExtra("shortcutAction", getAction());
        Log.debug(TAG, "startAiMusicActivity: " + getAction());
        intent.putExtra("music_session_id", lastSessionId);
        try {
            // The intent is started only from an Activity context; with any other context nothing
            // launches, but the observer stays registered.
            if (env.getContext() instanceof Activity) {
                env.getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "startAiMusicActivity exception happens:"
                    + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "startAiMusicActivity: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Two independent checks run when the camera was started from the music app. A download under
     * 2 s old schedules playDownloadFromMusic after 500 ms. A stored local index plays that entry
     * at once. Each check writes "false" to the pause flag.
     */
    private void judgeAttachFromDownload() {
        Context context = env.getContext();
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)
                && isDownloadJustNow(false)) {
            Log.debug(TAG, "onResume: isStartFromMusic ");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playDownloadFromMusic();
                }
            }, DELAY_MILLIS);
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "false");
        }
        // The index is not reset here; get resets it after use, so both read the same entry.
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            int index = SecurityUtil.parseInt(PreferencesUtil.readString("persist_on_awhile",
                    "freedom_creation_local_download_index", DEFAULT_VALUE));
            Log.debug(TAG, "onResume: ");
            if (index == -1) {
                return;
            }
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "false");
            List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
            if (lists == null || lists.size() <= index) {
                Log.error(TAG, "run: lists size below than index " + index);
                return;
            }
            GalleryBgmLocalCache cache = lists.get(index);
            MediaPlayHelper.getInstance().init(cache.getMusicPath(), env, cache.getMusicDuration());
            MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
        }
    }

    /**
     * Plays the newest entry once its download is marked done; otherwise it retries every 100 ms
     * until retryTime exceeds RETRY_TIMES.
     */
    private void playDownloadFromMusic() {
        Log.debug(TAG, "playDownloadFromMusic: ");
        List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (lists != null && lists.size() >= 1) {
            GalleryBgmLocalCache cache = lists.get(lists.size() - 1);
            if (cache.isDownLoadOk()) {
                MediaPlayHelper.getInstance().init(cache.getMusicPath(), env, cache.getMusicDuration());
                MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
                return;
            }
            // Starting from 0, increments to 1, 2 and 3 post a retry and 4 stops, so at most four
            // checks run, about 500, 600, 700 and 800 ms after attach.
            if (++retryTime > RETRY_TIMES) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playDownloadFromMusic();
                }
            }, DELAY_MILLIS_100);
            return;
        }
        Log.error(TAG, "run: list is null!");
    }

    /**
     * The newest entry counts as fresh when its insert time is under 2000 ms old; e.g. inserted at
     * 10000 and checked at 11500 gives 1500, which is true. Passing true sets the insert time to
     * 0, so later checks report false.
     */
    private boolean isDownloadJustNow(boolean isClearInsertTime) {
        Log.debug(TAG, "isDownloadJustNow: " + isClearInsertTime);
        List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (lists != null && lists.size() >= 1) {
            GalleryBgmLocalCache cache = lists.get(lists.size() - 1);
            if (cache == null) {
                Log.error(TAG, "isDownloadJustNow: cache is null!");
                return false;
            }
            Log.debug(TAG, "isDownloadJustNow: " + cache.getMusicNameWithoutSuffix() + ", cache" + cache);
            long time = System.currentTimeMillis() - cache.getInsertTime();
            if (time < TIME_INTERVAL) {
                if (isClearInsertTime) {
                    cache.setInsertTime(0L);
                }
                Log.debug(TAG, "isDownloadJustNow: OK");
                return true;
            } else {
                Log.debug(TAG, "isDownloadJustNow, elapse time:" +
                        (System.currentTimeMillis() - cache.getInsertTime()));
                return false;
            }
        } else {
            Log.error(TAG, "run: list is null!");
            return false;
        }
    }

    /**
     * The pause flag defaults to "true" when absent, so nothing replays until a user choice or a
     * music-app start writes "false".
     */
    private void rePlayMusicIfNeed() {
        Log.debug(TAG, "rePlayMusicIfNeed: ");
        if ("false".equals(read("persist_on_awhile", "freedom_creation_music_pause_state", "true"))) {
            List<GalleryBgmLocalCache> lists = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
            if (lists == null || lists.size() == 0) {
                return;
            }
            String musicName = read("persist_on_awhile",
                    "freedom_creation_music", lists.get(0).getMusicNameWithoutSuffix());
            Log.debug(TAG, "rePlayMusicIfNeed: " + musicName);
            String mMusicPath = GallerySolnoRexHelper.getInstance().getMusicPathByMusicName(musicName);
            MediaPlayHelper.getInstance().init(mMusicPath, env,
                    GallerySolnoRexHelper.getInstance().getMusicDurationByMusicName(musicName));
            MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
        }
    }

    private void rememberZoomWhenJumpToMusic() {
        OpticalZoomSwitchService opticalZoomSwitchService = env.getPlatformService()
                .getService(OpticalZoomSwitchService.class);
        if (opticalZoomSwitchService == null) {
            Log.error(TAG, "rememberZoomWhenJumpToMusic: opticalZoomSwitchService is null!");
            return;
        }
        PreferencesUtil.writeString("persist_on_awhile",
                "freedom_creation_zoom", String.valueOf(opticalZoomSwitchService.getCurrentZoom()));
    }

    /**
     * Always rewinds to the start, but changes the rate only while music is already playing; e.g.
     * stored speed "0.5" plays at 2x. An unlisted speed, including the empty default, only
     * rewinds.
     */
    private void setSpeedAndPlay() {
        String speed = read("persist_on_awhile", "freedom_creation_speed", "");
        MediaPlayHelper.getInstance().seekToBegin();

        // the music plays at the inverse of the recording speed
        switch (speed) {
            case "1.0":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
                }
                break;
            case "0.5":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(PLAY_SPEED_FAST);
                }
                break;
            case "2":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(PLAY_SPEED_SLOW);
                }
                break;
            case "4":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(PLAY_SPEED_SUPER_SLOW);
                }
                break;
            case "0.25":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(PLAY_SPEED_SUPER_FAST);
                }
                break;
            default:
                Log.debug(TAG, "setSpeedAndPlay: " + speed);
                break;
        }
    }

    private void initMediaPlayerHelper(@NonNull String value) {
        // Resets the singleton, loads the track with its duration, and starts it at normal speed;
        // setSpeedAndPlay adjusts the rate later when capture starts.
        MediaPlayHelper.getInstance().reset();
        MediaPlayHelper.getInstance().init(GallerySolnoRexHelper.getInstance().getMusicPathByMusicName(value),
                env, GallerySolnoRexHelper.getInstance().getMusicDurationByMusicName(value));
        MediaPlayHelper.getInstance().play(PLAY_SPEED_NORMAL);
    }

    private void addCaptureProcess() {
        // Added in attach and not removed in detach. When capture starts, the music rate is set
        // and the volume keys are bypassed while music plays. Completion stops the music, and
        // failure or finish hands the keys back.
        env.getMode().getCaptureFlow().addCaptureProcessCallback(new Mode.CaptureFlow.CaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {
                Log.debug(TAG, "onCaptureProcessPrepare: ");
            }

            @Override
            public void onCaptureProcessConfirmed() {
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEvent) {
                Log.debug(TAG, "onCaptureProcessStarted: ");
                setSpeedAndPlay();
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    // Volume keys are bypassed only while music is playing, so during recording
                    // they do not reach the platform's key handling.
                    env.getUiService().setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
                            KeyEvent.KEYCODE_VOLUME_UP));
                }
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
                stopMusicWhenStopRecording();
            }

            @Override
            public void onCapturePostProcessCompleted() {
            }

            @Override
            public void onCaptureProcessPrepareFailed() {
                Log.debug(TAG, "onCaptureProcessPrepareFailed: ");
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                env.getUiService().setBypassedKeys(null);
                Log.debug(TAG, "onCaptureProcessFailed: ");
            }

            @Override
            public void onCaptureProcessCanceled() {
                Log.debug(TAG, "onCaptureProcessCanceled: ");
            }

            @Override
            public void onCapturePostProcessCanceled() {
            }

            @Override
            public void onCaptureProcessFinished() {
                env.getUiService().setBypassedKeys(null);
                Log.debug(TAG, "onCaptureProcessFinished: ");
            }
        });
    }

    /**
     * Writes the paused flag before releasing, like the other stop paths, so rePlayMusicIfNeed
     * will not restart music on a later resume, screen exit or mode switch.
     */
    private void stopMusicWhenStopRecording() {
        Log.debug(TAG, "onCaptureProcessCompleted: ");
        PreferencesUtil.writeString("persist_on_awhile",
                "freedom_creation_music_pause_state", "true");
        MediaPlayHelper.getInstance().release();
        // restore key event
        env.getUiService().setBypassedKeys(null);
    }

    private void resetMediaRecorder() {
        Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
        // Only a VideoFlow in the plain freedom mode is reset and prepared again; the slow-motion
        // and time-lapse modes keep their recorder.
        if (!(captureFlow instanceof VideoFlow)) {
            return;
        }
        VideoFlow videoFlow = (VideoFlow) captureFlow;
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(getPersistMode())) {
            Log.debug(TAG, "resetMediaRecorder: ");
            videoFlow.resetMediaRecorder();
            videoFlow.prepareMediaRecorderForRecover();
        }
    }

    /**
     * Clears the helper's data only when no download data string is stored; a stored string of any
     * content leaves the data untouched.
     */
    private void resetDatasWhenBeyondFifteenMin() {
        String musicDatas = PreferencesUtil.readString("persist_on_awhile",
                "freedom_download_music_datas", "");
        if ("".equals(musicDatas)) {
            GallerySolnoRexHelper.getInstance().clearDatas();
        }
    }

    /**
     * Matches the persisted mode against the three freedom mode class names; null yields false.
     */
    private boolean isFreedomRelatedMode(String targetMode) {
        return "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(targetMode)
                || "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(targetMode)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(targetMode);
    }

    /**
     * Reads the persisted mode for the activity's entry type, or for type 0 when the context is
     * not an Activity.
     */
    private String getPersistMode() {
        Context context = env.getContext();
        return PreferencesUtil.readPersistMode(context instanceof Activity
                ? ActivityUtil.getCameraEntryType((Activity) context) : 0, null);
    }
}
