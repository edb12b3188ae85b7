/*
 * Ties background music to video recording in vlog-type modes: it launches an external music
 * picker, waits for the picked track, plays it in preview and replays it at a rate tied to the
 * recording speed. set() starts the picker with a fresh session id and registers a content
 * observer on that session's URI. The observer's onChange saves the music and calls
 * playDownloadFromMusic. Mode-switch, black-screen, lifecycle and capture callbacks pause, release
 * or replay the shared MediaPlayHelper singleton. They coordinate through the
 * "freedom_creation_music_pause_state" preference. attach() registers the callbacks and detach()
 * removes most of them.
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
import com.huawei.camera2.api.platform.TipsPlatformService;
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
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.function.velsalia.template.GalleryBgmLocalCache;
import com.huawei.camera2.function.velsalia.util.GallerySolnoRexHelper;
import com.huawei.camera2.function.velsalia.util.MusicPackageInfo;
import com.huawei.camera2.function.velsalia.util.MusicSaveHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One feature value, "on", is exposed. Playback goes through the process-wide MediaPlayHelper
 * singleton, so every callback here acts on the same player.
 */
public class VlogMusicFunction extends FunctionBase {
    private static final String TAG = "VlogMusicFunction";
    private static final String VALUE = "on";
    /**
     * Static, so every instance shares the most recent picker session. It is set from
     * System.currentTimeMillis() in startAiMusicActivity and forms the last path segment of the
     * observed provider URI.
     */
    private static long lastSessionId;
    /**
     * Delay in milliseconds between initialising the player and showing the toast and starting
     * playback in playDownloadFromMusic.
     */
    private static final int PLAY_WAIT_TIME = 500;
    private MusicProviderObserver musicObserver;
    /**
     * Last session URI already handled by onChange; a second notification for the same URI is
     * dropped as a duplicate.
     */
    private Uri currentUri = null;
    private Drawable drawableMusic;
    private Drawable drawableClose;
    private ActivityLifeCycleService activityLifeCycleService = null;
    private ModeSwitchService modeSwitchService;

    /**
     * Built lazily in set() with a Handler on the calling thread's looper, so onChange runs on
     * that thread.
     */
    private class MusicProviderObserver extends ContentObserver {
        MusicProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            // Any change under the observed URI first hides the toast, releases the player and
            // clears cached music. This happens before the URI is checked, so even ignored
            // notifications drop the current track.
            super.onChange(selfChange, uri);
            Log.debug(TAG, "onChange: uri " + uri);
            hideAndDeleteMusic();

