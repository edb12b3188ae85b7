/*
 * Adds background-music choice to three recording modes, with the shared MediaPlayHelper singleton
 * as the player. attach loads the gallery music list, starts any track handed over by the music
 * app, and registers lifecycle, mode-switch, black-screen and capture callbacks plus a pre-capture
 * handler. set handles picks: "more_music" launches an external picker and watches a session URI
 * for its result, picking the current track toggles pause and play, and any other title starts
 * that track. State is shared through the "freedom_creation_music_pause_state" preference:
 * stopping paths write "true", and rePlayMusic resumes only when it reads "false".
 */
package app.velsalia;

import com.huawei.camera.R;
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

import com.huawei.camera2.api.internal.VideoFlow;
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
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import app.shortcut.MivoViaModeConfig;
import app.solnorex.GallerySolnoRex;
import com.huawei.camera2.function.velsalia.util.MusicPackageInfo;
import app.solnorex.MusicSaveHelper;
import app.selection.UnselectableItem;
import music.GalleryBgmInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 自由创作模式下的视频背景音乐功能
 */
public final class VelsaLiaVideoMusicFunction extends FunctionBase {
    private static final String LOG_TAG = "VelsaLiaVideoMusicFunction";
    /**
     * Title last applied by set; a second user pick of the same title toggles playback instead of
     * restarting the track.
     */
    private String currentMusic;
    /**
     * Wall-clock timestamp taken when the picker is launched; it is both the last segment of the
     * observed URI and the "music_session_id" intent extra, which lets PhotoObserver match the
     * reply to this launch.
     */
    private long musicSessionId;
    private PhotoObserver photoObserver;

    /**
     * Created in a field initializer, so it is bound to the looper of the constructing thread;
     * detach drops every runnable still queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Last session URI that PhotoObserver acted on, so a repeated notification for the same
     * session is handled at most once.
     */
    private Uri lastUri = null;

    /**
     * Counts delayed retries in playDownloadFromMusic; once it exceeds 3 no further retry is
     * posted.
     */
    int downloadRetryCount = 0;

    private ActivityLifeCycleService lifeCycleService = null;

    /**
     * Lifecycle callback that knows its function, for the tasks it hands to the executor.
     */
    abstract static class LifeCycleCallbackImpl implements ActivityLifeCycleService.LifeCycleCallback {
        /**
         * Owning function, kept so that the runnables built from this callback can reach it.
         */
        final VelsaLiaVideoMusicFunction function;

