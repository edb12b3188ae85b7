/*
 * Records a short AR clip for a GIF mode, saves it through MediaSaveManager, then shows the
 * captured frames in a full-screen preview where text can be added before the preview is
 * dismissed. A capture request from the AR recorder service reaches startRecording, which names
 * the temp .mp4, builds its media values, starts a countdown and asks the render thread to record;
 * a main-thread runnable stops the capture after five seconds. A stop request reaches
 * stopRecording, which prepares the GIF view and asks the render thread to stop. The wrapped
 * listener then queues the save, resets the state to IDLE and reopens waitVideoSaved.
 * onMediaSaveFinished plays the frames in the GIF view, and hideGifView or detach tear the preview
 * down and delete the temp .mp4 files.
 */
package com.huawei.camera2.functionbase;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.BaseARVideoFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.modebase.NightCountDownTimer;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.ui.element.gif.GifImagePlayer;
import com.huawei.camera2.ui.element.recordingview.GifRecordingView;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.PluginContext;

import huawei.android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Base AR GIF function
 *
 */
public class BaseArGifFunction extends BaseArFunction implements MediaSaveManager.MediaSaveFinishedListener {
    private static final String TAG = "OSGI_NCAM_" + BaseArGifFunction.class
            .getSimpleName();
    /**
     * Passed as the first argument of startRecorder, and multiplied by COUNTDOWN_TIME for the
     * countdown timer: 5 * 1000 = 5000.
     */
    private static final int GIF_DURING_TIME = 1000;
    /**
     * Longest time detach blocks on waitVideoSaved, so detach goes on after 2 s even if
     * onRecordFinish never arrives.
     */
    private static final long WAIT_VIDEO_SAVED_TIMEOUT = 2000L;
    /**
     * Delay after onRecordStarted before stopRecordingRunnable ends the capture.
     */
    private static final long RECORDING_MAX_DURATION = 5000L;
    private static final int VIDEO_MODE_NORMAL = 0;
    private static final long MS_IN_S = 1000L;
    private static final int ORIENTATION_0 = 0;
    private static final int ORIENTATION_180 = 0;
    /**
     * Initial capacity for the ContentValues built in constructVideoValues; the map grows if more
     * keys are put.
     */
    private static final int CONTENT_VALUE_COUNT = 5;
    private static final String VIDEO_BASE_URI = "content://media/external/video/media";
    /**
     * Value that Cursor.getColumnIndex returns when the cursor has no such column.
     */
    private static final int INVALID_COLUMN_INDEX = -1;
    private static final String VIDEO_FORMAT_MP4 = ".mp4";
    /**
     * Temp directory for recorded .mp4 files under the camera's internal storage, resolved once
     * when the class is loaded.
     */
    private static final String GIF_VIDEO_TEMP_PATH = StorageUtil.getCameraInternalStoragePath(AppUtil.getContext())
            + "cache/";
    /**
     * External alternative that startRecording switches to when internal storage is short of
     * space.
     */
    private static final String GIF_VIDEO_TEMP_PATH_EXTERNAL = StorageUtil.getCameraExternalStoragePath(AppUtil
            .getContext()) + "cache/";
    private static final int COUNTDOWN_TIME = 5;
    private static final int MAX_RECORDING_DURATION = 5000;
    /**
     * Directory used by startRecording and deleteTempMp4; startRecording can switch it to the
     * external path and no shown code sets it back, so later recordings and clean-ups keep using
     * the external directory.
     */
    private String gifVideoTempPath = GIF_VIDEO_TEMP_PATH;
    /**
     * Lock held by stopRecording while it creates gifView and sets its exit listener.
     */
    private Object obj = new Object();
    /**
     * Created open, so detach does not wait unless stopRecording has closed it; onRecordFinish
     * opens it again on both the null-path and the saved-path branches.
     */
    private ConditionVariable waitVideoSaved = new ConditionVariable(true);
    /**
     * Path of the finished recording with any trailing ".tmp" removed, handed to GifImagePlayer
     * when the save finishes.
     */
    private String videoPath;
    /**
     * Media columns rebuilt at the start of each recording and attached to the save request in
     * onRecordFinish.
     */
    private ContentValues currentVideoValues;
    private String title;
    private String fileName;
    private long date;
    /**
     * Frames delivered with onRecordFinish; they are released by bitmapReleaseCallback, by the
     * null-path branch, or by onMediaSaveFinished when no gifView exists.
     */
    private List<Bitmap> bitmapGifList;
    private GifImagePlayer gifVideoPlayer;
    private GifFullScreenView gifFullScreenView;
    private GifView gifView;
    private StorageService storageService;
    private OnGifViewProcessListener onGifViewProcessListener;
    private GifRecordingView gifRecordingView;
    private NightCountDownTimer gifCountDownTimer;