            // Only the exact URI of the latest session counts; File.separator is "/" on Android,
            // matching the URI registered in startAiMusicActivity.
            if (!Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator + lastSessionId)
                    .equals(uri)) {
                Log.debug(TAG, "onChange: ignore this case" + uri);
                return;
            }
            if (Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator + lastSessionId)
                    .equals(currentUri)) {
                Log.error(TAG, "onChange: Ignore duplicate case");
                return;
            }
            // Record the session before unregistering, so any notification already queued is
            // caught by the duplicate check above.
            currentUri = Uri.parse(
                    "content://com.android.mediacenter.PhotoProvider" + File.separator + lastSessionId);
            env.getContext().getContentResolver().unregisterContentObserver(musicObserver);
            Log.debug(TAG, "onChange: persistMode " + getPersistMode());
            // The music is saved for this session before playDownloadFromMusic reads the bgm list
            // and plays its last entry.
            MusicSaveHelper.getInstance().saveMusic(lastSessionId, env.getContext());
            playDownloadFromMusic();
        }
    }

    private final ModeSwitchService.ModeSwitchCallback modeSwitchCallback =
        new ModeSwitchService.ModeSwitchCallback() {
            @Override
            public void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentSubMode,
                                          @NonNull String targetMode, @Nullable String targetSubMode) {
                Log.debug(TAG, "onSwitchModeBegin: currentMode: " + currentMode + ", targetMode: " + targetMode);

                // While switching between front and back camera during recording, playback is left
                // untouched.
                if (AppUtil.isRecordSwitchFaceState()) {
                    return;
                }

                // Leaving for a non-vlog mode releases the player and marks music as paused.
                // Entering a vlog mode from a non-vlog one replays only if rePlayMusicIfNeed finds
                // the pause state "false". A switch between two vlog modes does nothing.
                if (!ModeUtil.isModeInVlog(targetMode, null)) {
                    MediaPlayHelper.getInstance().release();
                    PreferencesUtil.writeString("persist_on_awhile",
                            "freedom_creation_music_pause_state", "true");
                    hideMusicToast();
                } else {
                    if (!ModeUtil.isModeInVlog(currentMode, null) && ModeUtil.isModeInVlog(targetMode, null)) {
                        rePlayMusicIfNeed();
                    } else {
                        Log.pass();
                    }
                }
            }

            @Override
            public void onSwitchModeEnd() {
            }
        };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        // Note: Make sure first excute the resetDatasWhenBeyondFifteenMin, and then play download music.

        resetDatasWhenBeyondFifteenMin();
        drawableMusic = env.getContext().getDrawable(R.drawable.ic_camera_operate_short_video_music_small);
        drawableClose = env.getContext().getDrawable(R.drawable.ic_system_mode_close);

        // play music unless entering from face switching
        if (!AppUtil.isRecordSwitchFaceState()) {
            playDownloadFromMusic();
        }
        addCaptureProcess();
        // Each service lookup is null-checked except BlackScreenService; the pre-capture handler
        // and capture-process callback feed the recording state into music playback.
        ActivityLifeCycleService activityLifeCycleService = env.getPlatformService()
                .getService(ActivityLifeCycleService.class);
        {
            this.activityLifeCycleService = activityLifeCycleService;
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
            ModeSwitchService modeSwitchService = env.getPlatformService()
                    .getService(ModeSwitchService.class);
            {
                this.modeSwitchService = modeSwitchService;
                if (modeSwitchService != null) {
                    modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
                }
                env.getPlatformService()
                        .getService(BlackScreenService.class).addCallback(blackScreenStateCallback);
                env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
            }
        }
    }

    @Override
    public void detach(boolean isTerminating) {
        super.detach(isTerminating);
        Log.debug(TAG, "detach: ");

        // During a camera-face switch the player, callbacks and handlers all stay in place, so
        // music survives the mode being re-attached.
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }

        hideMusicToast();
        // Stop then release drops the singleton's player; the lifecycle callback added in attach
        // is not removed here.
        MediaPlayHelper.getInstance().stop();
        MediaPlayHelper.getInstance().release();
        env.getPlatformService().getService(BlackScreenService.class).removeCallback(blackScreenStateCallback);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VLOG_MUSIC;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE)
                .setIconId(R.drawable.ic_camera_operate_short_video_music)
                .setDescId(R.string.accessibility_vlog_select_music)
                .setViewId(R.id.feature_vlog_music_entry);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // Returns false for a null mode or the "DynamicStoryModeGroup" dynamic group; otherwise
        // availability follows CustUtil.isVlogModeSupported().
        boolean isSupported = CustUtil.isVlogModeSupported();
        Mode mode = functionEnvironment.getMode();
        if (mode == null) {
            Log.error(TAG, "isAvailable: Mode is null!");
            return false;
        }
        DynamicModeGroup dynamicModeGroup = mode.getDynamicModeGroup();
        if (dynamicModeGroup != null && dynamicModeGroup.getName().equals("DynamicStoryModeGroup")) {
            return false;
        }
        return isSupported;
    }

    @Override
    public boolean set(@NonNull String template, boolean automatic, boolean immediately, boolean sync) {
        Log.debug(TAG, "set: ");
        // Only an immediate set (a user tap on the entry) opens the picker; the observer is
        // created once and reused for later sessions.
        if (immediately) {
            if (musicObserver == null) {
                musicObserver = new MusicProviderObserver(new Handler());
            }
            startAiMusicActivity();
        }
        return super.set(template, automatic, immediately, sync);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        return VALUE;
    }

    /**
     * Stored recording speeds read from "freedom_creation_speed"; setSpeedAndPlay maps each to a
     * playback rate.
     */
    private static final String VALUE1 = "0.25";
    private static final String VALUE2 = "0.5";
    private static final String VALUE3 = "1.0";
    private static final String VALUE4 = "2";
    private static final String VALUE5 = "4";

    private void playDownloadFromMusic() {
        Log.debug(TAG, "playDownloadFromMusic: ");
        // The last list entry is taken as the newest download; nothing plays for a null or empty
        // list or an entry whose download is not complete.
        final List<GalleryBgmLocalCache> list = GallerySolnoRexHelper.getInstance()
                .getGalleryBgmLocalList();
        if (list == null || list.size() < 1) {
            Log.error(TAG, "run: list is null!");
            return;
        }
        Handler handler = new Handler();
        int size = list.size();
        GalleryBgmLocalCache galleryBgmLocalCache = list.get(size - 1);
        if (galleryBgmLocalCache.isDownLoadOk()) {
            MediaPlayHelper.getInstance().init(galleryBgmLocalCache.getMusicPath(), env,
                    galleryBgmLocalCache.getMusicDuration());
            // After PLAY_WAIT_TIME ms the toast is shown. Playback at normal rate starts only if
            // MusicSaveHelper reports a non-empty song name.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMusicToast();
                    String name = getRealMusicName();
                    if (name == null || name.isEmpty()) {
                        return;
                    }
                    MediaPlayHelper.getInstance().play(1.0f);
                }
            }, PLAY_WAIT_TIME);
        }
    }

    private void rePlayMusicIfNeed() {
        Log.debug(TAG, "rePlayMusicIfNeed: ");
        // Replays only when the stored pause state is exactly "false"; a missing key reads as
        // "true" and skips replay.
        String musicPauseState = read("persist_on_awhile",
                "freedom_creation_music_pause_state", "true");
        if (!"false".equals(musicPauseState)) {
            return;
        }
        List<GalleryBgmLocalCache> list = GallerySolnoRexHelper.getInstance()
                .getGalleryBgmLocalList();
        if (list == null || list.size() == 0) {
            return;
        }
        // The track comes from the name saved under "freedom_creation_music", falling back to the
        // first cached entry, and its path and duration are looked up by that name.
        String defaultMusicName = list.get(0).getMusicNameWithoutSuffix();
        String currentMusicName = read("persist_on_awhile",
                "freedom_creation_music", defaultMusicName);
        Log.debug(TAG, "rePlayMusicIfNeed: " + currentMusicName);
        MediaPlayHelper.getInstance().init(
                GallerySolnoRexHelper.getInstance().getMusicPathByMusicName(currentMusicName), env,
                GallerySolnoRexHelper.getInstance().getMusicDurationByMusicName(currentMusicName));
        MediaPlayHelper.getInstance().play(1.0f);
    }

    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                    Log.debug(
                            TAG, "current music state is " + MediaPlayHelper.getInstance().isPlaying());
                    // The playing state is passed to capture as the string "true" or "false" under
                    // "velsaLiaMusicState".
                    captureParameter.addParameter("velsaLiaMusicState",
                            MediaPlayHelper.getInstance().isPlaying() + "");
                    // The promise is resolved at once, so this handler never holds the capture
                    // back.
                    promise.done();
                }

                @Override
                public int getRank() {
                    return 126;
                }
            };

    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Entering the black screen marks music paused and frees the player; onExit replays
            // only if the pause state reads "false".
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            MediaPlayHelper.getInstance().release();
        }

        @Override
        public void onExit() {
            rePlayMusicIfNeed();
        }
    };

    private void setSpeedAndPlay() {
        String musicSpeed = read("persist_on_awhile",
                "freedom_creation_speed", "");
        // Playback restarts from the beginning; the rate is the inverse of the stored speed. For
        // example "0.25" plays at 4.0f and "4" plays at 0.25f. The rate is applied only if the
        // player is already playing. An unmatched or empty speed leaves the position reset but the
        // rate unchanged.
        MediaPlayHelper.getInstance().seekToBegin();
        switch (musicSpeed) {
            case VALUE1:
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(4.0f);
                }
                break;
            case VALUE2:
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(2.0f);
                }
                break;
            case VALUE3:
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(1.0f);
                }
                break;
            case VALUE4:
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.5f);
                }
                break;
            case VALUE5:
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.25f);
                }
                break;
            default:
                Log.debug(TAG, "setSpeedAndPlay: " + musicSpeed);
                break;
        }
    }

    private void addCaptureProcess() {
        env.getMode().getCaptureFlow()
                .addCaptureProcessCallback(captureProcessCallback);
    }

    /**
     * Despite the name, this writes pause state "true", seeks to the start and plays at normal
     * rate after recording completes.
     */
    private void stopMusicWhenStopRecording() {
        Log.debug(TAG, "onCaptureProcessCompleted: ");
        PreferencesUtil.writeString("persist_on_awhile",
                "freedom_creation_music_pause_state", "true");
        MediaPlayHelper.getInstance().seekToBegin();
        MediaPlayHelper.getInstance().play(1.0f);
    }

    private String getPersistMode() {
        // Entry type stays 0 when the context is not an Activity, and the persisted mode is read
        // for that entry type.
        int entryType = 0;
        Activity activity;
        Context context = env.getContext();
        {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = null;
            }
            if (activity != null) {
                entryType = ActivityUtil.getCameraEntryType(activity);
            }
        }
        String persistMode = PreferencesUtil.readPersistMode(entryType, null);
        return persistMode;
    }

    private String getRealMusicName() {
        return MusicSaveHelper.getInstance().getHwMusicSongName();
    }

    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new Mode.CaptureFlow.CaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                    Log.debug(TAG, "onCaptureProcessStarted: ");
                    if (AppUtil.isRecordSwitchFaceState()) {
                        return;
                    }
                    if (ModeUtil.isIxdeZoMode(env.getMode().getModeName())) {
                        Log.debug(TAG, "dual video mode start music when audio record start");
                        return;
                    }
                    setSpeedAndPlay();
                    if (MediaPlayHelper.getInstance().isPlaying()) {
                        env.getUiService().setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
                                KeyEvent.KEYCODE_VOLUME_UP));
                    }
                }

                @Override
                public void onCaptureProcessConfirmed() {
                }

                @Override
                public void onCapturePostProcessCompleted() {
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                                      TotalCaptureResult totalCaptureResult) {
                    // The pause state written here is "true", so later rePlayMusicIfNeed calls
                    // skip until something stores "false".
                    stopMusicWhenStopRecording();
                    showMusicToast();
                }

                @Override
                public void onCaptureProcessCanceled() {
                    Log.debug(TAG, "onCaptureProcessCanceled: ");
                    showMusicToast();
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                    // Bypassed volume keys are cleared on failure and on finish, the two paths
                    // that end a recording set up in onCaptureProcessStarted.
                    env.getUiService().setBypassedKeys(null);
                    Log.debug(TAG, "onCaptureProcessFailed: ");
                    showMusicToast();
                }

                @Override
                public void onCaptureProcessPrepareFailed() {
                    Log.debug(TAG, "onCaptureProcessPrepareFailed: ");
                    showMusicToast();
                }

                @Override
                public void onCaptureProcessFinished() {
                    env.getUiService().setBypassedKeys(null);
                    Log.debug(TAG, "onCaptureProcessFinished: ");
                    showMusicToast();
                }

                @Override
                public void onCaptureProcessPrepare() {
                    Log.debug(TAG, "onCaptureProcessPrepare: ");
                    hideMusicToast();
                }

                @Override
                public void onCapturePostProcessCanceled() {
                }
            };

    private void startAiMusicActivity() {
        // A new millisecond timestamp makes a new session URI each time, so notifications from an
        // earlier picker session no longer match in onChange.
        lastSessionId = System.currentTimeMillis();
        try {
            // The second argument, true, also reports changes to descendant URIs. A
            // SecurityException is logged and the picker is still launched, but then no observer
            // delivers the result.
            env.getContext().getContentResolver()
                    .registerContentObserver(Uri.parse("content://com.android.mediacenter.PhotoProvider"
                                    + "/" + lastSessionId),
                            true, musicObserver);
        } catch (SecurityException e) {
            Log.error(TAG, "attach: SecurityException " + CameraUtil.getExceptionMessage(e));
        }
        // The current optical zoom is saved under "freedom_creation_zoom" before the camera leaves
        // for the picker.
        rememberZoomWhenJumpToMusic();
        Intent intent = new Intent("com.android.mediacenter.BACKGROUND_MUSIC");
        intent.setPackage(MusicPackageInfo.getInstance().getPackageName());
        intent.putExtra("fromWhere", "camera");
        // The shortcut action from getAction and the session id go with the intent; the session id
        // must match the URI registered above.
        intent.putExtra("shortcutAction", getAction());
        Log.debug(TAG, "startAiMusicActivity: " + getAction());
        intent.putExtra("music_session_id", lastSessionId);
        try {
            Context context = env.getContext();
            // The picker is launched only from an Activity context; otherwise nothing starts and
            // no error is logged.
            if (context instanceof Activity) {
                env.getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "startAiMusicActivity exception happens:" + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "startAiMusicActivity: " + CameraUtil.getExceptionMessage(e));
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

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.debug(TAG, "onWindowFocusChanged, hasFocus = " + hasFocus);
        }

        @Override
        public void onResume() {
            Log.debug(TAG, "onResume: ");
            // On resume, music replays only if the persisted mode is a vlog mode and
            // rePlayMusicIfNeed finds pause state "false".
            if (ModeUtil.isModeInVlog(getPersistMode(), null)) {
                rePlayMusicIfNeed();
            }
        }

        @Override
        public void onDestroy() {
            Log.debug(TAG, "onDestroy: ");
            try {
                if (musicObserver != null) {
                    env.getContext().getContentResolver()
                            .unregisterContentObserver(musicObserver);
                }
            } catch (SecurityException e) {
                Log.debug(TAG, "onDestroy: " + CameraUtil.getExceptionMessage(e));
            }
        }

        @Override
        public void onPause() {
            // Pausing marks music paused, frees the player and removes the mode-switch callback.
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            MediaPlayHelper.getInstance().release();
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            }
        }
    };

    private void hideMusicToast() {
        // Nothing is done when no song name is saved; otherwise both tip drawables and text are
        // passed as null.
        if (MusicSaveHelper.getInstance().getHwMusicSongName() == null) {
            return;
        }
        TipsPlatformService tipsService = env.getPlatformService().getService(TipsPlatformService.class);
        tipsService.showTipWith2ImageView(null, null, null);
    }

    private void showMusicToast() {
        Log.debug(TAG, "showMusicToast");
        String realMusicName = getRealMusicName();
        if (realMusicName == null || realMusicName.isEmpty()) {
            return;
        }
        // Only text before the first dot is shown, e.g. "song.mp3" gives "song" and "a.b.mp3"
        // gives "a". The tip is posted to the UI thread only when the context is an Activity.
        String name = realMusicName.split("\\.")[0];
        Context context = env.getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, () ->
                    env.getPlatformService().getService(TipsPlatformService.class)
                            .showTipWith2ImageView(drawableMusic, drawableClose, name));
        }
    }

    private String getAction() {
        String persistMode = getPersistMode();
        // Maps the persisted mode to a shortcut action in two steps, mode name to flag and flag to
        // action. Any unlisted mode keeps flag -1 and gets the back-video action.
        int flag = -1;
        switch (persistMode) {
            case "com.huawei.camera2.mode.vlog.VlogSingleVideoMode":
                flag = 0;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode":
                flag = 1;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
                flag = 2;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode":
                flag = 3;
                break;
            default:
                break;
        }
        switch (flag) {
            case 0:
                return "com.huawei.camera.shortcut.VLOG_MODE";
            case 1:
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO";
            case 2:
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO_FRONT_BACK_MODE";
            case 3:
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO_PICINPIC_MODE";
            default:
                return "com.huawei.camera.shortcut.BACK_VIDEO";
        }
    }

    /**
     * Hides the toast, releases the player, deletes saved music files and clears the cached bgm
     * list, in that order.
     */
    private void hideAndDeleteMusic() {
        hideMusicToast();
        MediaPlayHelper.getInstance().release();
        MusicSaveHelper.getInstance();
        MusicSaveHelper.deleteFiles(env.getContext());
        GallerySolnoRexHelper.getInstance().clearDatas();
    }

    private void resetDatasWhenBeyondFifteenMin() {
        Log.debug(TAG, "resetDatasWhenBeyondFifteenMin: ");
        String downloadDatas = PreferencesUtil.readString("persist_on_awhile",
                "freedom_download_music_datas", "");
        // Cached music is wiped whenever nothing is stored under "freedom_download_music_datas",
        // since the read defaults to an empty string.
        if ("".equals(downloadDatas)) {
            hideAndDeleteMusic();
        }
    }
}
