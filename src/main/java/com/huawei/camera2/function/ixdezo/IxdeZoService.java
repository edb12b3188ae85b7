/*
 * Records video from the IxdeZo GL render thread and saves it, either through MediaStore or as a
 * plain file. The recorder service reaches start, pause, resume, snapshot and stop through the
 * inner TwinsRecorderCallback. That callback forwards to private methods that build RecordParams,
 * prepare a MediaStore entry and hand the work to the render thread. Shared state (current video
 * values, URI, open descriptor, record state) carries one recording from startRecording through
 * stopRecording to onRecordFinished. The lifecycle runs init, preAttach, attach, detach, destroy;
 * detach may stop a running recording and waits briefly for its save before unregistering
 * listeners.
 */
package com.huawei.camera2.function.ixdezo;

import outlined.shared.helper.util.LogHelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.RecordStateService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailExecutor;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.ixdezo.audio.AudioPresenter;
import com.huawei.camera2.function.ixdezo.pip.PicInPicOnTouchListener;
import com.huawei.camera2.function.ixdezo.pip.PicInPicPositionModel;
import com.huawei.camera2.function.ixdezo.splitscreen.SplitScreenOnDoubleTapListener;
import com.huawei.camera2.functionbase.OnUriGeneratedCallback;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.UriUtil;
import com.huawei.camera2.utils.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class IxdeZoService extends IxdeZoExtension {
    /**
     * Modes named here get isSingleFlow set to true in preAttach; every other mode gets false.
     */
    private static final List<String> MODES_USE_SINGLE_FLOW = Arrays.asList("com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
    private static final int CONTENT_VALUE_COUNT = 10;
    /**
     * Separator placed between the two dimensions of the resolution string written to the video's
     * content values.
     */
    private static final String RESOLUTION_FLAG = "x";
    private static final String TAG = "IxdeZoService";
    private AudioPresenter audioPresenter;
    private Location currentLocation;
    /**
     * Metadata for the recording in progress: built in startRecording, used for the MediaStore
     * insert, refreshed in updateCurrentVideoValues and passed to the save request.
     */
    private ContentValues currentVideoValues;
    /**
     * Writable descriptor on the MediaStore URI, opened in prepareVideoUri; updateThumbnail reads
     * through it and storeVideo closes it.
     */
    private AssetFileDescriptor descriptor;
    /**
     * Set on each resolution change and read by constructVideoValues to fill the resolution
     * column.
     */
    private Size displayResolution;
    private SplitScreenOnDoubleTapListener doubleTapListener;
    /**
     * Latest device orientation in degrees from onOrientationChanged, used when no frozen
     * orientation is set.
     */
    private int orientation;
    private View.OnTouchListener pipTouchListener;
    /**
     * MediaStore row of the current recording; it keeps its previous value when prepareVideoUri
     * returns early.
     */
    private Uri videoUri;
    /**
     * Main-looper handler that runs the automatic stop timer.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards recordState; every read and write goes through getRecordState and setRecordState.
     */
    private final Object recordingStateLock = new Object();
    private RecordStateService.RecordState recordState = RecordStateService.RecordState.IDLE;
    /**
     * Starts open, so a detach with no save pending does not wait; stopRecording closes it and the
     * finish callback opens it again.
     */
    private ConditionVariable waitVideoSaved = new ConditionVariable(true);
    /**
     * Lets a capture through only while no recording is running.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise callback) {
            // A non-IDLE state cancels the capture and returns, so done() is not called then.
            if (IxdeZoService.this.getRecordState() != RecordStateService.RecordState.IDLE) {
                callback.cancel();
                return;
            }
            callback.done();
        }

        @Override
        public int getRank() {
            return 0;
        }
    };
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String currentResolution, boolean isForce) {
        }

        @Override
        public void onPostChangeResolution(String currentResolution, boolean ignored) {
            // Converts the resolution string to a Size, kept for the resolution column of later
            // recordings.
            IxdeZoService.this.displayResolution = SizeUtil.convertSizeStringToSize(currentResolution);
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean ignored) {
        }
    };
    /**
     * Posted 1,860,000 ms (31 minutes) after a recording starts; if recording is still running
     * then, it stops the capture through the capture flow. It is removed when recording stops,
     * finishes or the service detaches.
     */
    private Runnable stopRecordingRunnable = () -> {
        if (isRecording()) {
            this.mode.getCaptureFlow().stopCapture(true);
        }
    };
    private TwinsRecorderCallback twinsRecorderCallback = new TwinsRecorderCallback();

    /**
     * Bridges the recorder service to this service and holds an optional frozen orientation for
     * the next start.
     */
    private class TwinsRecorderCallback extends ArRecorderService.ArRecorderCallback implements OrientationFreezer {
        /**
         * -1 means no orientation is frozen.
         */
        private int frozenOrientation;

        private TwinsRecorderCallback() {
            this.frozenOrientation = -1;
        }

        @Override
        public void freezeOrientation(int orientation) {
            this.frozenOrientation = orientation;
        }

        @Override
        public void unfreezeOrientation() {
            this.frozenOrientation = -1;
        }

        @Override
        public void capture(boolean isRecordAudio) {
            // Uses the frozen orientation when one is set, else the current one. For example,
            // frozen 90 with current 180 records at 90, while after unfreeze it records at 180.
            boolean isSuccess = IxdeZoService.this.startRecording(this.frozenOrientation == -1 ? IxdeZoService.this.orientation : this.frozenOrientation, isRecordAudio);
            String tag = IxdeZoService.TAG;
            LogHelper.logResult("start success ", isSuccess, tag);
        }

        @Override
        public void pause() {
            IxdeZoService.this.pauseRecording();
        }

        @Override
        public void resume() {
            IxdeZoService.this.resumeRecording();
        }

        @Override
        public void takePicture(CaptureListener.TextureSaveListener listener) {
            IxdeZoService.this.takePictureInRecording(listener);
        }

        @Override
        public void capture() {
            // Starting without the flag always asks for audio.
            capture(true);
        }

        @Override
        public void stopCapture(ArRecorderService.RecorderListener listener) {
            IxdeZoService.this.stopRecording(listener);
        }
    }

    public IxdeZoService(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // Assigned before the superclass preAttach runs, so the flag already holds its value
        // during that call; a null mode yields false.
        this.isSingleFlow = mode != null && MODES_USE_SINGLE_FLOW.contains(mode.getModeName());
        super.preAttach(mode);
        Size mainScreenSize = initMainScreenSize(this.context);
        // The audio presenter is built before the picture-in-picture listener because that
        // listener's initServices receives the presenter.
        initAudioPresenter(mainScreenSize);
        initPicInPicTouchListener(mainScreenSize);
        AudioPresenter presenter = this.audioPresenter;
        if (presenter != null) {
            presenter.preAttach(mode, this.pipPosModel);
        }
        createGlRenderThread();
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Registers for the sticky orientation and location events, so their last posted values
        // arrive right away.
        this.bus.register(this);
        // The recorder callback is added only when the record switch face state is off; detach
        // checks the same flag before removing it.
        if (this.arRecorderService != null && !AppUtil.isRecordSwitchFaceState()) {
            this.arRecorderService.addCallback(this.twinsRecorderCallback);
        }
        mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        this.doubleTapListener = new SplitScreenOnDoubleTapListener(this.context, this, mode.getModeName());
        // A new listener is built on every attach and removed again in detach.
        this.uiController.addPreviewTouchListener(this.doubleTapListener);
    }

    @Override
    public void detach() {
        // A running recording is stopped and its pending automatic stop cancelled before teardown.
        if (isRecording() && !AppUtil.isRecordSwitchFaceState()) {
            this.mainHandler.removeCallbacks(this.stopRecordingRunnable);
            this.mode.getCaptureFlow().stopCapture(true);
        }
        Log begin = Log.begin(TAG, "waitVideoSaved.block");
        // Waits at most 2000 ms for onRecordFinish to reopen the condition; with no stop in
        // progress it returns at once.
        this.waitVideoSaved.block(2000);
        begin.end();
        this.bus.unregister(this);
        // Clears any frozen orientation so the next attach starts without one.
        this.twinsRecorderCallback.unfreezeOrientation();
        if (this.arRecorderService != null && !AppUtil.isRecordSwitchFaceState()) {
            this.arRecorderService.removeCallback(this.twinsRecorderCallback);
        }
        this.uiController.removePreviewTouchListener(this.doubleTapListener);
        removePicInPicTouchListener();
        AudioPresenter presenter = this.audioPresenter;
        if (presenter != null) {
            presenter.detach(this.mode);
        }
        super.detach();
    }

    @Override
    public void destroy() {
        // Removes the callback added in init.
        ResolutionService resolutionService = this.resolutionService;
        if (resolutionService != null) {
            resolutionService.removeResolutionCallback(this.resolutionCallback);
        }
        super.destroy();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        this.orientation = event.getOrientationChanged();
        // When the main view is rotated 90 degrees anticlockwise, the orientation is shifted by 90
        // and wrapped; for example 270 becomes 0 and 90 becomes 180.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            this.orientation = (this.orientation + 90) % 360;
        }
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        // The stored location is copied into each new recording's params in initVideoParam.
        this.currentLocation = event.getLocation();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        ResolutionService resolutionService = this.resolutionService;
        if (resolutionService != null) {
            // Registered once here and removed in destroy, not on each attach.
            resolutionService.addResolutionCallback(this.resolutionCallback);
        }
    }

    public void onDoubleTapPreviewArea() {
        IxdeZoGlRenderThread ixdeZoGlRenderThread = this.glRenderThread;
        if (ixdeZoGlRenderThread != null) {
            // The event is posted only when a render thread exists to swap the views.
            ixdeZoGlRenderThread.swapTopAndBottom();
            this.bus.post(new GlobalChangeEvent.IxdeZoDoubleTapEvent());
        }
    }

    /**
     * Finishes a recording once the render thread reports its output path; an empty path takes the
     * failure branch.
     */
    private void onRecordFinished(String outPath) {
        if (this.mode == null) {
            Log.error(TAG, "onRecordFinished mode is null");
        } else if (!(this.context instanceof Activity)) {
            Log.error(TAG, "onRecordFinished error, error context");
        } else if (TextUtils.isEmpty(outPath)) {
            Log.info(TAG, "stop recording error, delete uri " + this.videoUri);
            // Deletes the row that prepareVideoUri inserted for this recording.
            DataBaseUtil.delete(this.context.getApplicationContext().getContentResolver(), this.videoUri, null, null);
        } else {
            Log begin = Log.begin(TAG, "onRecordFinished");
            // The recording is over, so the automatic stop is no longer needed.
            this.mainHandler.removeCallbacks(this.stopRecordingRunnable);
            // Runs before storeVideo because the frame may be read through the descriptor that
            // storeVideo closes.
            updateThumbnail(outPath);
            storeVideo(outPath);
            // Back to IDLE, so the pre-capture handler lets captures through again.
            setRecordState(RecordStateService.RecordState.IDLE);
            Mode.CaptureFlow captureFlow = this.mode.getCaptureFlow();
            if (captureFlow instanceof BaseIxdeZoFlowImpl) {
                ((BaseIxdeZoFlowImpl) captureFlow).onRecodingFinished();
            }
            // The shutter animation changes on the UI thread, and only if the shutter drawable
            // exists.
            ActivityUtil.runOnUiThread((Activity) this.context, () -> {
                if (isShutterButtonReady()) {
                    hideShowSavingView();
                }
            });
            // Adds the file's duration to the mode's accumulated video time.
            ReporterWrap.atVideoTimeAccumulate(this.mode.getModeName(), Util.getVideDuration(outPath, null));
            begin.end();
        }
    }

    /**
     * Runs only on API 30 and above with MediaStore saving: it inserts a row and opens a writable
     * descriptor so the render thread writes through the URI. Otherwise params keep only the file
     * path.
     */
    private void prepareVideoUri(IxdeZoHandler.RecordParams params) {
        if (Build.VERSION.SDK_INT < 30 || !isAddToMediaStore()) {
            String tag = TAG;
            Log.info(tag, "less than R, sdk= " + Build.VERSION.SDK_INT + ", or not add to media store");
            return;
        }
        ContentResolver resolver = this.context.getApplicationContext().getContentResolver();
        this.videoUri = DataBaseUtil.insert(resolver, params.title, this.currentVideoValues, true);
        this.descriptor = MediaStoreUtil.getFileDescriptorFromUri(resolver, this.videoUri, "w");
        FileDescriptor outFd = null;
        AssetFileDescriptor assetFileDescriptor = this.descriptor;
        if (assetFileDescriptor != null) {
            Log.info(TAG, "get fd success");
            outFd = assetFileDescriptor.getFileDescriptor();
        }
        // Without a descriptor, params get no fd or URI and recording goes to params.filePath.
        if (outFd != null) {
            String tag = TAG;
            Log.debug(tag, "video outFd is " + outFd);
            Log.debug(tag, "video uri " + this.videoUri);
            params.fileDescriptor = outFd;
            params.uri = this.videoUri;
        }
        LogHelper.appendAndLog(LogHelper.newBuilder("video outFile is "), params.filePath, TAG);
    }

    /**
     * Builds the MediaStore columns for a new recording from its params.
     */
    private ContentValues constructVideoValues(int videoOrientation, IxdeZoHandler.RecordParams params) {
        ContentValues values = new ContentValues(10);
        values.put("title", params.comment);
        values.put("_display_name", params.comment + ".mp4");
        values.put("datetaken", Long.valueOf(params.timestamp));
        // MediaStore date_modified is in seconds, so 12345678 ms becomes 12345.
        values.put("date_modified", Long.valueOf(params.timestamp / 1000));
        values.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + "Camera");
        // The raw path column is set only when the file is not written through a MediaStore URI;
        // storeVideo reads it back in that case.
        if (Build.VERSION.SDK_INT < 30 || !isAddToMediaStore()) {
            values.put("_data", params.filePath);
        }
        // At orientation 0 the dimensions are swapped: a 1920x1080 display resolution is written
        // as "1080x1920", and any other orientation writes "1920x1080".
        if (videoOrientation == 0) {
            values.put("resolution", this.displayResolution.getHeight() + RESOLUTION_FLAG + this.displayResolution.getWidth());
        } else {
            values.put("resolution", this.displayResolution.getWidth() + RESOLUTION_FLAG + this.displayResolution.getHeight());
        }
        values.put("mime_type", MediaNameUtil.convertOutputFormatToMimeType(".mp4"));
        Location location = params.location;
        if (location != null) {
            values.put("latitude", Double.valueOf(location.getLatitude()));
            values.put("longitude", Double.valueOf(params.location.getLongitude()));
        }
        return values;
    }

    /**
     * On API 30 and above this refreshes the name and times to the moment of saving; below that,
     * the values from the start stay.
     */
    private void updateCurrentVideoValues() {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        long dateTaken = System.currentTimeMillis();
        // Title and display name become a new time-based name, with ".mp4" appended for the
        // display name.
        String title = MediaNameUtil.createVideoName(dateTaken, 0);
        String fileName = LogHelper.concat(title, ".mp4");
        this.currentVideoValues.put("datetaken", Long.valueOf(dateTaken));
        this.currentVideoValues.put("title", title);
        this.currentVideoValues.put("_display_name", fileName);
        this.currentVideoValues.put("date_modified", Long.valueOf(dateTaken / 1000));
    }

    /**
     * Builds params, renames on a label clash, checks the directory, prepares metadata and URI,
     * then starts the render thread. Returns false when the render thread is missing or the
     * directory can't be used.
     */
    private boolean startRecording(int videoOrientation, boolean isRecordAudio) {
        if (this.glRenderThread == null) {
            Log.error(TAG, "start recording error, glRenderThread is null");
            return false;
        }
        Log begin = Log.begin(TAG, "startRecording");
        IxdeZoHandler.RecordParams params = initVideoParam(isRecordAudio);
        params.orientation = videoOrientation;
        ContentResolver resolver = this.context.getApplicationContext().getContentResolver();
        // If a video with the same label already exists, a name one second later is built and the
        // label, comment and path are replaced to match.
        if (MediaStoreUtil.queryIfSameVideoTileExisted(this.videoUri, resolver, params.label)) {
            String videoName = MediaNameUtil.createVideoNameDelayOneSeconds(params.timestamp, 0);
            String newLabel = LogHelper.concat(videoName, ".mp4");
            StringBuilder newFilePath = new StringBuilder();
            newFilePath.append(params.title);
            newFilePath.append(newLabel);
            params.label = newLabel;
            params.comment = videoName;
            // params.title holds the directory, so the new path is that directory plus the new
            // label.
            params.filePath = newFilePath.toString();
            String tag = TAG;
            LogHelper.logDebug("file rename delay 1s ", newLabel, tag);
        }
        if (!FileUtil.makeAndCheckDirectory(params.title)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "dir is not available: %s", params.title));
            return false;
        }
        // Values are built before prepareVideoUri because the MediaStore insert uses them.
        this.currentVideoValues = constructVideoValues(videoOrientation, params);
        prepareVideoUri(params);
        startRecord(params);
        begin.end();
        return true;
    }

    private void startRecord(IxdeZoHandler.RecordParams params) {
        // Opened by onRecordStarted so the caller can wait for the render thread to begin.
        final ConditionVariable startRecording = new ConditionVariable(false);
        this.glRenderThread.startRecording(params, new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStarted() {
                startRecording.open();
                // Arms the automatic stop timer once recording has actually started.
                IxdeZoService.this.mainHandler.postDelayed(IxdeZoService.this.stopRecordingRunnable, 1860000);
            }

            @Override
            public void onRecordFinish(String outPath, List<Bitmap> list) {
            }

            @Override
            public void onRecordStopped() {
            }
        });
        // Waits at most 2000 ms; the state becomes RECORDING once the wait returns, whether it was
        // opened or timed out.
        startRecording.block(2000);
        setRecordState(RecordStateService.RecordState.RECORDING);
    }

    /**
     * Asks the render thread to stop. The caller's listener hears onRecordStopped, while saving
     * runs through onRecordFinished.
     */
    private void stopRecording(final ArRecorderService.RecorderListener listener) {
        if (this.glRenderThread == null) {
            Log.error(TAG, "stopRecording error, glRenderThread is null");
        } else if (!(this.context instanceof Activity)) {
            Log.error(TAG, "stopRecording error, error context");
        } else {
            Log begin = Log.begin(TAG, "stopRecording");
            ActivityUtil.runOnUiThread((Activity) this.context, () -> {
                if (isShutterButtonReady()) {
                    showSavingView();
                }
            });
            // Closed before stopping so detach blocks until onRecordFinish reopens it.
            this.waitVideoSaved.close();
            this.glRenderThread.stopRecording(new ArRecorderService.RecorderListener() {
                @Override
                public void onRecordStarted() {
                }

                @Override
                public void onRecordFinish(String outPath, List<Bitmap> thumbs) {
                    IxdeZoService.this.onRecordFinished(outPath);
                    // Opened after onRecordFinished, so a waiting detach resumes only after the
                    // save steps have run.
                    IxdeZoService.this.waitVideoSaved.open();
                }

                @Override
                public void onRecordStopped() {
                    IxdeZoService.this.mainHandler.removeCallbacks(IxdeZoService.this.stopRecordingRunnable);
                    // Cancels the timer before passing the stop on.
                    listener.onRecordStopped();
                }
            });
            begin.end();
        }
    }

    /**
     * Does nothing when no render thread exists, as do pauseRecording and resumeRecording.
     */
    private void takePictureInRecording(CaptureListener.TextureSaveListener listener) {
        IxdeZoGlRenderThread ixdeZoGlRenderThread = this.glRenderThread;
        if (ixdeZoGlRenderThread != null) {
            ixdeZoGlRenderThread.takePictureInRecording(listener);
        }
    }

    private void pauseRecording() {
        IxdeZoGlRenderThread ixdeZoGlRenderThread = this.glRenderThread;
        if (ixdeZoGlRenderThread != null) {
            ixdeZoGlRenderThread.pauseRecording();
        }
    }

    private void resumeRecording() {
        IxdeZoGlRenderThread ixdeZoGlRenderThread = this.glRenderThread;
        if (ixdeZoGlRenderThread != null) {
            ixdeZoGlRenderThread.resumeRecording();
        }
    }

    /**
     * The default path is the preferred storage directory plus a time-based name plus ".mp4". A
     * path from the path customizer replaces it, and that path's file name and parent directory
     * replace the name and directory.
     */
    private IxdeZoHandler.RecordParams initVideoParam(boolean isRecordAudio) {
        long timestamp = System.currentTimeMillis();
        String videoName = MediaNameUtil.createVideoName(timestamp, 0);
        String fileDirectory = this.videoStorageService.getCameraPreferStoragePath();
        StringBuilder filePath = new StringBuilder();
        filePath.append(fileDirectory);
        filePath.append(videoName);
        filePath.append(".mp4");
        StorageService.VideoStorePathCustomizer videoStorePathCustomizer = this.videoStorageService.getPathCustomizer();
        String path = videoStorePathCustomizer != null ? videoStorePathCustomizer.getVideoStorePath() : null;
        if (path != null) {
            videoName = new File(path).getName();
            fileDirectory = new File(path).getParentFile().getPath();
            filePath.setLength(0);
            filePath.append(path);
        }
        IxdeZoHandler.RecordParams params = new IxdeZoHandler.RecordParams();
        params.filePath = filePath.toString();
        params.comment = videoName;
        params.label = LogHelper.concat(videoName, ".mp4");
        params.timestamp = timestamp;
        // Overwritten in startRecording with the orientation chosen by the recorder callback.
        params.orientation = this.orientation;
        params.location = this.currentLocation;
        params.setNeedAudio(isRecordAudio);
        // title carries the directory, later checked with makeAndCheckDirectory and passed to the
        // MediaStore insert.
        params.title = fileDirectory;
        return params;
    }

    /**
     * Without a path customizer, videos always go to MediaStore.
     */
    private boolean isAddToMediaStore() {
        StorageService.VideoStorePathCustomizer videoStorePathCustomizer = this.videoStorageService.getPathCustomizer();
        if (videoStorePathCustomizer != null) {
            return videoStorePathCustomizer.isAddToMediaStore();
        }
        return true;
    }

    /**
     * Saves through MediaSaveManager with the current values and URI when MediaStore is used;
     * otherwise it only records the raw path and closes the descriptor.
     */
    private void storeVideo(String outPath) {
        if (isAddToMediaStore()) {
            String tag = TAG;
            LogHelper.logInfo("storeVideo in path: ", outPath, tag);
            updateCurrentVideoValues();
            MediaSaveManager.instance().storeVideo(new SaveRequest.VideoSaveRequest().setPath(outPath).setValues(this.currentVideoValues).setDuration(10000).setVideoUri(this.videoUri).setUriGeneratedCallback(new OnUriGeneratedCallback() {
                @Override
                public void onUriGenerated(Uri uri) {
                    // The descriptor is closed only once the save has produced the URI.
                    UriUtil.setLatestUri(uri);
                    FileUtil.closeSilently(IxdeZoService.this.descriptor);
                }
            }));
            return;
        }
        // The path that constructVideoValues wrote into "_data" for this case.
        String pathWithoutMediaStore = this.currentVideoValues.getAsString("_data");
        MediaSaveManager.instance().setTempVideoFilePath(pathWithoutMediaStore);
        FileUtil.closeSilently(this.descriptor);
        String tag = TAG;
        LogHelper.logInfo("Save file without media store as ", pathWithoutMediaStore, tag);
    }

    private void updateThumbnail(String videoPath) {
        Bitmap video;
        // Below API 30, or without a descriptor, the frame is read from the path alone.
        if (Build.VERSION.SDK_INT < 30 || this.descriptor == null) {
            video = BitmapUtil.getVideoFrame(videoPath, null);
        } else {
            video = BitmapUtil.getVideoFrame(videoPath, this.descriptor.getFileDescriptor());
        }
        ThumbnailExecutor executor = this.thumbnailService;
        // A null frame leaves the thumbnail unchanged.
        if (executor != null && video != null) {
            executor.updateThumbnail(video);
        }
    }

    /**
     * Created once, and only on devices that support direct dual-video audio; otherwise it stays
     * null, which is why callers check it.
     */
    private void initAudioPresenter(Size surface) {
        if (AppUtil.isDualVideoDirectAudioSupport() && this.audioPresenter == null) {
            this.audioPresenter = new AudioPresenter(this.context, this.bus, surface);
            this.audioPresenter.init(this.uiService, this.tipService, this.ixdeZoStatusService);
        }
    }

    /**
     * Applies only in picture-in-picture modes: the position model and listener are created once,
     * and the listener is added to the preview on each call.
     */
    private void initPicInPicTouchListener(Size surface) {
        if (ModeUtil.isIxdeZoModeWithPicInPic(this.mode.getModeName())) {
            if (this.pipTouchListener == null) {
                this.pipPosModel = new PicInPicPositionModel(this.context, surface);
                this.pipTouchListener = new PicInPicOnTouchListener(this.context, surface);
                ((PicInPicOnTouchListener) this.pipTouchListener).initServices(this, this.modeSwitchService, this.userActionService, this.pipPosModel, this.audioPresenter);
                Log.info(TAG, "dualpip init pip touch listener");
            }
            UiController uiController = this.uiController;
            if (uiController != null) {
                uiController.addPreviewTouchListener(this.pipTouchListener);
            }
        }
    }

    private void removePicInPicTouchListener() {
        // Mirrors the mode check in initPicInPicTouchListener.
        if (this.uiController != null && ModeUtil.isIxdeZoModeWithPicInPic(this.mode.getModeName())) {
            this.uiController.removePreviewTouchListener(this.pipTouchListener);
        }
    }

    public boolean isRecording() {
        return getRecordState() == RecordStateService.RecordState.RECORDING;
    }

    private RecordStateService.RecordState getRecordState() {
        synchronized (this.recordingStateLock) {
            return this.recordState;
        }
    }

    private void setRecordState(RecordStateService.RecordState state) {
        synchronized (this.recordingStateLock) {
            this.recordState = state;
        }
    }

    /**
     * Defaults to the main view size from UiInfo; on fold products with an outer front camera and
     * full display, it uses the main screen size instead.
     */
    private Size initMainScreenSize(Context context) {
        UiInfo uiInfo = (UiInfo) LogHelper.getUiInfo(context);
        Size screenSize = new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight);
        if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
            screenSize = ProductTypeUtil.getMainScreenSize();
            Log.debug(TAG, "OutFoldWithFrontCamera main screenSize=" + screenSize);
        }
        Log.info(TAG, "screenSize=" + screenSize);
        return screenSize;
    }

    /**
     * Starts the loading animation on the shutter while the video saves; hideShowSavingView
     * completes it.
     */
    private void showSavingView() {
        Drawable drawable = this.uiController.getShutterButton().getDrawable();
        if (drawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
            ((ModeConfiguration.ShutterButtonAnimatable) drawable).startLoading();
        }
        Log.debug(TAG, "showFullScreenView savingView");
    }

    private void hideShowSavingView() {
        Drawable drawable = this.uiController.getShutterButton().getDrawable();
        if (drawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
            ((ModeConfiguration.ShutterButtonAnimatable) drawable).completeLoading();
        }
        Log.debug(TAG, "hideFullScreenView");
    }

    /**
     * True only when the controller, the shutter button and its drawable are all present.
     */
    private boolean isShutterButtonReady() {
        return (this.uiController == null || this.uiController.getShutterButton() == null || this.uiController.getShutterButton().getDrawable() == null) ? false : true;
    }
}