    /**
     * IDLE lets a capture through the pre-capture handler; startRecording sets RECORDING after
     * asking the render thread to record, and onRecordFinish sets IDLE again.
     */
    private enum RecordState {
        IDLE, RECORDING
    }

    /**
     * Hook that only logs here; stopRecording calls it before building the GIF view, and
     * hideGifView and detach call stepOutPreview, so a subclass can override the pair.
     */
    protected void stepIntoPreview() {
        Log.debug(TAG, "stepIntoPreview");
    }

    protected void stepOutPreview() {
        Log.debug(TAG, "stepOutPreview");
    }

    /**
     * Full-screen wrapper for the GIF preview; back press tears the preview down through
     * hideGifView and returns true so the event is consumed.
     */
    public class GifFullScreenView extends SimpleFullScreenView {
        public GifFullScreenView(View view) {
            super(view);
        }

        @Override
        public boolean onBackPressed() {
            hideGifView();
            return true;
        }
    }

    /**
     * saveGif closes the preview through the same hideGifView path as the exit button.
     */
    public class OnGifViewProcessListener {
        public OnGifViewProcessListener() {
        }

        public void saveGif() {
            hideGifView();
        }
    }

    /**
     * Teardown order: stop the frame player, hide soft input before removing the GIF view's
     * children, drop the wrapper, hide the full-screen view, leave preview, then release the
     * render texture, delete temp .mp4 files and restore the screen. Each reference is
     * null-checked, so a second call only repeats the hooks and the file clean-up.
     */
    private void hideGifView() {
        String funName = "hideGifView";
        Log builder = Log.begin(TAG, funName);
        if (gifVideoPlayer != null) {
            gifVideoPlayer.stop();
            gifVideoPlayer = null;
        }
        if (gifView != null) {
            Log hiddenBuilder = Log.begin(TAG, "hideInput");
            gifView.hideInput();
            hiddenBuilder.end();
            gifView.removeAllViews();
            gifView = null;
        }
        if (gifFullScreenView != null) {
            gifFullScreenView = null;
        }
        if (uiController != null) {
            uiController.hideFullScreenView();
        }
        stepOutPreview();
        if (uiController != null) {
            uiController.hideFullScreenView();
        }
        releaseGifRenderSrfTex();
        deleteTempMp4();
        restoreBlackScreen();
        builder.end();
    }

    /**
     * Empty hook called near the end of hideGifView and detach, so a subclass can free its GIF
     * render texture there.
     */
    protected void releaseGifRenderSrfTex() {
    }

    public void restoreBlackScreen() {
    }

    /**
     * Runs stopRecordingRunnable on the main thread; its pending callbacks are removed when the
     * recording finishes or stops.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Timer for stop recording
    private Runnable stopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            // The state check keeps a timer that fires after the recording has ended from issuing
            // another stopCapture.
            if (getRecordState() == RecordState.RECORDING) {
                // stop recording when time is up
                mode.getCaptureFlow().stopCapture(true);
            }
        }
    };

    // Current recording state
    private RecordState recordState = RecordState.IDLE;

    /**
     * Guards recordState, which is read by the pre-capture handler and the main-thread timer and
     * written from startRecording and the recorder callbacks.
     */
    private Object recordingStateLock = new Object();

