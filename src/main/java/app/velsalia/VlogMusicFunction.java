/*
 * Drives background music for vlog recording. It launches an external music picker, watches a
 * content URI keyed by a session id for the chosen track, saves that track and plays it through
 * the shared MediaPlayHelper. Playback is then started, paused or restarted as capture, recording,
 * lifecycle, mode switch, full-screen and black-screen events arrive. attach registers these
 * listeners, and detach removes the capture, mode-switch, full-screen and black-screen ones.
 * Static fields and the "persist_on_awhile" preferences carry state between instances, and the
 * stored music pause state decides whether rePlayMusicIfNeed restarts a track.
 */
package app.velsalia;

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

import app.solnorex.GallerySolnoRex;
import com.huawei.camera2.function.velsalia.util.MusicPackageInfo;
import app.solnorex.MusicSaveHelper;
import music.GalleryBgmInfo;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VlogMusicFunction extends FunctionBase {
    static final String TAG = "VlogMusicFunction";

    private static final String FUNCTION_VALUE_ON = "on";
    /**
     * Timestamp of the latest picker launch. startAiMusicActivity builds the observed URI from it
     * and MusicObserver builds the expected URI from it, so both always refer to the same session;
     * being static, it outlives one instance.
     */
    private static long musicSessionId = 0;
    /**
     * Set when set() had to unlock the keyguard and finish the secure camera activity instead of
     * opening the picker; the next attach then opens it, and the next set() clears it.
     */
    private static boolean isStartAiMusiActivity = false;
    /**
     * True from capture prepare until that capture ends, fails or is cancelled; while true,
     * closing a full-screen page does not restart the music.
     */
    private static boolean isCapturing = false;

    /**
     * Last session URI this instance acted on, so a repeated notification for the same session is
     * dropped.
     */
    private Uri lastMusicUri = null;

    /**
     * Left and right images of the music tip, loaded in attach and shown by showTipWithImages.
     */
    private Drawable leftImage;
    private Drawable rightImage;

    private ActivityLifeCycleService lifeCycleService = null;
    /**
     * Lifecycle callback that knows its function, for the tasks it hands to the executor.
     */
    abstract static class VlogLifecycleCallback implements ActivityLifeCycleService.LifeCycleCallback {
        private final VlogMusicFunction function;

        VlogLifecycleCallback(VlogMusicFunction function) {
            this.function = function;
        }

        VlogMusicFunction getFunction() {
            return function;
        }
    }

    /**
     * Resume and pause are queued as tasks on the shared single-thread executor, so they run one
     * after another in call order; each task receives this callback, which gives it the function
     * through getFunction.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new VlogLifecycleCallback(this) {
        @Override
        public void onResume() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ResumePlaybackTask(this));
        }

        @Override
        public void onPause() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PausePlaybackTask(this));
        }

        @Override
        public void onDestroy() {
            Log.debug(TAG, "onDestroy: ");
            // Removal of this callback sits in finally, so it happens even when unregistering the
            // observer throws.
            try {
                if (musicObserver != null) {
                    env.getContext().getContentResolver().unregisterContentObserver(musicObserver);
                }
            } catch (SecurityException e) {
                Log.debug(TAG, "onDestroy: " + CameraUtil.getExceptionMessage(e));
            } finally {
                lifeCycleService.removeCallback(lifeCycleCallback);
            }
        }
    };

    ModeSwitchService modeSwitchService;

    private MusicObserver musicObserver;

    private class MusicObserver extends ContentObserver {
        MusicObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.debug(TAG, "onChange: uri " + uri);
            // The reset runs before the URI checks, so even notifications that are then ignored
            // clear the tip, release the player, delete saved files and clear the bgm list.
            resetMusicData();
            // Only a change on exactly the current session URI goes on; with musicSessionId 42
            // that is the provider base path followed by "/42".
            String uriCompare = "content://com.android.mediacenter.PhotoProvider" + File.separator
                    + musicSessionId;
            if (!Uri.parse(uriCompare).equals(uri)) {
                Log.debug(TAG, "onChange: ignore this case" + uri);
                return;
            }
            if (Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator + musicSessionId).equals(lastMusicUri)) {
                Log.error(TAG, "onChange: Ignore duplicate case");
                return;
            }
            // Recording the URI and unregistering before saving means no later notification
            // triggers a second save and playback for this session.
            lastMusicUri = Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator + musicSessionId);
            env.getContext().getContentResolver().unregisterContentObserver(musicObserver);
            Log.debug(TAG, "onChange: persistMode " + getPersistMode(VlogMusicFunction.this));
            // Saves the track for this session, then plays the last loaded entry of the bgm list.
            MusicSaveHelper.getInstance().saveMusic(env.getContext(), musicSessionId);
            playDownloadedMusic();
        }
    }

    private UiServiceInterface.FullScreenCallback fullScreenCallback = new UiServiceInterface.FullScreenCallback() {
        @Override
        public void onFullScreenHideFinished() {
            Log.debug(TAG, "onFullScreenHideFinished to showMusicToast");
            // While a capture is running, closing a full-screen page leaves playback to the
            // capture callbacks.
            if (isCapturing) {
                return;
            }
            restartMusic(VlogMusicFunction.this);
        }

        @Override
        public void onFullScreenClose() {
        }
    };

    private RecordStateCallback recordStateCallback = new MusicRecordStateCallback();

    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new MusicPreCaptureHandler();

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Entering the black screen stores pause state "true" and releases the player. On
            // exit, rePlayMusicIfNeed restarts a track only if "false" has been stored since then.
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            MediaPlayHelper.getInstance().release();
        }

        @Override
        public void onExit() {
            rePlayMusicIfNeed(VlogMusicFunction.this);
        }
    };

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new Mode.CaptureFlow.CaptureProcessCallback() {
        @Override
        public void onCaptureProcessConfirmed() {
            Log.debug(TAG, "onCaptureProcessConfirmed");
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.debug(TAG, "onCaptureProcessPrepare: ");
            // Marks the capture as running and clears the tip before recording starts.
            isCapturing = true;
            clearTip();
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            Log.debug(TAG, "onCaptureProcessPrepareFailed: ");
            restartMusic(VlogMusicFunction.this);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            Log.debug(TAG, "onCaptureProcessStarted: ");
            // No music is started while recording switches between cameras, or when
            // ModeUtil.isIxdeZoMode holds for the current mode.
            if (AppUtil.isRecordSwitchFaceState()) {
                return;
            }

            if (ModeUtil.isIxdeZoMode(env.getMode().getModeName())) {
                Log.debug(TAG, "dual video mode start music when audio record start");
                return;
            }

            // setSpeedAndPlay rewinds the track and sets its rate only when the player is already
            // playing. In that case the volume keys are given to the UI service as bypassed keys,
            // and onCaptureProcessFinished or onCaptureProcessFailed reset them with null.
            setSpeedAndPlay(VlogMusicFunction.this);

            if (MediaPlayHelper.getInstance().isPlaying()) {
                List bypassedKeys = Arrays.asList(new Integer[]{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP});
                env.getUiService().setBypassedKeys(bypassedKeys);
            }
        }

        @Override
        public void onCaptureProcessCompleted(@NonNull CaptureParameter captureParam, @NonNull TotalCaptureResult result) {
            Log.debug(TAG, "onCaptureProcessCompleted");
            isCapturing = false;
            // The player pauses when the capture completes; onCapturePostProcessCompleted then
            // restarts it from the beginning.
            MediaPlayHelper.getInstance().pause();
        }

        @Override
        public void onCapturePostProcessCompleted() {
            Log.debug(TAG, "onCapturePostProcessCompleted");
            isCapturing = false;
            restartMusic(VlogMusicFunction.this);
        }

        @Override
        public void onCaptureProcessFinished() {
            env.getUiService().setBypassedKeys(null);
            isCapturing = false;
            Log.debug(TAG, "onCaptureProcessFinished: ");
        }

        @Override
        public void onCapturePostProcessCanceled() {
            Log.debug(TAG, "onCapturePostProcessCanceled");
            isCapturing = false;
            restartMusic(VlogMusicFunction.this);
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "onCaptureProcessCanceled: ");
            isCapturing = false;
            restartMusic(VlogMusicFunction.this);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            env.getUiService().setBypassedKeys(null);
            Log.debug(TAG, "onCaptureProcessFailed: ");
            isCapturing = false;
            restartMusic(VlogMusicFunction.this);
        }
    };

    /**
     * Shows the track name first. Then, unless a full-screen page is showing, stores pause state
     * "true" and, if the player is idle, restarts it from the start at normal rate. A player that
     * is already playing keeps its position.
     */
    static void restartMusic(VlogMusicFunction vlog) {
        vlog.showMusicToast();
        Log.debug(TAG, "stopMusicWhenStopRecording");
        if (!vlog.env.getUiService().isFullScreenPageShowing()) {
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_music_pause_state", "true");
            if (!MediaPlayHelper.getInstance().isPlaying()) {
                MediaPlayHelper.getInstance().seekToBegin();
                MediaPlayHelper.getInstance().play(1.0f);
            }
        }
    }

    /**
     * Picks one of three cases by the target mode. Leaving the vlog modes releases the player and
     * clears the tip, entering them from outside tries rePlayMusicIfNeed, and moving between two
     * vlog modes does nothing. Switches made during a recording face switch are skipped entirely.
     */
    ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String currentModeName, @Nullable String currentModeEntry, @NonNull String newModeName, @Nullable String newModeEntry) {
            Log.debug(TAG, "onSwitchModeBegin: currentMode: " + currentModeName + ", targetMode: " + newModeName);
            if (AppUtil.isRecordSwitchFaceState()) {
                return;
            }
            if (!ModeUtil.isModeInVlog(newModeName, null)) {
                MediaPlayHelper.getInstance().release();
                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_music_pause_state", "true");
                clearTip();
            } else if (!ModeUtil.isModeInVlog(currentModeName, null) && ModeUtil.isModeInVlog(newModeName, null)) {
                rePlayMusicIfNeed(VlogMusicFunction.this);
            } else {
                Log.pass();
            }
        }

        @Override
        public void onSwitchModeEnd() {

        }
    };

    /**
     * Maps the persisted mode name to the shortcut action that is sent to the picker; any unlisted
     * mode gets the back video action. Without an Activity context, the entry type passed to the
     * lookup stays 0.
     */
    private String getShortcutAction() {
        int cameraEntryType = 0;
        Context context = env.getContext();
        if (context instanceof Activity) {
            cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        }
        switch (PreferencesUtil.readPersistMode(cameraEntryType, null)) {
            case "com.huawei.camera2.mode.vlog.VlogSingleVideoMode":
                return "com.huawei.camera.shortcut.VLOG_MODE";
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO_FRONT_BACK_MODE";
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode":
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO_PICINPIC_MODE";
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode":
                return "com.huawei.camera.shortcut.WBTWINS_VIDEO";
            default:
                return "com.huawei.camera.shortcut.BACK_VIDEO";
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        Log.debug(TAG, "resetDatasWhenBeyondFifteenMin: ");
        // Music data is wiped when the download-data preference reads as empty, which is also the
        // result when nothing has been stored.
        if ("".equals(PreferencesUtil.readString("persist_on_awhile",
                "freedom_download_music_datas", ""))) {
            resetMusicData();
        }

        leftImage = env.getContext().getDrawable(R.drawable.ic_tips_media);
        rightImage = env.getContext().getDrawable(R.drawable.ic_music_ai_logo);

        // Plays a previously downloaded track, unless attach happens during a recording face
        // switch.
        if (!AppUtil.isRecordSwitchFaceState()) {
            playDownloadedMusic();
        }

        // detach undoes these registrations, except the lifecycle callback, which removes itself
        // in onDestroy, and the record state callback.
        env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        lifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        env.getUiService().addFullScreenCallback(fullScreenCallback);
        BlackScreenService blackScreenService = env.getPlatformService().getService(BlackScreenService.class);
        blackScreenService.addCallback(blackScreenCallback);
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);

        // Completes a picker launch that set() deferred after unlocking the keyguard, but not
        // inside the security camera. The observer is created first because startAiMusicActivity
        // registers it.
        if (isStartAiMusiActivity && !AppUtil.isInSecurityCamera()) {
            Log.debug(TAG, "attach, isStartAiMusiActivity, " + isStartAiMusiActivity);
            if (musicObserver == null) {
                musicObserver = new MusicObserver(new Handler());
            }
            startAiMusicActivity();
        }

        Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
        // Only a capture flow that is a Recorder gets the pause and resume hooks.
        if (captureFlow instanceof Recorder) {
            ((Recorder) captureFlow).addRecordStateCallback(recordStateCallback);
        }
    }

    @Override
    public void detach(boolean oldDevice) {
        super.detach(oldDevice);
        Log.debug(TAG, "detach: ");
        // During a recording face switch, detach returns at once, so the player keeps its state
        // and every listener stays registered.
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        clearTip();
        MediaPlayHelper.getInstance().stop();
        MediaPlayHelper.getInstance().release();
        env.getUiService().removeFullScreenCallback();
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        env.getPlatformService().getService(BlackScreenService.class).removeCallback(blackScreenCallback);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        boolean isSupport = CustUtil.isVlogModeSupported();
        Mode mode = environment.getMode();
        if (mode == null) {
            Log.error(TAG, "isAvailable: Mode is null!");
            return false;
        }
        DynamicModeGroup modeGroup = mode.getDynamicModeGroup();
        if (modeGroup != null) {
            if (modeGroup.getName().equals("DynamicStoryModeGroup")) {
                return false;
            }
        }
        return isSupport;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The only value is "on", and get() reports it for every conflict parameter, so the
        // function never switches itself off.
        return new ValueSet().setValues(Collections.singletonList(FUNCTION_VALUE_ON));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParameter) {
        return FUNCTION_VALUE_ON;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement()
                .setValue(FUNCTION_VALUE_ON)
                .setIconId(R.drawable.freedom_creative_music_ic)
                .setDescId(R.string.mode_vlogmusic_function_description)
                .setTreasureBoxEntryText(context.getResources().getString(R.string.mode_vlogmusic_function_description))
                .setViewId(R.id.vlog_music_btn);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VLOG_MUSIC;
    }

    public void reportSmartIconClick() {
        ReporterWrap.reportClickSmartIcon("VLOG_MUSIC");
    }

    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean needUiCallback, boolean isSwitchCamera) {
        Log.debug(TAG, "set: ");
        // A set without UI callback, or the first set after a deferred launch, only clears the
        // flag and stores the value; only a user-driven set opens the picker.
        if (!needUiCallback || isStartAiMusiActivity) {
            isStartAiMusiActivity = false;
            return super.set(value, needSave, needUiCallback, isSwitchCamera);
        }

        if (musicObserver == null) {
            musicObserver = new MusicObserver(new Handler());
        }

        Context context = env.getContext();
        // A secure camera cannot open the picker directly. The keyguard is requested, this
        // activity is finished, and the launch is left to the next attach through the flag. It
        // returns true without storing the value.
        if (context instanceof CameraActivity) {
            CameraActivity cameraActivity = (CameraActivity) context;
            boolean isKeyGuardOpened = false;
            if (cameraActivity != null && cameraActivity.isSecureCameraIntent()) {
                Log.debug(TAG, "openScreenLockPassWord");
                AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(true);
                AppUtil.openSecurityKeyGuardIfNeed(cameraActivity);
                isKeyGuardOpened = true;
            }

            if (isKeyGuardOpened) {
                SecurityUtil.safeFinishActivity(cameraActivity);
                isStartAiMusiActivity = true;
                Log.debug(TAG, "set, isStartAiMusiActivity, " + isStartAiMusiActivity);
                return true;
            }
        }

        reportSmartIconClick();
        // Takes the current preview frame through obtainCurrentFrameForBlur before the picker
        // covers the screen.
        CapturePreviewUtil.obtainCurrentFrameForBlur(context);
        startAiMusicActivity();
        isStartAiMusiActivity = false;
        return super.set(value, needSave, needUiCallback, isSwitchCamera);
    }

    /**
     * Clears the tip, releases the player, deletes saved music files and empties the bgm list; the
     * tip must go first because clearTip checks the saved song name.
     */
    private void resetMusicData() {
        clearTip();
        MediaPlayHelper.getInstance().release();
        MusicSaveHelper.getInstance().deleteFiles(env.getContext());
        GallerySolnoRex.getInstance().clear();
    }

    /**
     * Returns the song name held by MusicSaveHelper; playDownloadedMusic starts playback only when
     * this name is non-empty.
     */
    static String getMusicName(VlogMusicFunction vlog) {
        return MusicSaveHelper.getInstance().getSongName();
    }

    private void clearTip() {
        // Does nothing when no song name is saved. Otherwise it replaces the two-image tip with
        // null images and null text.
        if (MusicSaveHelper.getInstance().getSongName() == null) {
            return;
        }
        env.getPlatformService().getService(TipsPlatformService.class).showTipWith2ImageView(null, null, null);
    }

    private void playDownloadedMusic() {
        Log.debug(TAG, "playDownloadFromMusic: ");
        ArrayList<GalleryBgmInfo> list = GallerySolnoRex.getInstance().getMusicList();

        // A null or empty bgm list means nothing to play. Otherwise only the last entry is used,
        // and only if it is loaded.
        if (list == null || list.size() < 1) {
            Log.error(TAG, "run: list is null!");
            return;
        }
        // The Handler binds to the calling thread's looper, so the runnable runs on that thread
        // about 500 ms after the player is initialised.
        Handler handler = new Handler();
        GalleryBgmInfo info = list.get(list.size() - 1);
        if (info.isLoaded()) {
            MediaPlayHelper.getInstance().init(info.getAlbum(), env, info.getMusicDuration());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showMusicToast();
                    String musicName = getMusicName(VlogMusicFunction.this);
                    // The tip is attempted either way, but playback starts only when a song name
                    // has been saved.
                    if (musicName == null || musicName.isEmpty()) {
                        return;
                    }
                    MediaPlayHelper.getInstance().play(1.0f);
                }
            };
            handler.postDelayed(runnable, 500);
        }

    }

    private void showMusicToast() {
        Log.debug(TAG, "showMusicToast");
        // Nothing is shown while a full-screen page is up or when no song name is saved.
        if (env.getUiService().isFullScreenPageShowing()) {
            return;
        }
        String musicName = MusicSaveHelper.getInstance().getSongName();
        if (musicName == null || musicName.isEmpty()) {
            return;
        }
        // The title is the text before the first dot: "song.mp3" gives "song", and "my.song.mp3"
        // gives "my".
        String[] musicTitle = musicName.split("\\.");
        Context context = env.getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new GiveUpDraftAction(3, this, musicTitle[0]));
        }
    }

    private void startAiMusicActivity() {
        // Each launch starts a new session, so notifications for earlier sessions no longer match
        // in MusicObserver.
        musicSessionId = System.currentTimeMillis();
        try {
            // The observer is registered for the session URI and its descendants before the picker
            // starts, so a result written soon after launch is not missed.
            env.getContext().getContentResolver()
                    .registerContentObserver(Uri.parse("content://com.android.mediacenter.PhotoProvider/"
                            + musicSessionId), true, musicObserver);
        } catch (SecurityException e) {
            Log.error(TAG, "attach: SecurityException " + CameraUtil.getExceptionMessage(e));
        }

        OpticalZoomSwitchService opticalZoomSwitchService = env.getPlatformService().getService(OpticalZoomSwitchService.class);
        if (opticalZoomSwitchService == null) {
            Log.error(TAG, "rememberZoomWhenJumpToMusic: opticalZoomSwitchService is null!");
        } else {
            float zoomRatio = opticalZoomSwitchService.getCurrentZoom();
            // Stores the current zoom ratio as a string before leaving for the picker; a missing
            // zoom service only logs.
            PreferencesUtil.writeString("persist_on_awhile",
                    "freedom_creation_zoom", String.valueOf(zoomRatio));
        }

        // The session id goes to the picker as an extra, so the picker can report on the URI this
        // class observes.
        Intent intent = new Intent("com.android.mediacenter.BACKGROUND_MUSIC");
        intent.setPackage(MusicPackageInfo.getInstance().getPackageName());
        intent.putExtra("fromWhere", "camera");
        intent.putExtra("shortcutAction", getShortcutAction());
        Log.debug(TAG, "startAiMusicActivity: " + getShortcutAction());
        intent.putExtra("music_session_id", musicSessionId);
        try {
            Context context = env.getContext();
            // The picker is started only from an Activity context; a missing target activity or a
            // SecurityException is logged and not thrown.
            if (context instanceof Activity) {
                env.getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "startAiMusicActivity exception happens:" + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "startAiMusicActivity: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Shows the music tip with both images loaded in attach and the given track name.
     */
    public static void showTipWithImages(VlogMusicFunction mVlogMusic, String musicName) {
        mVlogMusic.env.getPlatformService().getService(TipsPlatformService.class).showTipWith2ImageView(mVlogMusic.leftImage, mVlogMusic.rightImage, musicName);
    }

    static void setSpeedAndPlay(VlogMusicFunction mVlogMusicFunction) {
        String speedCurrent = mVlogMusicFunction.read("persist_on_awhile",
                "freedom_creation_speed", "");
        // The rewind always happens, even when the stored speed matches no case and the rate is
        // left unchanged.
        MediaPlayHelper.getInstance().seekToBegin();
        // the playback rate is the inverse of the stored speed value
        switch (speedCurrent) {
            // A stored "4" plays at 0.25 and "0.25" plays at 4.0. Only these exact strings match,
            // so "1" or an empty value falls through to the error log.
            case "4":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.25f);
                }
                break;
            case "2":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.5f);
                }
                break;
            case "0.5":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(2.0f);
                }
                break;
            case "0.25":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(4.0f);
                }
                break;
            case "1.0":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(1.0f);
                }
                break;
            default:
                Log.error(TAG, "setSpeedAndPlay: " + speedCurrent);
                break;
        }
    }

    /**
     * Looks up the persisted mode for the camera entry type, using 0 when the context is not an
     * Activity; MusicObserver only logs the result.
     */
    static String getPersistMode(VlogMusicFunction mVlogMusicFunction) {
        int cameraEntryType = 0;
        Context context = mVlogMusicFunction.env.getContext();
        if (context instanceof Activity) {
            cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        }
        return PreferencesUtil.readPersistMode(cameraEntryType, null);
    }

    static void rePlayMusicIfNeed(VlogMusicFunction mVlogMusicFunction) {
        Log log = Log.begin(TAG, "rePlayMusicIfNeed: ");
        if ("false".equals(mVlogMusicFunction.read("persist_on_awhile",
                "freedom_creation_music_pause_state", "true"))) {
            ArrayList<GalleryBgmInfo> musicList = GallerySolnoRex.getInstance().getMusicList();
            if (musicList != null && musicList.size() != 0) {
                String musicName = mVlogMusicFunction.read("persist_on_awhile",
                        "freedom_creation_music",
                        musicList.get(0).getTitle());
                Log.debug(TAG, "rePlayMusicIfNeed: " + musicName);
                MediaPlayHelper.getInstance().init(GallerySolnoRex.getInstance().getMusicPathByMusicName(musicName),
                        mVlogMusicFunction.env, GallerySolnoRex.getInstance().getDurationByMusicName(musicName));
                MediaPlayHelper.getInstance().play(1.0f);
            }
        }
        // Closes the log section opened by Log.begin, whether or not music was restarted.
        log.end();
    }
}
