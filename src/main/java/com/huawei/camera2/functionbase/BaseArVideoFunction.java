/*
 * Records AR video clips and saves them to the media store. The recorder service callback drives
 * startRecording and stopRecording; each new capture is accepted only while recordState is IDLE.
 * startRecording builds the file name and media values, asks the GL render thread to record, waits
 * for the start and schedules an automatic stop. stopRecording shows the saving view and asks the
 * render thread to stop; handleRecordFinish then stores the video, resets the state to IDLE and
 * releases waitVideoSaved, which detach waits on before unregistering.
 */
package com.huawei.camera2.functionbase;

import outline.string.helper.util.LogFormatUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.huawei.camera2.api.internal.BaseARVideoFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.ui.element.materialview.MaterialTabView;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import java.util.List;
import java.util.Locale;

/**
 * Base class for ar video function,use with base classes of ArFunction.
 * <p>
 * 1.Use PreCaptureHandler to notify glPreCaptureHandler to recording video.
 * 2.Update thumbnail after recording success.
 * 3.Use stopRecording to save video.
 * </p>
 */
public class BaseArVideoFunction extends BaseArFunction {
    private static final String TAG = "BaseArVideoFunction";
    /**
     * wait for video saved.
     */
    private static final long WAIT_VIDEO_SAVED_TIMEOUT = 2000L;
    /**
     * Recording limit in milliseconds. It is also passed as the saved video's duration in
     * handleRecordFinish, so every saved request carries 10000 rather than a measured length.
     */
    private static final int MAX_RECORDING_DURATION = 10000;
    /**
     * media allow max recording duration.
     */
    private static final long RECORDING_MAX_DURATION = MAX_RECORDING_DURATION + 300L;
    /**
     * The two path prefixes are swapped both ways: the recorder may write under /mnt/media_rw/,
     * while the media store DATA value and the saved path use /storage/, e.g. /storage/X/DCIM/
     * becomes /mnt/media_rw/X/DCIM/ and back.
     */
    private static final String STORAGE = "/storage/";
    private static final String MEDIA_DICTIONARY = "/mnt/media_rw/";
    /**
     * Initial capacity for currentVideoValues; constructVideoValues puts at most nine entries.
     */
    private static final int CONTENT_VALUE_COUNT = 10;

    /**
     * main thread handle.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * pre-capture callback.
     */
    protected Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(CaptureParameter parameter, Promise promise) {
            // Cancelling here returns, so the GL handler does not run and done() is not called on
            // the same promise.
            if (getRecordState() != RecordState.IDLE) {
                // Rejecting here keeps a second recording from starting until handleRecordFinish
                // resets the state to IDLE.
                Log.debug(TAG, "cant start capture, current state is: " + recordState);
                promise.cancel();
                return;
            }
            if (glPreCaptureHandler != null) {
                glPreCaptureHandler.handle();
            }
            promise.done();
        }