    /**
     * Bridge from the AR recorder service: capture starts a recording and stopCapture forwards the
     * caller's listener to stopRecording. Added in attach and removed in detach.
     */
    private ArRecorderService.ArRecorderCallback arRecorderCallback = new ArRecorderService.ArRecorderCallback() {
        @Override
        public void capture() {
            startRecording();
        }

        @Override
        public void stopCapture(ArRecorderService.RecorderListener listener) {
            stopRecording(listener);
        }
    };

    /**
     * Lets the bitmap release service free the current GIF frames; the same callback is also put
     * into the video save request.
     */
    private BitmapReleaseService.BitmapReleaseCallback bitmapReleaseCallback = new BitmapReleaseService
            .BitmapReleaseCallback() {
        @Override
        public void release() {
            BitmapUtil.releaseBitmap(bitmapGifList);
        }
    };

    /**
     * Full-screen view shown while recording; it hides every main UI area except the shutter
     * button, consumes back presses, accepts no events and is hidden on pause.
     */
    private FullScreenView recordingFullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            // The view is handed over as GONE; gifStart runs only after showFullScreenView, once
            // the recorder reports it has started.
            gifRecordingView.setVisibility(View.GONE);
            return gifRecordingView;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean isEnableCapture() {
            return true;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public boolean hasPreview() {
            return true;
        }

        @Override
        public boolean onBackPressed() {
            return true;
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            ArrayList<MainUiAears> hideAreaList = new ArrayList<>(1);
            hideAreaList.add(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
            return hideAreaList;
        }

        @Override
        public void onVisibilityChanged(int arg0) {
        }
    };

    public BaseArGifFunction(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Registers with the bus, both services, the capture flow and MediaSaveManager; detach removes
     * each registration.
     */
    @Override
    public void attach(Mode mode) {
        Log builder = Log.begin(TAG, "attach");
        super.attach(mode);
        bus.register(this);
        if (arRecorderService != null) {
            arRecorderService.addCallback(arRecorderCallback);
        }
        if (bitmapReleaseService != null) {
            bitmapReleaseService.addCallback(bitmapReleaseCallback);
        }
        // add pre-capture handler that rejects capture unless idle and adds the capture parameters
        Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 0;
            }

            @Override
            public void handle(CaptureParameter captureParameter, Promise promise) {
                RecordState state = getRecordState();
                // Capture needs the IDLE state. On reject the promise is cancelled and the handler
                // returns.
                if (state != RecordState.IDLE) {
                    Log.debug(TAG, "cant start capture, current state is: " + state);
                    promise.cancel();
                    return;
                }
                // Only an IDLE request reaches this point; the parameters are added before
                // promise.done lets the capture go on.
                addCaptureParameter(captureParameter);
                promise.done();
            }
        };
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        MediaSaveManager.instance().addMediaSaveFinishedListener(this);
        builder.end();
    }