        LifeCycleCallbackImpl(VelsaLiaVideoMusicFunction function) {
            this.function = function;
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new LifeCycleCallbackImpl(this) {
        @Override
        public void onResume() {

            // The callback itself is handed to the runnable, which reaches the function through
            // the field above; the work runs on the shared executor, not on the thread delivering
            // the callback.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new SwitchCheckRunnable(this));
        }

        @Override
        public void onPause() {

            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PauseRunnable(this));
        }

        @Override
        public void onDestroy() {
            Log.debug(LOG_TAG, "onDestroy: ");
            // A SecurityException is caught and logged so that teardown continues.
            try {
                env.getContext().getContentResolver().unregisterContentObserver(photoObserver);
            } catch (SecurityException securityException) {
                Log.debug(LOG_TAG, "onDestroy: " + CameraUtil.getExceptionMessage(securityException));
            }
        }
    };
    /**
     * Called when a capture completes: marks the music paused so rePlayMusic will not resume it,
     * frees the player, and clears the volume-key bypass set when capture started.
     */
    static void resetAfterCapture(VelsaLiaVideoMusicFunction musicFunction) {
        Log.debug(LOG_TAG, "onCaptureProcessCompleted: ");
        PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_music_pause_state", "true");
        MediaPlayHelper.getInstance().release();
        musicFunction.env.getUiService().setBypassedKeys(null);
    }
    /**
     * True only for the three mode class names below; a null name gives false because equals is
     * called on the literal.
     */
    static boolean isVelsaLiaMode(VelsaLiaVideoMusicFunction musicFunction, String param) {
        return "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(param)
                || "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(param)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(param);
    }
    /**
     * Resumes music only when the pause state reads "false"; a missing key defaults to "true", so
     * nothing plays. The stored title falls back to the first list entry's title.
     */
    static void rePlayMusic(VelsaLiaVideoMusicFunction musicFunction) {
        Log log = Log.begin("VelsaLiaVideoMusicFunction", "rePlayMusicIfNeed: ");
        if ("false".equals(musicFunction.read("persist_on_awhile",
                "freedom_creation_music_pause_state", "true"))) {
            ArrayList<GalleryBgmInfo> lists = GallerySolnoRex.getInstance().getMusicList();
            // Empty or missing list: nothing to play, so control goes straight to log.end().
            if (lists == null || lists.size() == 0) {
            } else {
                String s = musicFunction.read("persist_on_awhile",
                        "freedom_creation_music", lists.get(0).getTitle());
                Log.debug(LOG_TAG, "rePlayMusicIfNeed: " + s);
                MediaPlayHelper.getInstance().init(GallerySolnoRex.getInstance().getMusicPathByMusicName(s), musicFunction.env,
                        GallerySolnoRex.getInstance().getDurationByMusicName(s));
                MediaPlayHelper.getInstance().play(1f);
            }
        }
        log.end();
    }
    /**
     * Rewinds the player, then sets the playback rate from the stored recording speed, but only
     * when something is already playing. A missing key yields "", which goes to the default
     * branch.
     */
    static void setSpeedAndPlay(VelsaLiaVideoMusicFunction musicFunction) {
        String s = musicFunction.read("persist_on_awhile",
                "freedom_creation_speed", "");
        // Rewind happens for every speed value, including unknown ones, so the music always starts
        // from the beginning with the recording.
        MediaPlayHelper.getInstance().seekToBegin();
        // 音乐倍速与录制倍速互为倒数
        switch (s) {
            // Example: a stored speed of "4" plays the music at 0.25, and "0.5" plays it at 2.
            case "1.0":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(1);
                }
                break;
            case "0.5":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(2);
                }
                break;
            case "2":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.5f);
                }
                break;
            case "4":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(0.25f);
                }
                break;
            case "0.25":
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    MediaPlayHelper.getInstance().play(4);
                }
                break;
            // Unknown speed: only logged; the player stays rewound at whatever rate it already
            // had.
            default:
                Log.error(LOG_TAG, "setSpeedAndPlay: " + s);
        }
    }

    /**
     * Registered in set with descendants enabled, so it also hears changes to child URIs of the
     * session URI. It acts only on the exact URI of the current session, and only once, before it
     * saves the picked music.
     */
    private class PhotoObserver extends ContentObserver {
        PhotoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.debug(LOG_TAG, "onChange: uri " + uri);
            // File.separator is "/" on Android, so this builds the same string that set registered
            // with a literal "/".
            if (!Uri.parse("content://com.android.mediacenter.PhotoProvider"
                    + File.separator + musicSessionId).equals(uri)) {
                Log.debug(LOG_TAG, "onChange: ignore this case" + uri);
                return;
            } else if (Uri.parse("content://com.android.mediacenter.PhotoProvider"
                    + File.separator + musicSessionId).equals(lastUri)) {
                Log.error(LOG_TAG, "onChange: Ignore duplicate case");
                return;
            }

            // Recorded before any further work, so a notification that arrives later for this
            // session takes the duplicate branch above.
            lastUri = Uri.parse("content://com.android.mediacenter.PhotoProvider"
                    + File.separator + musicSessionId);

            // The reply for this session has arrived, so the observer stops listening until set
            // registers it again for a new session.
            env.getContext().getContentResolver().unregisterContentObserver(photoObserver);

            String persistMode = getPersistMode();
            Log.debug(LOG_TAG, "onChange: persistMode " + persistMode);
            // The music is saved only if the persisted mode is still one of the three supported
            // modes; otherwise the reply is dropped.
            if (!isVelsaLiaMode(VelsaLiaVideoMusicFunction.this, persistMode)) {
                Log.debug(LOG_TAG, "onChange: " + persistMode);
                return;
            }

            MusicSaveHelper.getInstance().saveMusic(env.getContext(), musicSessionId);
        }
    }

    /**
     * Acts only when the capture flow is a VideoFlow and the persisted mode is the main mode; the
     * slow-motion and time-lapse modes are left alone. set calls it after each playback change.
     */
    private void resetMediaRecorder() {
        Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
        if (captureFlow instanceof VideoFlow
                && "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(getPersistMode())) {
            Log.debug(LOG_TAG, "resetMediaRecorder: ");
            ((VideoFlow) captureFlow).resetMediaRecorder();
            ((VideoFlow) captureFlow).resetRecorderForRecover(true);
        }
    }

    ModeSwitchService modeSwitchService;

    /**
     * Leaving for an unsupported mode frees the player and marks it paused; entering a supported
     * mode from an unsupported one replays the stored track; a move between two supported modes,
     * e.g. the main mode to time lapse, changes nothing.
     */
    ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldSubMode,
                                      @NonNull String newMode, @Nullable String newSubMode) {
            Log.debug(LOG_TAG, "onSwitchModeBegin: currentMode: " + oldMode + ", targetMode: " + newMode);
            if (!isVelsaLiaMode(VelsaLiaVideoMusicFunction.this, newMode)) {
                MediaPlayHelper.getInstance().release();
                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_music_pause_state", "true");

            } else if (!isVelsaLiaMode(VelsaLiaVideoMusicFunction.this, oldMode)
                    && isVelsaLiaMode(VelsaLiaVideoMusicFunction.this, newMode)) {
                VelsaLiaVideoMusicFunction.rePlayMusic(VelsaLiaVideoMusicFunction.this);
            } else {
                Log.pass();
            }
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * Called once from attach. Capture start rewinds the music and sets its rate; the volume-key
     * bypass set there is cleared on finish, failure and completion, and completion also frees the
     * player through resetAfterCapture.
     */
    private void registerCaptureCallback() {
        env.getMode().getCaptureFlow().addCaptureProcessCallback(new Mode.CaptureFlow.CaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {
                Log.debug(LOG_TAG, "onCaptureProcessPrepare: ");
            }

            @Override
            public void onCaptureProcessPrepareFailed() {
                Log.debug(LOG_TAG, "onCaptureProcessPrepareFailed: ");
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                Log.debug(LOG_TAG, "onCaptureProcessStarted: ");
                setSpeedAndPlay(VelsaLiaVideoMusicFunction.this);

                // Checked after setSpeedAndPlay, so volume up and down are passed to
                // setBypassedKeys only while music is actually playing.
                if (MediaPlayHelper.getInstance().isPlaying()) {
                    env.getUiService().setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
                            KeyEvent.KEYCODE_VOLUME_UP));
                }
            }

            @Override
            public void onCaptureProcessConfirmed() {
            }

            @Override
            public void onCaptureProcessCanceled() {
                Log.debug(LOG_TAG, "onCaptureProcessCanceled: ");
            }

            @Override
            public void onCaptureProcessFinished() {
                env.getUiService().setBypassedKeys(null);
                Log.debug(LOG_TAG, "onCaptureProcessFinished: ");
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                env.getUiService().setBypassedKeys(null);
                Log.debug(LOG_TAG, "onCaptureProcessFailed: ");
            }

            @Override
            public void onCapturePostProcessCompleted() {

            }

            @Override
            public void onCapturePostProcessCanceled() {

            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                resetAfterCapture(VelsaLiaVideoMusicFunction.this);
            }
        });
    }

    /**
     * One instance kept in a field so that detach removes the same handler object that attach
     * added.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new PlayStateCaptureHandler();

    /**
     * Any persisted mode other than the first two, including time lapse and a null mode, maps to
     * the third action.
     */
    private String getShortcutAction() {
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(getPersistMode())) {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION";
        } else if ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(getPersistMode())) {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION_SLOW";
        } else {
            return "com.huawei.camera.shortcut.FREEDOM_CREATION_FAST";
        }
    }

    /**
     * Short mode label used for reporting; it reads PreferencesUtil.getPersistMode(), not the
     * entry-type lookup in getPersistMode(), and returns "" for any other mode.
     */
    private static String getPersistModeName() {
        String name = "";
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(PreferencesUtil.getPersistMode())) {
            name = "VelsaLiaMode";
        } else if ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
                .equals(PreferencesUtil.getPersistMode())) {
            name = "VelsaLiaSlowMotion";
        } else if ("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"
                .equals(PreferencesUtil.getPersistMode())) {
            name = "VelsaLiaTimeLapse";
        }
        return name;
    }

    /**
     * The entry type is 0 when the context is not an Activity; the persisted mode is then read for
     * that entry type, with null as the default.
     */
    final String getPersistMode() {
        Context context = env.getContext();
        int cameraEntryType = 0;
        if (context instanceof Activity) {
            cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        }
        return PreferencesUtil.readPersistMode(cameraEntryType, null);
    }

    /**
     * Treats the last list entry as the latest download. It counts as fresh when its modification
     * time is under 2000 ms old, e.g. 1500 ms gives true and 2500 ms gives false.
     */
    private static boolean isDownloadJustNow(boolean update) {
        Log.debug(LOG_TAG, "isDownloadJustNow: " + update);
        ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
        if (galleryBgmInfos == null || galleryBgmInfos.size() < 1) {
            Log.error(LOG_TAG, "run: list is null!");
            return false;
        }

        GalleryBgmInfo download = galleryBgmInfos.get(galleryBgmInfos.size() - 1);
        if (download == null) {
            Log.error(LOG_TAG, "isDownloadJustNow: cache is null!");
            return false;
        }

        Log.debug(LOG_TAG, "isDownloadJustNow: " + download.getTitle() + ", cache" + download);
        if (System.currentTimeMillis() - download.getDateModified() < 2000) {
            // With update set, the timestamp is zeroed, so the elapsed time becomes huge and every
            // later call returns false; the freshness is consumed once.
            if (update) {
                download.setDateModified(0);
            }
            Log.debug(LOG_TAG, "isDownloadJustNow: OK");
            return true;
        } else {
            Log.debug(LOG_TAG, "isDownloadJustNow, elapse time:" +
                    (System.currentTimeMillis() - download.getDateModified()));
            return false;
        }
    }

    /**
     * Plays the last list entry once it reports loaded, passing its album field as the media path.
     * Otherwise it retries every 100 ms; with the counter at 0 that allows the first call plus
     * three retries before giving up.
     */
    private void playDownloadFromMusic() {
        Log.debug(LOG_TAG, "playDownloadFromMusic: ");
        ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
        if (galleryBgmInfos == null || galleryBgmInfos.size() < 1) {
            Log.error(LOG_TAG, "run: list is null!");
            return;
        }

        GalleryBgmInfo download = galleryBgmInfos.get(galleryBgmInfos.size() - 1);
        if (download.isLoaded()) {
            MediaPlayHelper.getInstance().init(download.getAlbum(), env, download.getMusicDuration());
            MediaPlayHelper.getInstance().play(1f);
        } else {
            downloadRetryCount++;
            if (downloadRetryCount > 3) {
                return;
            }
            handler.postDelayed(() -> playDownloadFromMusic(), 100);
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);

        long time = System.currentTimeMillis();

        // With no saved download data, the cached gallery list is cleared before loading, so stale
        // entries are not carried over.
        if ("".equals(PreferencesUtil.readString("persist_on_awhile",
                "freedom_download_music_datas", ""))) {
            GallerySolnoRex.getInstance().clear();
        }

        GallerySolnoRex.getInstance().loadGalleryMusic(env.getContext());
        Log.debug(LOG_TAG, "attach: getGalleryBgm cost time: " + (System.currentTimeMillis() - time));


        Context context = env.getContext();
        // Launched from the music app with a fresh download: playback is deferred 500 ms, and the
        // state is marked unpaused so later resumes keep playing.
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            if (isDownloadJustNow(false)) {
                Log.debug(LOG_TAG, "onResume: isStartFromMusic ");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playDownloadFromMusic();
                    }

                }, 500);

                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_music_pause_state", "false");
            }
        }


        // A local track index handed over by the music app; the default "-1" means none was given.
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            String string = PreferencesUtil.readString("persist_on_awhile",
                    "freedom_creation_local_download_index", "-1");
            int index = SecurityUtil.parseInt(string);
            Log.debug(LOG_TAG, "onResume: ");
            if (index != -1) {
                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_music_pause_state", "false");
                ArrayList<GalleryBgmInfo> lists = GallerySolnoRex.getInstance().getMusicList();
                // An index at or past the list size is only logged, so nothing plays.
                if (lists == null || lists.size() <= index) {
                    Log.error(LOG_TAG, "run: lists size below than index " + index);
                } else {
                    GalleryBgmInfo info = lists.get(index);
                    MediaPlayHelper.getInstance().init(info.getAlbum(), env, info.getMusicDuration());
                    MediaPlayHelper.getInstance().play(1f);
                }
            }
        }
        // Everything from here is registered on each attach; detach removes only the black-screen
        // callback and the pre-capture handler.
        registerCaptureCallback();

        // The observer is created once and reused across picker launches; set registers it, and
        // PhotoObserver or onDestroy unregisters it.
        if (photoObserver == null) {
            photoObserver = new PhotoObserver(new Handler());
        }
        lifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        // The lifecycle and mode-switch services may be absent, in which case their callbacks are
        // simply not registered.
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        Log.debug(LOG_TAG, "attach: ");
        modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        env.getPlatformService().getService(BlackScreenService.class).
                addCallback(blackScreenCallback);

        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    /**
     * Entering the black screen frees the player and marks it paused. On exit rePlayMusic runs,
     * which plays only if the pause state reads "false" by then.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    PreferencesUtil.writeString("persist_on_awhile",
                            "freedom_creation_music_pause_state", "true");
                    MediaPlayHelper.getInstance().release();
                }

                @Override
                public void onExit() {
                    rePlayMusic(VelsaLiaVideoMusicFunction.this);
                }
            };

    @Override
    public void detach(boolean isRelease) {
        super.detach(isRelease);
        Log.debug(LOG_TAG,"detach: ");
        // Removes pending delayed starts and download retries, so none of them fires after detach.
        handler.removeCallbacksAndMessages(null);
        env.getPlatformService().getService(BlackScreenService.class).
                removeCallback(blackScreenCallback);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
    }

    /**
     * Chooses the current title in order of priority: an empty list gives the stored title or "";
     * a valid local index from the music app comes next, then a fresh download, and last the
     * stored title or the first entry's title.
     */
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        Log.debug(LOG_TAG, "get: ");
        ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
        if (galleryBgmInfos == null || galleryBgmInfos.size() < 1) {
            Log.error(LOG_TAG, "get: list is null!" + galleryBgmInfos);
            return read("persist_on_awhile",
                    "freedom_creation_music", "");
        }


        Context context = env.getContext();
        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            String string = PreferencesUtil.readString("persist_on_awhile",
                    "freedom_creation_local_download_index", "-1");
            int index = SecurityUtil.parseInt(string);
            if (index != -1) {
                ArrayList<GalleryBgmInfo> lists = GallerySolnoRex.getInstance().getMusicList();
                // Example: list of 4 and stored index "2": returns the third title and writes
                // "-1", so the next call no longer uses the index.
                if (lists != null && lists.size() > index) {
                    Log.debug(LOG_TAG, "use local music" + index);
                    PreferencesUtil.writeString("persist_on_awhile",
                            "freedom_creation_local_download_index", "-1");
                    return galleryBgmInfos.get(index).getTitle();
                }
            }
        }


        if (context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
            // Called with update false, so checking freshness here does not consume it;
            // getUiElements consumes it.
            if (isDownloadJustNow(false)) {
                Log.debug(LOG_TAG, "get: isStartFromMusic"
                        + galleryBgmInfos.get(galleryBgmInfos.size() - 1).getTitle());
                return galleryBgmInfos.get(galleryBgmInfos.size() - 1).getTitle();
            }
        }

        return read("persist_on_awhile",
                "freedom_creation_music",
                galleryBgmInfos.get(0).getTitle());
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FREEDOM_CREATION_VIDEO_MUSIC;
    }

    /**
     * Titles in list order followed by "more_music"; an empty or missing list gives an empty set,
     * so "more_music" is offered only when music exists.
     */
    @Override
    public ValueSetInterface getSupportedValueSet() {
        Log.debug(LOG_TAG, "getSupportedValueSet: ");
        ArrayList<String> list = new ArrayList<String>(10);
        ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
        if (galleryBgmInfos == null || galleryBgmInfos.size() == 0) {
            Log.error(LOG_TAG, "getSupportedValueSet: list is null!" + galleryBgmInfos);
            return new ValueSet().setValues(list);
        }

        for (int i = 0; i < galleryBgmInfos.size(); ++i) {
            GalleryBgmInfo bgm = galleryBgmInfos.get(i);
            list.add(bgm.getTitle());
        }

        list.add("more_music");
        ValueSet set = new ValueSet();
        return set.setValues(list);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface activityEnv) {
        // When vlog mode is supported, the function is off regardless of the main mode's
        // configuration.
        if (CustUtil.isVlogModeSupported()) {
            return false;
        }
        return MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.velsalia.VelsaLiaMode");
    }

    /**
     * Builds the picker items: entries from the first three list positions use the image at their
     * artist path as icon, a fourth entry is added only when the list has exactly four, and the
     * unselectable "more_music" item comes last. Returns null for an empty list.
     */
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        Log.debug(LOG_TAG, "getUiElements: ");
        ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
        if (galleryBgmInfos == null || galleryBgmInfos.size() == 0) {
            Log.error(LOG_TAG, "getUiElements: list is null!" + galleryBgmInfos);
            return null;
        }

        FixedUiElements elements = new FixedUiElements();
        NullLoadable nullLoadable = new NullLoadable();
        elements.setIconId(R.drawable.ic_page_indicator_more);
        for (int i = 0; i < 3; ++i) {
            GalleryBgmInfo bgm = galleryBgmInfos.get(i);
            UiElement element = new UiElement();
            element.setValue(bgm.getTitle());
            element.setTitleString(bgm.getTitle());
            element.setIconDrawable(Drawable.createFromPath(bgm.getArtist()));
            element.setExtraObject(nullLoadable);
            elements.add(element);
        }

        // The fourth entry's icon is read from a file named by its display name inside its artist
        // directory.
        if (galleryBgmInfos.size() == 4) {
            GalleryBgmInfo bgm = galleryBgmInfos.get(3);
            UiElement element = new UiElement();
            element.setValue(bgm.getTitle());
            element.setTitleString(bgm.getTitle());
            Context datrans_context = env.getContext();
            if (datrans_context instanceof Activity && ActivityUtil.isStartFromMusic((Activity) context)) {
                // Called with update true, so the picture is saved for a fresh download once and
                // its freshness is consumed.
                if (isDownloadJustNow(true)) {
                    MusicSaveHelper.savePicture(datrans_context, bgm);
                    Log.debug(LOG_TAG, "getUiElements: isStartFromMusic");
                }
            }
            element.setIconDrawable(Drawable.createFromPath(bgm.getArtist() + File.separator + bgm.getDisplayName()));
            // If that image file cannot be decoded, the download placeholder icon is used instead.
            if (element.getIconDrawable() == null) {
                Log.debug(LOG_TAG, "getUiElements: Download img is null, use placeholder");
                element.setIconDrawable(context.getDrawable(R.drawable.ic_function_freedom_creation_music_download));
            }
            element.setExtraObject(nullLoadable);
            elements.add(element);
        }

        UnselectableItem item = new UnselectableItem();
        elements.add(new UiElement().setIconId(R.drawable.ic_ssj_camera_music_selected).setValue("more_music")
                .setDescriptionString(context.getString(R.string.semantic_custom_playground))
                .setExtraObject(item));

        return elements;
    }

    @Override
    public boolean set(@NonNull String value, boolean isPersist, boolean isFromUser, boolean isFromAttach) {
        Log.debug(LOG_TAG, "set: " + value + ", currentValue = " + currentMusic + ", isPersist = " + isPersist + ", isFromUser = " + isFromUser + ", isFromAttach = " + isFromAttach);
        if (value == null) {
            Log.error(LOG_TAG, "set: value is null!");
            return false;
        }

        // A user tap on "more_music" launches the external picker; in the secure camera it unlocks
        // the keyguard and finishes the activity instead of launching.
        if (isFromUser && "more_music".equals(value)) {
            if (AppUtil.isInSecurityCamera()) {
                Context context = env.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    AppUtil.openSecurityKeyGuardIfNeed(activity);
                    SecurityUtil.safeFinishActivity(activity);
                }
                return true;
            }

            ReporterWrap.reportVelsaLiaMusicChoice(getPersistModeName(), true,
                    "more_music",
                    ReporterUtil.getCameraId(env.getCharacteristics()));
            // A new session id for each launch; the observer URI and the intent extra below both
            // use it.
            musicSessionId = System.currentTimeMillis();


            // A SecurityException is logged and the launch still goes ahead, but then no reply
            // will be observed.
            try {
                env.getContext().getContentResolver().
                        registerContentObserver(Uri.parse("content://com.android.mediacenter.PhotoProvider/"
                                        + musicSessionId),
                                true, photoObserver);
            } catch (SecurityException ex) {
                Log.error(LOG_TAG, "attach: SecurityException " + CameraUtil.getExceptionMessage(ex));
            }

            OpticalZoomSwitchService service = env.getPlatformService()
                    .getService(OpticalZoomSwitchService.class);
            if (service == null) {
                Log.error(LOG_TAG, "rememberZoomWhenJumpToMusic: opticalZoomSwitchService is null!");
            } else {
                // The current zoom is saved as a string before leaving the camera.
                PreferencesUtil.writeString("persist_on_awhile",
                        "freedom_creation_zoom", String.valueOf(service.getCurrentZoom()));
            }

            Intent intent = new Intent("com.android.mediacenter.BACKGROUND_MUSIC");
            intent.setPackage(MusicPackageInfo.getInstance().getPackageName());
            intent.putExtra("fromWhere", "camera");
            intent.putExtra("shortcutAction", getShortcutAction());
            Log.debug(LOG_TAG, "startAiMusicActivity: " + getShortcutAction());
            intent.putExtra("music_session_id", musicSessionId);

            try {
                // The picker is started only from an Activity context; failures are logged and the
                // method still returns true.
                if (env.getContext() instanceof Activity) {
                    env.getContext().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.error(LOG_TAG, "startAiMusicActivity exception happens:" + CameraUtil.getExceptionMessage(e));
            } catch (SecurityException exception) {
                Log.error(LOG_TAG, "startAiMusicActivity: " + CameraUtil.getExceptionMessage(exception));
            }
        }

        // "more_music" never becomes currentMusic and always returns true, whether it came from
        // the user or not.
        if ("more_music".equals(value)) {
            Log.debug(LOG_TAG, "set: MORE_MUSIC");
            return true;
        }

        // Same title tapped again: a playing track is paused and marked paused; a paused one is
        // re-initialised from the stored title and played, then marked unpaused.
        if (value.equals(currentMusic) && isFromUser) {
            if (MediaPlayHelper.getInstance().isPlaying()) {
                MediaPlayHelper.getInstance().pause();
                persist("persist_on_awhile", "freedom_creation_music_pause_state", "true");
                env.getUiService().setBypassedKeys(null);
                ReporterWrap.reportVelsaLiaMusicChoice(getPersistModeName(), false, currentMusic,
                        ReporterUtil.getCameraId(env.getCharacteristics()));
            } else {
                ArrayList<GalleryBgmInfo> galleryBgmInfos = GallerySolnoRex.getInstance().getMusicList();
                if (galleryBgmInfos != null && galleryBgmInfos.size() != 0) {
                    Log.error(LOG_TAG, "get: list is null!" + galleryBgmInfos);
                    String music = read("persist_on_awhile",
                            "freedom_creation_music",
                            galleryBgmInfos.get(0).getTitle());
                    MediaPlayHelper.getInstance().init(GallerySolnoRex.getInstance().getMusicPathByMusicName(music), env,
                            GallerySolnoRex.getInstance().getDurationByMusicName(music));
                    MediaPlayHelper.getInstance().play(1f);
                }
                MediaPlayHelper.getInstance().play(1f);
                persist("persist_on_awhile", "freedom_creation_music_pause_state", "false");
                ReporterWrap.reportVelsaLiaMusicChoice(getPersistModeName(), true, currentMusic,
                        ReporterUtil.getCameraId(env.getCharacteristics()));
            }
            resetMediaRecorder();
            return true;
        } else if (value.equals(currentMusic) && isFromAttach) {
            return true;
        }
        // The title is recorded before the pause check, so an attach while paused stores it
        // without starting playback.
        currentMusic = value;
        if ("true".equals(read("persist_on_awhile",
                "freedom_creation_music_pause_state", "true")) && isFromAttach) {
            return true;
        }
        // The player is reset before init so the previous track is dropped before the new one
        // starts.
        MediaPlayHelper.getInstance().reset();
        MediaPlayHelper.getInstance().init(GallerySolnoRex.getInstance().getMusicPathByMusicName(value), env,
                GallerySolnoRex.getInstance().getDurationByMusicName(value));
        MediaPlayHelper.getInstance().play(1f);
        persist("persist_on_awhile", "freedom_creation_music", value);
        // Only a user pick clears the pause state; a programmatic set plays the track but leaves
        // the stored pause state unchanged.
        if (isFromUser) {
            ReporterWrap.reportVelsaLiaMusicChoice(getPersistModeName(), true, currentMusic,
                    ReporterUtil.getCameraId(env.getCharacteristics()));
            persist("persist_on_awhile", "freedom_creation_music_pause_state", "false");
        }
        resetMediaRecorder();
        return true;
    }
}