        @Override
        public int getRank() {
            return 0;
        }
    };

    private String title;

    private String fileName;

    private long date;

    private ArEngine arEngine;

    private ContentValues currentVideoValues;

    private FullScreenView savingView;

    private final Object recordingStateLock = new Object();

    private RecordState recordState = RecordState.IDLE;

    /**
     * Record state.
     */
    protected enum RecordState {
        /**
         * Record state which is empty.
         */
        IDLE,

        /**
         * Recording state.
         */
        RECORDING
    }

    /**
     * Starts open, so detach does not block when nothing was recorded; stopRecording closes it and
     * handleRecordFinish reopens it.
     */
    private ConditionVariable waitVideoSaved = new ConditionVariable(true);

    /**
     * Whether the tab view needs restoring on detach.
     */
    boolean mIsCapture;

    MaterialTabView materialTabView;

    ScrollBarToggle tabViewSwitch;

    /**
     * Decide to show the tab or the ar menu to change the switch.
     */
    boolean isMaterialTabShow = true;

    /**
     * stop record runnable.
     */
    private Runnable stopRecordingRunnable = new StopRecordingRunnable(this);

    /**
     * Starts closed and is closed again before each start, so startRecording waits for that
     * recording's onRecordStarted.
     */
    private ConditionVariable waitVideoStarted = new ConditionVariable();

    /**
     * Registered with the recorder service in attach. UI-facing events are posted to the UI
     * thread, while capture and stopCapture run startRecording and stopRecording on the calling
     * thread, which can block for up to WAIT_VIDEO_SAVED_TIMEOUT.
     */
    private ArRecorderService.ArRecorderCallback arRecorderCallback = new ArRecorderService.ArRecorderCallback() {
        @Override
        public void preCapture() {
            Log.debug(TAG, "preCapture");
            ActivityUtil.runOnUiThread((Activity) context, new PreCaptureRunnable(BaseArVideoFunction.this));
        }

        @Override
        public void capture() {
            Log.debug(TAG, "capture");
            startRecording();
        }

        @Override
        public void stopCapture(ArRecorderService.RecorderListener listener) {
            Log.debug(TAG, "stopCapture");
            stopRecording(listener);
        }

        @Override
        public void preCaptureCancel() {
            Log.debug(TAG, "preCaptureCancel");
            ActivityUtil.runOnUiThread((Activity) context, new PreCaptureCancelRunnable(BaseArVideoFunction.this));
        }

        @Override
        public void onRecordProcessFailed() {
            Log.debug(TAG, "onRecordProcessFailed");
            ActivityUtil.runOnUiThread((Activity) context, new ProcessFailedRunnable(BaseArVideoFunction.this));
        }
    };

    /**
     * Construct function with specified context.
     *
     * @param context    Which the function will be bridged
     * @param configInfo Information to bring up the function
     */
    public BaseArVideoFunction(Context context, FunctionConfiguration configInfo) {
        super(context, configInfo);
    }

    /**
     * Needs title, date and fileName from startRecording before it runs. DATE_MODIFIED is in
     * seconds, so a date of 1700000000123 ms gives 1700000000.
     */
    private void constructVideoValues() {
        currentVideoValues = new ContentValues(CONTENT_VALUE_COUNT);
        currentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        currentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, date);
        currentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        currentVideoValues.put(MediaStore.Video.Media.DATE_MODIFIED, date / 1000);
        // At 0 or 180 degrees the height comes first: a 1920 wide by 1080 high display gives
        // "1080x1920", other orientations give "1920x1080".
        if (currentOrientation == 0 || currentOrientation == 180) {
            currentVideoValues.put(MediaStore.Video.Media.RESOLUTION,
                    Integer.toString(displayResolution.getHeight())
                            + "x"
                            + Integer.toString(displayResolution.getWidth()));
        } else {
            currentVideoValues.put(MediaStore.Video.Media.RESOLUTION,
                    Integer.toString(displayResolution.getWidth())
                            + "x"
                            + Integer.toString(displayResolution.getHeight()));
        }
        currentVideoValues.put(MediaStore.Video.Media.MIME_TYPE, MediaNameUtil.convertOutputFormatToMimeType(".mp4"));
        currentVideoValues.put(MediaStore.Video.Media.DATA, fileName);
        if (currentLocation != null) {
            currentVideoValues.put(MediaStore.Video.Media.LATITUDE, currentLocation.getLatitude());
            currentVideoValues.put(MediaStore.Video.Media.LONGITUDE, currentLocation.getLongitude());
        }
    }

    /**
     * Wraps the caller's listener. Only onRecordStopped is forwarded, after the pending auto-stop
     * is cancelled; onRecordFinish goes to handleRecordFinish instead of the caller.
     */
    private ArRecorderService.RecorderListener getRecorderListenerOnStop(
            final ArRecorderService.RecorderListener listener) {
        return new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStarted() {
                // Need to do thing, default blank implement.
            }

            @Override
            public void onRecordStopped() {
                mainHandler.removeCallbacks(stopRecordingRunnable);
                listener.onRecordStopped();
            }

            @Override
            public void onRecordFinish(String filePath, List<Bitmap> bitmaps) {
                handleRecordFinish(filePath);
            }
        };
    }

    /**
     * Runs when the render thread reports the finished file; it must end by opening
     * waitVideoSaved, or detach waits for the full timeout.
     */
    private void handleRecordFinish(String filePath) {
        Log onFinishEnter = Log.begin(TAG, "onRecordFinish");
        // Cancels the automatic stop in case the file finished before the maximum duration.
        mainHandler.removeCallbacks(stopRecordingRunnable);
        Bitmap stopPhoto = getThumbnailBitmap(filePath);
        if (thumbnailService != null && stopPhoto != null) {
            thumbnailService.updateThumbnail(stopPhoto);
        }

        // Store the video under the storage path instead of the media path.
        if  (filePath != null && filePath.startsWith(MEDIA_DICTIONARY)) {
            // The recorder may report the media path; the save request uses the storage path so it
            // matches the DATA value in currentVideoValues.
            filePath = filePath.replaceFirst(MEDIA_DICTIONARY, STORAGE);
        }
        // With no path nothing is stored, but the state is still reset and the waiters are still
        // released below.
        if (filePath != null) {
            SaveRequest.VideoSaveRequest videoRequest = new SaveRequest.VideoSaveRequest()
                    .setPath(filePath)
                    .setValues(currentVideoValues)
                    .setDuration(MAX_RECORDING_DURATION)
                    .setVideoUri(null);
            MediaSaveManager.instance().storeVideo(videoRequest);
        }

        // Returning to IDLE lets the pre-capture handlers accept the next recording.
        setRecordState(RecordState.IDLE);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof BaseARVideoFlowImpl) {
            ((BaseARVideoFlowImpl) captureFlow).onRecodingFinished();
        }

        if (context instanceof Activity) {
            // Ends the loading animation started by stopRecording and removes the saving view it
            // showed.
            ActivityUtil.runOnUiThread((Activity) context, () -> {
                Log.debug(TAG, "hideFullScreenView");
                if (uiController.getShutterButton() != null) {
                    Drawable shutterButtonDrawable = uiController.getShutterButton().getDrawable();
                    if (shutterButtonDrawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                        ((ModeConfiguration.ShutterButtonAnimatable) shutterButtonDrawable).completeLoading();
                    }
                }
                uiController.hideFullScreenView();
            });
        }
        // Report the recording duration.
        ReporterWrap.atArRecording(mode.getModeName(), Util.getVideDuration(filePath, null));
        onFinishEnter.end();
        // Opened last, so detach returns only after the save request and the state reset are done.
        waitVideoSaved.open();
    }

    /**
     * recordState is read and written under recordingStateLock because callbacks arrive on the
     * render, main and caller threads.
     */
    private void setRecordState(RecordState recordState) {
        synchronized (recordingStateLock) {
            this.recordState = recordState;
        }
    }

    /**
     * Does nothing until attach has fetched both views from arEngine. Otherwise exactly one of the
     * two is made visible, chosen by isMaterialTabShow.
     */
    final void showTabView() {
        if (materialTabView == null || tabViewSwitch == null) {
            return;
        }
        tabViewSwitch.setAlpha(1f);
        if (isMaterialTabShow) {
            materialTabView.setVisibility(View.VISIBLE);
            tabViewSwitch.setVisibility(View.GONE);
        } else {
            materialTabView.setVisibility(View.GONE);
            tabViewSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init must run first: arEngine is set there, and without it the tab views stay null and
     * showTabView does nothing.
     */
    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        bus.register(this);
        if (arRecorderService != null) {
            arRecorderService.addCallback(arRecorderCallback);
        }
        // Registers the preCaptureHandler field, not the handler built by getPreCaptureHandler.
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        if (arEngine != null) {
            materialTabView = arEngine.getMaterialTabView();
            tabViewSwitch = arEngine.getScrollBarToggle();
        }
    }

    /**
     * An active recording is stopped first, then detach waits up to 2000 ms for handleRecordFinish
     * before removing the callbacks, so save events during that wait still arrive.
     */
    @Override
    public void detach() {
        if (getRecordState() == RecordState.RECORDING) {
            // Cancels the pending auto-stop so it cannot fire after the capture flow has been
            // stopped here.
            mainHandler.removeCallbacks(stopRecordingRunnable);
            mode.getCaptureFlow().stopCapture(true);
        }
        // Material operate view in UI thread
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            // Restore the ar menu state.
            if (mIsCapture) {
                showTabView();
                mIsCapture = false;
            }
        });
        // Wait until the video is saved or the timeout expires.
        Log blockEnter = Log.begin(TAG, "mWaitVideoSaved.block");
        // If waitVideoSaved is still closed, e.g. the stop never produced a finished file, this
        // returns after the timeout.
        waitVideoSaved.block(WAIT_VIDEO_SAVED_TIMEOUT);
        blockEnter.end();
        // Unregistered only after the wait, so the save and finish events still reach this
        // function while the video is being saved.
        bus.unregister(this);
        if (arRecorderService != null) {
            arRecorderService.removeCallback(arRecorderCallback);
        }
        super.detach();
    }

    /**
     * Returns a new handler on each call. Unlike the field, it does not call glPreCaptureHandler,
     * and it records the capture parameter before calling done.
     */
    protected Mode.CaptureFlow.PreCaptureHandler getPreCaptureHandler() {
        return new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                RecordState captureAllowed = getRecordState();
                if (captureAllowed != RecordState.IDLE) {
                    Log.debug(TAG, "cant start capture, current state is: " + captureAllowed);
                    promise.cancel();
                    return;
                }
                addCaptureParameter(parameter);
                promise.done();
            }

            @Override
            public int getRank() {
                return 0;
            }
        };
    }

    /**
     * get recording state.
     *
     * @return recording state.
     */
    public RecordState getRecordState() {
        synchronized (recordingStateLock) {
            return recordState;
        }
    }

    /**
     * get thumbnail bitmap.
     *
     * @param   path the video path from which to extract the thumbnail.
     * @return     the video thumbnail bitmap.
     */
    public Bitmap getThumbnailBitmap(String path) {
        // May return null; handleRecordFinish then skips the thumbnail update.
        return BitmapUtil.getVideoFrame(path, null);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // ArEngine is fetched here and used in attach for the tab views.
        arEngine = environment.get(ArEngine.class);
        savingView = new SavingFullscreenView(context);
    }

    /**
     * restore black screen state.
     */
    public void restoreBlackScreen() {
        // empty implement
    }

    /**
     * when  start record.
     *
     * @return   true if record start success.
     */
    public boolean startRecording() {
        Log enter = Log.begin(TAG, "startRecording");
        // One timestamp feeds both the file title and the media values, so the name and DATE_TAKEN
        // match.
        date = System.currentTimeMillis();
        title = MediaNameUtil.createVideoName(date, 0);
        String path = glStorageService.getCameraPreferStoragePath();
        // The recorder writes through the media path when supported. The directory check below
        // runs on that rewritten path.
        if (Util.isSupportsMediaPath() && FileUtil.isExternalStoragePath(path)) {
            path = path.replaceFirst(STORAGE, MEDIA_DICTIONARY);
            Log.debug(TAG, "sdk api version less R, storage Path use media path");
        }
        fileName = LogFormatUtil.append(LogFormatUtil.newBuilder(path), title, ".mp4");

        if (!FileUtil.makeAndCheckDirectory(path)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", path));
            return false;
        }

        // Only the DATA value goes back to the storage prefix; the render thread still receives
        // the media path.
        if (fileName != null && fileName.startsWith(MEDIA_DICTIONARY)) {
            fileName = fileName.replaceFirst(MEDIA_DICTIONARY, STORAGE);
        }

        constructVideoValues();
        // Closed before the render thread is asked to start, so an open from an earlier recording
        // cannot let the wait below pass early.
        waitVideoStarted.close();
        BaseGLRenderThread renderThread = baseGlRenderThread;
        // The local copy is checked once, so a field cleared meanwhile cannot be dereferenced
        // below.
        if (renderThread == null) {
            return false;
        }
        ArRecorderService.RecorderListener listener = new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStarted() {
                ActivityUtil.runOnUiThread((Activity) context, new RecordStartedRunnable(BaseArVideoFunction.this));
                waitVideoStarted.open();
                // Stop recording automatically once the max duration is reached.
                mainHandler.postDelayed(stopRecordingRunnable, RECORDING_MAX_DURATION);
            }

            @Override
            public void onRecordStopped() {
                // Need to do thing, default blank implement.
            }

            @Override
            public void onRecordFinish(String filePath, List<Bitmap> bitmaps) {
                // Need to do thing, default blank implement.
            }
        };
        renderThread.startRecording(path, title, currentOrientation, listener);
        // Waits up to 2000 ms for onRecordStarted. The state becomes RECORDING even if the wait
        // times out, and the auto-stop is posted only when the start is reported.
        waitVideoStarted.block(WAIT_VIDEO_SAVED_TIMEOUT);
        // Set after the start call so the pre-capture handlers reject any new capture while
        // recording.
        setRecordState(RecordState.RECORDING);
        enter.end();
        return true;
    }

    /**
     * when stop record.
     *
     * @param listener the listener to handle message.
     */
    public void stopRecording(final ArRecorderService.RecorderListener listener) {
        // The UI work is posted, so the saving view may appear after the render thread has been
        // asked to stop.
        Log stopEnter = Log.begin(TAG, "stopRecording");
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            Drawable shutterButtonDrawable = uiController.getShutterButton().getDrawable();
            if (shutterButtonDrawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) shutterButtonDrawable).startLoading();
            }
            uiController.showFullScreenView(savingView);
            Log.debug(TAG, "showFullScreenView savingView");
            showTabView();
        });
        // Closed before stopping, so the open at the end of handleRecordFinish is what releases a
        // waiting detach.
        waitVideoSaved.close();
        if (baseGlRenderThread != null) {
            // With no render thread no finish event comes, and waitVideoSaved stays closed until a
            // later open.
            baseGlRenderThread.stopRecording(getRecorderListenerOnStop(listener));
        }
        // Hook for subclasses; it is empty in this class.
        restoreBlackScreen();
        stopEnter.end();
    }

}