    @Override
    public void detach() {
        Log builder = Log.begin(TAG, "detach");
        Log builderWait = Log.begin(TAG, "mWaitVideoSaved.block");
        // Blocks up to 2000 ms if stopRecording has closed the variable and onRecordFinish has not
        // yet reopened it, so the pending save request is issued before the callbacks are removed.
        waitVideoSaved.block(WAIT_VIDEO_SAVED_TIMEOUT);
        builderWait.end();
        bus.unregister(this);
        if (arRecorderService != null) {
            arRecorderService.removeCallback(arRecorderCallback);
        }
        if (bitmapReleaseService != null) {
            bitmapReleaseService.removeCallback(bitmapReleaseCallback);
        }
        if (gifVideoPlayer != null) {
            gifVideoPlayer.stop();
            gifVideoPlayer = null;
        }
        if (gifFullScreenView != null) {
            gifFullScreenView = null;
        }
        stepOutPreview();
        if (gifView != null) {
            Log.debug(TAG, "release gifview");
            // A final local is needed because gifView is nulled right below while removeAllViews
            // runs later on the UI thread.
            final GifView finalGifView = gifView;
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    finalGifView.removeAllViews();
                }
            });
            gifView = null;
        }
        deleteTempMp4();
        releaseGifRenderSrfTex();
        MediaSaveManager.instance().removeMediaSaveFinishedListener(this);
        super.detach();
        builder.end();
    }

    @Override
    public String getCurrentMaterialType() {
        // Reads the persisted material type, with "" as the default.
        return persistValueWriter.readMaterialType("");
    }

    public String getCurrentValue() {
        return currentMaterial;
    }

    @Override
    public void init(CameraEnvironment environment) {
        Log builder = Log.begin(TAG, "init");
        super.init(environment);
        storageService = platformService.getService(StorageService.class);
        builder.end();
    }

    /**
     * Builds the media row for the coming recording from the title, date and fileName set by
     * startRecording. date_modified is in seconds: date 12345 ms gives 12. With currentOrientation
     * 0 and a display 1080 wide and 1920 high, resolution is "1920x1080"; otherwise it is
     * "1080x1920". Latitude and longitude are added only when a location is known.
     */
    private void constructVideoValues() {
        currentVideoValues = new ContentValues(CONTENT_VALUE_COUNT);
        currentVideoValues.put("title", title);
        currentVideoValues.put("_display_name", title + VIDEO_FORMAT_MP4);
        currentVideoValues.put("datetaken", date);
        currentVideoValues.put("date_modified", date / MS_IN_S);
        if (currentOrientation == ORIENTATION_0) {
            currentVideoValues.put("resolution", Integer.toString(displayResolution.getHeight()) + "x"
                    + Integer.toString(displayResolution.getWidth()));
        } else {
            currentVideoValues.put("resolution", Integer.toString(displayResolution.getWidth()) + "x"
                    + Integer.toString(displayResolution.getHeight()));
        }
        currentVideoValues.put("mime_type", MediaNameUtil.convertOutputFormatToMimeType(VIDEO_FORMAT_MP4));
        currentVideoValues.put("_data", fileName);
        if (currentLocation != null) {
            currentVideoValues.put("latitude", currentLocation.getLatitude());
            currentVideoValues.put("longitude", currentLocation.getLongitude());
        }
    }

    /**
     * Removes each .mp4 in the current temp directory, first deleting its media-store row (found
     * or inserted by getVideoUri) and then the file. listFiles returns null when the directory is
     * missing or unreadable, and then nothing is removed; a failed file delete is only logged.
     */
    private void deleteTempMp4() {
        Log stopBuilder = Log.begin(TAG, "deleteTempMp4");
        File file = new File(gifVideoTempPath);
        File[] fileList = file.listFiles();
        if (fileList == null) {
            Log.warn(TAG, "deleteTempMp4 ignored, fileList is null");
            return;
        }
        for (File item : fileList) {
            if (item.getName().endsWith(VIDEO_FORMAT_MP4)) {
                Uri deleteUri = getVideoUri(pluginContext, item);
                if (deleteUri != null) {
                    DataBaseUtil.delete(pluginContext.getContentResolver(), deleteUri, null, null);
                }
                if (!item.delete()) {
                    Log.debug(TAG, "deleteTempMp4 file : error");
                }
            }
        }
        stopBuilder.end();
    }

    /**
     * Wraps the caller's listener for stopRecorder: onRecordFinish is handled here, and only
     * onRecordStopped is forwarded to the caller.
     */
    private ArRecorderService.RecorderListener getOnArRecordFinish(final ArRecorderService.RecorderListener listener) {
        return new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStarted() {
                // Only drops the reference; frames from an earlier recording are not released at
                // this point.
                bitmapGifList = null;
            }

            @Override
            public void onRecordFinish(String path, List<Bitmap> bitmapGifListTemp) {
                // get GIF bitmap list
                bitmapGifList = bitmapGifListTemp;

                // Cancels the 5-second timer so it cannot call stopCapture after the recording has
                // ended.
                mainHandler.removeCallbacks(stopRecordingRunnable);
                // A null path means nothing was recorded: the frames are released, the state and
                // the flow return to IDLE and the save-wait variable is reopened.
                if (path == null) {
                    Log.verbose(TAG, "outputPath is null, so nothing to do, and return");
                    BitmapUtil.releaseBitmap(bitmapGifList);
                    setRecordState(RecordState.IDLE);
                    if (mode != null && mode.getCaptureFlow() instanceof BaseARVideoFlowImpl) {
                        ((BaseARVideoFlowImpl) mode.getCaptureFlow()).onRecodingFinished();
                    }
                    waitVideoSaved.open();
                    return;
                }
                // The save uses the values from constructVideoValues and carries
                // bitmapReleaseCallback, so the save path can free the frames.
                SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest()
                        .setPath(path)
                        .setValues(currentVideoValues).setDuration(5000L)
                        .setVideoUri(null)
                        .setBitmapReleaseCallback(bitmapReleaseCallback);
                MediaSaveManager.instance().storeVideo(request);
                // The state returns to IDLE as soon as the save is queued, before it completes, so
                // a new capture can pass the pre-capture handler while onMediaSaveFinished is
                // still pending.
                setRecordState(RecordState.IDLE);
                if (mode != null) {
                    Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
                    if (captureFlow instanceof BaseARVideoFlowImpl) {
                        ((BaseARVideoFlowImpl) captureFlow).onRecodingFinished();
                    }
                }
                videoPath = path;
                // Strips a trailing ".tmp": "/x/a.mp4.tmp" has length 12, so substring(0, 8) gives
                // "/x/a.mp4".
                if (videoPath.endsWith(".tmp")) {
                    videoPath = path.substring(0, path.length() - 4);
                    Log.debug(TAG, "video path is " + videoPath);
                }
                Log.info(TAG, "onRecordFinish");
                waitVideoSaved.open();
            }

            @Override
            public void onRecordStopped() {
                // Cancels the stop timer and passes the event on to the caller's listener.
                mainHandler.removeCallbacks(stopRecordingRunnable);
                listener.onRecordStopped();
            }
        };
    }

    private RecordState getRecordState() {
        synchronized (recordingStateLock) {
            return recordState;
        }
    }

    /**
     * Pressed state shows pressedSrc with unpressedSrc drawn over it, because LayerDrawable draws
     * the first array entry at the bottom; other states show pressedSrc alone. StateListDrawable
     * uses the first entry whose state set matches, so the order of the addState calls matters.
     * Both shapes share the ar_save_button_radius corner radius.
     */
    private StateListDrawable getSaveButtonBackground() {
        int radius = AppUtil.getDimensionPixelSize(R.dimen.ar_save_button_radius);
        GradientDrawable unpressedSrc = new GradientDrawable();
        unpressedSrc.setColor(context.getColor(R.color.ar_save_color));
        unpressedSrc.setCornerRadius(radius);

        GradientDrawable pressedSrc = new GradientDrawable();
        pressedSrc.setCornerRadius(radius);
        pressedSrc.setColor(getSaveButtonColor());

        Drawable[] layerDrawable = {pressedSrc, unpressedSrc};
        LayerDrawable ld = new LayerDrawable(layerDrawable);

        StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, ld);
        // unpressed but enable
        backgroundDrawable.addState(new int[]{-android.R.attr.state_pressed}, pressedSrc);
        // unpressed but not enable
        backgroundDrawable.addState(new int[]{-android.R.attr.state_enabled}, pressedSrc);
        return backgroundDrawable;
    }

    /**
     * Uses the ar_save_press resource color when isDmSupported returns true, otherwise the product
     * theme color.
     */
    private int getSaveButtonColor() {
        return CustomConfigurationUtil.isDmSupported() ? AppUtil.getThemeContext().getResources().getColor(R.color.ar_save_press) : UiUtil.getProductThemeColor();
    }

    private void setRecordState(RecordState state) {
        synchronized (recordingStateLock) {
            recordState = state;
        }
    }

    /**
     * Returns false when the temp directory cannot be made or the render thread is missing; the
     * state then stays IDLE. On success it returns true after setting RECORDING.
     */
    private boolean startRecording() {
        String methodName = "startRecording";
        Log builder = Log.begin(TAG, methodName);
        date = System.currentTimeMillis();
        // Dashes are removed from a random UUID, leaving 32 hex characters used both as the media
        // title and as the file name.
        title = UUID.randomUUID().toString().replace("-", "");
        // Switches to the external cache only when internal storage is short and the storage
        // service reports enough space; otherwise the current path is kept.
        if (!StorageUtil.isInternalStorageHasEnoughStorageSpace() && storageService.hasEnoughStorageSpace()) {
            gifVideoTempPath = GIF_VIDEO_TEMP_PATH_EXTERNAL;
            Log.debug(TAG, "startRecording PATH_EXTERNAL:" + gifVideoTempPath);
        }
        fileName = gifVideoTempPath + title + VIDEO_FORMAT_MP4;
        if (!FileUtil.makeAndCheckDirectory(gifVideoTempPath)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s",
                    gifVideoTempPath));
            return false;
        }
        Log.debug(TAG, "storagePath: " + gifVideoTempPath);
        constructVideoValues();
        // begin timer countdown
        startTimerCountDown();

        if (baseGlRenderThread == null) {
            Log.error(TAG, "startRecording baseGlRenderThread is null");
            return false;
        }
        // Only onRecordStarted acts here: it posts the 5000 ms stop timer and, on the UI thread,
        // shows the recording view and starts its animation. Finish and stop events go to the
        // listener given to stopRecorder.
        ArRecorderService.RecorderListener arRecorderListener = new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStarted() {
                mainHandler.postDelayed(stopRecordingRunnable, RECORDING_MAX_DURATION);
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        Log.debug(TAG, "showFullScreenView recording");
                        uiController.showFullScreenView(recordingFullScreenView);
                        gifRecordingView.gifStart();
                    }
                });
            }

            @Override
            public void onRecordFinish(String path, List<Bitmap> list) {
            }

            @Override
            public void onRecordStopped() {
            }
        };

        baseGlRenderThread.startRecorder(GIF_DURING_TIME, arRecorderListener);

        // From here the pre-capture handler rejects new captures until onRecordFinish sets IDLE
        // again.
        setRecordState(RecordState.RECORDING);
        builder.end();
        return true;
    }

    private void startTimerCountDown() {
        // Created with 5 * 1000 = 5000 and 100; start is posted to the UI thread only when context
        // is an Activity.
        gifCountDownTimer = new NightCountDownTimer(context, COUNTDOWN_TIME * GIF_DURING_TIME, 100);
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    gifCountDownTimer.start();
                }
            });
        }
    }

    private void stopTimerCountDown() {
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                // The null check covers a stop that arrives before any countdown was created.
                if (gifCountDownTimer != null) {
                    gifCountDownTimer.onCancel();
                }
            }
        });
    }

    /**
     * Order matters: close waitVideoSaved so detach waits for the save hand-off, enter preview,
     * create the GIF view and wrapper if absent and point the exit button at hideGifView, cancel
     * the countdown, then ask the render thread to stop. The view must exist before
     * onMediaSaveFinished runs, which otherwise only releases the frames.
     */
    private void stopRecording(final ArRecorderService.RecorderListener listener) {
        if (onGifViewProcessListener == null) {
            onGifViewProcessListener = new OnGifViewProcessListener();
        }
        String methodName = "stopRecording";
        Log builder = Log.begin(TAG, methodName);

        waitVideoSaved.close();
        Log muteBuilder = Log.begin(TAG, "muteClick to stop");
        stepIntoPreview();
        muteBuilder.end();
        synchronized (obj) {
            if (gifView == null) {
                gifView = new GifView(context);
                gifView.inflateView();
                gifFullScreenView = new GifFullScreenView(gifView);
            }
            gifView.setExitButtonListener(new Runnable() {
                @Override
                public void run() {
                    hideGifView();
                }
            });
        }
        // stop timer countdown
        stopTimerCountDown();

        baseGlRenderThread.stopRecorder(getOnArRecordFinish(listener));
        builder.end();
    }

    /**
     * Looks up the media-store row whose _data equals the file's canonical path and returns
     * VIDEO_BASE_URI with the row id appended, e.g. id 42 gives ".../42". With no row, an existing
     * file gets a new row holding only DATA and the inserted Uri is returned; a missing file or an
     * unresolvable path gives null. The cursor is closed in the finally block on every path.
     */
    private Uri getVideoUri(PluginContext context, File file) {
        String canonicalPath = null;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (SecurityException | IOException e) {
            Log.error(TAG, "getVideoUri can not get file path.");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID},
                    "_data=? ",
                    new String[]{canonicalPath},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                if (idIndex == INVALID_COLUMN_INDEX) {
                    Log.warn(TAG, "getVideoUri cursor column index is null");
                    return null;
                }
                int id = cursor.getInt(idIndex);
                Uri videoUri = Uri.parse(VIDEO_BASE_URI);
                if (videoUri == null) {
                    Log.warn(TAG, "baseUri is null");
                    return null;
                }
                return Uri.withAppendedPath(videoUri, "" + id);
            }

            if (!file.exists()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, canonicalPath);
            return DataBaseUtil.insert(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Without a gifView the frames are released and nothing is shown. Otherwise a player is
     * created once for the GIF view's video view and given the latest frames and videoPath.
     * Focusing or clicking the text field enables the save button, and a focus gain is reported as
     * a user action. Playback starts on the UI thread only if the wrapper still exists.
     */
    @Override
    public void onMediaSaveFinished(Uri uri, int result) {
        if (gifView == null) {
            Log.warn(TAG, "onMediaSaveFinished ignored, gifView is null.");
            BitmapUtil.releaseBitmap(bitmapGifList);
            return;
        }
        if (gifVideoPlayer == null) {
            gifVideoPlayer = new GifImagePlayer(gifView.getGifVideoView().orElse(null));
        }
        gifVideoPlayer.setBitmapList(bitmapGifList);

        GifImagePlayer.setVideoPath(videoPath);

        EditText editText = gifView.getEditText();

        final Button button = gifView.getButton();
        UiInfo uiInfo = ActivityUtil.getCameraEnvironment(context).get(UiInfo.class);
        // Half the main view width: a mainViewWidth of 1080 gives a 540-pixel button.
        button.setWidth(uiInfo.mainViewWidth / 2);
        button.setBackground(getSaveButtonBackground());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button.setEnabled(true);
                    Log.debug(TAG, "click to add text");
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_GIFMODE_CLICK,
                            "click to add text");
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setEnabled(true);
                Log.debug(TAG, "click editText to add text");
            }
        });

        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (gifFullScreenView != null) {
                    uiController.showFullScreenView(gifFullScreenView);
                    gifVideoPlayer.start();
                } else {
                    Log.debug(TAG, "mGifFullScreenView is null");
                }
            }
        });
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Created here so that recordingFullScreenView.getView has a view to return once recording
        // starts.
        gifRecordingView = new GifRecordingView(context);
        gifRecordingView.inflateView();
    }
}
