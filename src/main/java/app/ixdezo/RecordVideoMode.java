/*
 * Records video from a GL render thread through the AR recorder service. attach registers
 * orientationFreezer as the recorder callback. Its capture calls startRecording, which picks the
 * file name and folder and builds the MediaStore values. On R and later it inserts a row and opens
 * a write descriptor, then posts the start and waits up to 2 s for RecordStartListener. Before any
 * recording is marked RECORDING, stopCapture leads to stopRecording, whose wrapper listener calls
 * handleRecordFinished to store the file and reset the state to IDLE. recordState is shared across
 * threads under stateLock, and videoSavedCondition lets detach wait for a pending save.
 */
package app.ixdezo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.RecordStateService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.ixdezo.audio.TwinsAudioSwitcher;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.StickerOrientationController;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import ui.pip.ModeSwitchTouchListener;
import ui.pip.SmallImageLayout;
import ui.preview.PreviewTouchListener;

/**
 * [双景录像模式︰RecordVideoMode]
 *
 */
public final class RecordVideoMode extends CloseUpPreviewFunction {
    private static final String TAG = "k";
    /**
     * Read and written only inside stateLock. startRecording sets RECORDING after posting the
     * start, and handleRecordFinished sets IDLE once a non-empty output file is handled.
     */
    private RecordStateService.RecordState recordState = RecordStateService.RecordState.IDLE;
    private final Object stateLock = new Object();
    /**
     * Mode names for which preAttach sets skipAfterSurface to true.
     */
    private static final List<String> VLOG_MODE_NAMES = Arrays.asList(
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
    /**
     * MediaStore column values built by startRecording for the current file. handleRecordFinished
     * later rewrites the name and date columns on R and later before passing them to the save
     * request. When the video is not added to MediaStore, it reads the DATA path from them
     * instead.
     */
    private ContentValues contentValues;
    /**
     * Last orientation in degrees from onOrientationChanged. capture uses it as the recording
     * degree unless an orientation is frozen.
     */
    private int orientation;
    /**
     * Starts open, so detach does not wait when nothing was stopped. stopRecording closes it and
     * the finish callback opens it again, which lets detach block until the save finishes or 2 s
     * pass.
     */
    private ConditionVariable videoSavedCondition = new ConditionVariable(true);
    /**
     * UI type saved in detach. preAttach compares it with the current UI type to decide whether
     * the twins audio view positions must be recomputed.
     */
    private UiType previousUiType = null;
    /**
     * Write descriptor for the MediaStore row opened by startRecording on R and later.
     * handleRecordFinished reads it to grab the thumbnail. It is closed either in the
     * non-MediaStore branch there or by VideoUriCallback once the saved uri is known.
     */
    AssetFileDescriptor videoFileDescriptor;
    /**
     * Changed only by resolutionCallback after a resolution change. startRecording reads it to
     * fill the RESOLUTION column.
     */
    private Size videoSize;
    /**
     * Uri of the row inserted for the current recording. It is also used for the duplicate-title
     * query and handed to the save request. It is deleted when the recorder reports an empty
     * output path.
     */
    private Uri videoUri;
    private PreviewTouchListener previewTouchListener;
    private ModeSwitchTouchListener pipTouchListener;

    /**
     * Last location from the sticky GPS event. startRecording copies it into the record config and
     * writes latitude and longitude only when it is not null.
     */
    private Location location;
    /**
     * Created once, in preAttach, when direct dual-video audio is supported. It is attached on
     * every preAttach and released on every detach.
     */
    private TwinsAudioSwitcher twinsAudioController;
    /**
     * Main-looper handler. It is package-private so RecordStartListener can schedule
     * recordTimeoutTask on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Rank-0 gate on the capture flow. A new capture is allowed only while the state is IDLE, so a
     * second capture during recording or saving is cancelled.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            RecordStateService.RecordState state = getRecordState();
            // When not idle the promise is cancelled and the handler returns without done.
            if (RecordStateService.RecordState.IDLE != state) {
                promise.cancel();
                return;
            }
            promise.done();
        }
    };

    /**
     * Only the post-change step is used. It parses the new resolution string, for example
     * "1920x1080", into videoSize.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(@NonNull String newResolution, boolean isRestart) {

        }

        @Override
        public void onPostChangeResolution(@NonNull String newResolution, boolean isRestart) {
            videoSize = SizeUtil.convertSizeStringToSize(newResolution);
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isRestart) {

        }
    };

    /**
     * Dispatch task bound to this mode with code 12. It is scheduled when recording starts and
     * removed when recording stops, when it finishes with a file, or when the mode detaches during
     * a recording.
     */
    DispatchRunnable recordTimeoutTask = new DispatchRunnable(this, 12);

    /**
     * Reads the state under stateLock so the pre-capture handler sees the value written by the
     * recorder callbacks on other threads.
     */
    private RecordStateService.RecordState getRecordState() {
        synchronized(stateLock) {
            return recordState;
        }
    }
/**
     * [构造方法]
     */
    public RecordVideoMode(FunctionConfiguration modeConfiguration) {
        super(modeConfiguration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Registers before anything else, so sticky GPS and orientation events are delivered right
        // away and fill location and orientation before the first capture.
        bus.register(this);
        // Adds the callback only when not in the record-switch-face state. detach makes the same
        // check before removing it, so add and remove stay paired.
        if (arRecorderService != null && !AppUtil.isRecordSwitchFaceState()) {
            arRecorderService.addCallback(orientationFreezer);
        }
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        previewTouchListener = new PreviewTouchListener(context, this, mode.getModeName());
        uiController.addPreviewTouchListener(previewTouchListener);
        // glConfig is assigned in preAttach for picture-in-picture modes. When it is null, the
        // Y-axis setup is skipped.
        if (glConfig != null) {
            glConfig.initAxisYMin(context);
        }
    }

    /**
     * [预绑定]
     *
     * @param mode [mode]
     * @see Mode
     */
    @Override
    public void preAttach(@NonNull Mode mode) {
        // Set before super.preAttach runs. It is true only for a non-null mode whose name is in
        // VLOG_MODE_NAMES.
        skipAfterSurface = mode != null && VLOG_MODE_NAMES.contains(mode.getModeName());
        super.preAttach(mode);
        // Only on the listed foldable product types, and only when the UI type differs from the
        // one saved at the last detach. On the first preAttach the controller is still null, so
        // this is skipped.
        if (twinsAudioController != null && (ProductTypeUtil.isFoldDisProductNotBal() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera())
                && uiService.getUiType() != previousUiType) {
            twinsAudioController.getViewPosModel().updateBottomInset();
            twinsAudioController.getViewPosModel().updateFixedPositions();
        }

        Size size = UiUtil.getMainScreenSize(context);
        // The controller is built and bound to the UI, tips and twins-status services once and
        // reused on later attaches.
        if (AppUtil.isDualVideoDirectAudioSupport() && twinsAudioController == null) {
            twinsAudioController = new TwinsAudioSwitcher(context, bus, size);
            twinsAudioController.bindServices(uiService, tipsService, twinsStatusService);
        }

        // The picture-in-picture layout and touch listener are created only the first time. The
        // listener is added again on every preAttach and removed in detach.
        if (ModeUtil.isIxdeZoModeWithPicInPic(this.mode.getModeName())) {
            if (pipTouchListener == null) {
                glConfig = new SmallImageLayout(context, size);
                pipTouchListener = new ModeSwitchTouchListener(context, size);
                pipTouchListener.setDependencies(this, modeSwitchService, userActionService, glConfig, twinsAudioController);
                Log.info(TAG, "dualpip init pip touch listener");
            }
            if (uiController != null) {
                uiController.addPreviewTouchListener(pipTouchListener);
            }
        }
        if (twinsAudioController != null) {
            twinsAudioController.attach(mode, glConfig);
        }

        createGlRenderThread();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        // Registered here and removed in destroy, so videoSize keeps tracking resolution changes
        // across attach and detach cycles.
        super.init(environment);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }
    }

    @Override
    public void destroy() {
        if (resolutionService != null) {
            resolutionService.removeResolutionCallback(resolutionCallback);
        }
        super.destroy();
    }

    /**
     * [解绑定]
     */
    @Override
    public void detach() {
        // Stops an ongoing recording when the mode leaves. The timeout is removed first so it
        // cannot fire after the capture flow has been stopped.
        if (isRecording() && !AppUtil.isRecordSwitchFaceState()) {
            // force remove recordTimeoutTask when detach
            handler.removeCallbacks(recordTimeoutTask);
            mode.getCaptureFlow().stopCapture(true);
        }

        // Waits at most 2000 ms for the save started by stopRecording. If no stop is pending, the
        // condition is already open and the wait returns at once.
        final Log task = Log.begin(TAG, "waitVideoSaved.block");
        videoSavedCondition.block(2000);
        task.end();


        bus.unregister(this);
        // Clears any frozen orientation so the next recording uses the live orientation again.
        orientationFreezer.unfreezeOrientation();
        if (arRecorderService != null && !AppUtil.isRecordSwitchFaceState()) {
            arRecorderService.removeCallback(orientationFreezer);
        }

        uiController.removePreviewTouchListener(previewTouchListener);
        if (uiController != null && ModeUtil.isIxdeZoModeWithPicInPic(mode.getModeName())) {
            uiController.removePreviewTouchListener(pipTouchListener);
        }

        if (twinsAudioController != null) {
            twinsAudioController.release(mode);
        }
        // Saved so the next preAttach can tell whether the UI type changed while detached.
        previousUiType = uiService.getUiType();
        super.detach();
    }


    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        location = gpsLocationChanged.getLocation();
    }

    private OrientationRecorderCallback orientationFreezer = new OrientationRecorderCallback();

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged ev) {
        orientation = ev.getOrientationChanged();
        // Shifts the angle by 90 and wraps it into 0–359. For example, 270 becomes (270 + 90) %
        // 360 = 0.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            orientation = (orientation + 90) % 360;
        }
    }

    /**
     * [开始录制]
     *
     * @return 是否录制成功
     */
    private static boolean startRecording(RecordVideoMode recordVideoMode, int newOrientation, boolean isDeleteFile) {
        // Returns false, without changing state, when there is no render thread or when the target
        // folder cannot be created. Otherwise it returns true after posting the start.
        boolean result = false;

        if (recordVideoMode.glRenderThread == null) {
            Log.error(TAG, "start recording error, glRenderThread is null");
        } else {
            final Log task = Log.begin(TAG, "startRecording");
            long now = System.currentTimeMillis();
            // The name comes from the current time. The default output is the preferred storage
            // folder plus that name and ".mp4".
            String fileName = MediaNameUtil.createVideoName(now, 0);
            String folder = recordVideoMode.storageService.getCameraPreferStoragePath();
            String defaultOutputFile = folder + fileName + ".mp4";

            FileDescriptor outFd = null;
            StorageService.VideoStorePathCustomizer customizer = recordVideoMode.storageService.getPathCustomizer();
            String customizedVideoPath = (customizer != null) ? customizer.getVideoStorePath() : null;
            // A customized path replaces the name, folder and output path. The file's name becomes
            // the name, and its parent directory becomes the folder.
            if (customizedVideoPath != null) {
                fileName = new File(customizedVideoPath).getName();
                folder = new File(customizedVideoPath).getParentFile().getPath();
                defaultOutputFile = customizedVideoPath;
            }
            IxdeZoRecorder.RecordConfig recordConfig = new IxdeZoRecorder.RecordConfig();
            recordConfig.filePath = defaultOutputFile;
            recordConfig.name = fileName;
            recordConfig.suffix = fileName + ".mp4";
            recordConfig.timestamp = now;
            recordConfig.degree = newOrientation;
            recordConfig.location = recordVideoMode.location;
            recordConfig.setEnabled(isDeleteFile);
            recordConfig.folder = folder;

            // If a video with the same display name already exists, it switches to the name made
            // for one second later. The suffix, name and file path are rebuilt in the same folder,
            // and the timestamp is left unchanged.
            if (MediaStoreUtil.queryIfSameVideoTileExisted(recordVideoMode.videoUri, recordVideoMode.context.getApplicationContext()
                    .getContentResolver(), recordConfig.suffix)) {
                String newName = MediaNameUtil.createVideoNameDelayOneSeconds(recordConfig.timestamp, 0);
                String newDisplayName = newName + ".mp4";
                String newfilePath = recordConfig.folder + newDisplayName;
                recordConfig.suffix = newDisplayName;
                recordConfig.name = newName;
                recordConfig.filePath = newfilePath;
                Log.debug(TAG, "file rename delay 1s " + newDisplayName);
            }

            if (FileUtil.makeAndCheckDirectory(recordConfig.folder)) {
                ContentValues values = new ContentValues(10);
                values.put(MediaStore.Video.VideoColumns.TITLE, recordConfig.name);
                values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, recordConfig.name + ".mp4");
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, Long.valueOf(recordConfig.timestamp));
                // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds. For example, a
                // timestamp of 1,700,000,000,123 ms gives 1,700,000,000.
                values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, Long.valueOf(recordConfig.timestamp / 1000));
                values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
                // Below R, the DATA path is always written. From R on, it is written only when a
                // customizer exists and does not add to MediaStore.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    values.put(MediaStore.Video.VideoColumns.DATA, recordConfig.filePath);
                } else {
                    StorageService.VideoStorePathCustomizer storageService = recordVideoMode.storageService.getPathCustomizer();
                    if ((storageService == null) || storageService.isAddToMediaStore()) {
                    } else {
                        values.put(MediaStore.Video.VideoColumns.DATA, recordConfig.filePath);
                    }
                }

                // Orientation 0 writes height by width and any other value writes width by height.
                // With videoSize 1920x1080, orientation 0 gives "1080x1920" and 90 gives
                // "1920x1080".
                values.put(MediaStore.Video.VideoColumns.RESOLUTION, (newOrientation == 0) ? recordVideoMode.videoSize.getHeight() + "x"
                        + recordVideoMode.videoSize.getWidth() : recordVideoMode.videoSize.getWidth() + "x" + recordVideoMode.videoSize.getHeight());
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, MediaNameUtil.convertOutputFormatToMimeType(".mp4"));
                if (recordConfig.location != null) {
                    values.put(MediaStore.Video.VideoColumns.LATITUDE, recordConfig.location.getLatitude());
                    values.put(MediaStore.Video.VideoColumns.LONGITUDE, recordConfig.location.getLongitude());
                }

                recordVideoMode.contentValues = values;
                // On R and later, when the video goes to MediaStore, it inserts the row and opens
                // the uri for writing. If a descriptor is obtained, the recorder writes through
                // it. Otherwise the config carries only the file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    StorageService.VideoStorePathCustomizer customizerFD = recordVideoMode.storageService.getPathCustomizer();
                    if ((customizerFD == null) || customizerFD.isAddToMediaStore()) {
                        ContentResolver contentResolver = recordVideoMode.context.getApplicationContext().getContentResolver();
                        recordVideoMode.videoUri = DataBaseUtil.insert(contentResolver, recordConfig.folder, recordVideoMode.contentValues, true);
                        recordVideoMode.videoFileDescriptor = MediaStoreUtil.getFileDescriptorFromUri(contentResolver, recordVideoMode.videoUri, "w");
                        if (recordVideoMode.videoFileDescriptor != null) {
                            Log.info(TAG, "get fd success");
                            outFd = recordVideoMode.videoFileDescriptor.getFileDescriptor();
                        }
                        if (outFd != null) {
                            recordConfig.fileDescriptor = outFd;
                            Log.debug(TAG, "video outFd is " + outFd);
                            Log.debug(TAG, "video uri " + recordVideoMode.videoUri);
                        }
                        Log.debug(TAG, "video outFile is " + recordConfig.filePath);
                    } else {
                        Log.info(TAG, "less than R, sdk= " + Build.VERSION.SDK_INT + ", or not add to media store");
                    }
                } else {
                    Log.info(TAG, "less than R, sdk= " + Build.VERSION.SDK_INT + ", or not add to media store");
                }

                // 开始录制
                ConditionVariable openedSignal = new ConditionVariable(false);
                // Posts the start to the render thread and blocks this thread until
                // RecordStartListener opens the signal or 2000 ms pass. The state is then set to
                // RECORDING under the lock in either case.
                recordVideoMode.glRenderThread.postStartRecording(recordConfig, new RecordStartListener(recordVideoMode, openedSignal));
                openedSignal.block(2000);
                synchronized(recordVideoMode.stateLock) {
                    recordVideoMode.recordState = RecordStateService.RecordState.RECORDING;
                }

                result = true;
                task.end();
            } else {
                Log.error(TAG, String.format(Locale.ENGLISH, "dir is not available: %s",
                        recordConfig.folder));
            }
        }
        return result;
    }

    /**
     * [停止录制]
     */
    private void stopRecording(final ArRecorderService.RecorderListener listener) {
        // Returns without stopping when there is no render thread, or when the context is not an
        // Activity, which the UI-thread dispatch below needs.
        if (glRenderThread == null) {
            Log.error(TAG, "stopRecording error, glRenderThread is null");
            return;
        }

        if (!(context instanceof Activity)) {
            Log.error(TAG, "stopRecording error, error context");
            return;
        }

        final Log task = Log.begin(TAG, "stopRecording");

        // Runs the dispatch task with code 9 on the UI thread before the stop is posted.
        ActivityUtil.runOnUiThread((Activity) context, new DispatchRunnable2(this, 9));

        // Closed before the stop is posted, so a detach that follows waits for onRecordFinish to
        // open it again.
        videoSavedCondition.close();

        // Wraps the caller's listener. The stop event also removes the timeout before forwarding.
        // The finish event saves the file and then releases detach, and it is not forwarded.
        glRenderThread.postDelayedStop(new ArRecorderService.RecorderListener() {
            @Override
            public void onRecordStopped() {
                handler.removeCallbacks(recordTimeoutTask);
                listener.onRecordStopped();
            }

            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordFinish(String outFile, List<Bitmap> frameBitmap) {
                handleRecordFinished(RecordVideoMode.this, outFile);
                videoSavedCondition.open();
            }
        });
        task.end();
    }

    /**
     * Needs a mode and an Activity context. An empty output path means nothing was recorded, so
     * the inserted MediaStore row is deleted and the method returns early.
     */
    private static void handleRecordFinished(RecordVideoMode recordVideoMode, String outFile) {
        if (recordVideoMode.mode == null) {
            Log.error(TAG, "onRecordFinished mode is null");
            return;
        }
        if (!(recordVideoMode.context instanceof Activity)) {
            Log.error(TAG, "onRecordFinished error, error context");
            return;
        }

        if (TextUtils.isEmpty(outFile)) {
            Log.info(TAG, "stop recording error, delete uri " + recordVideoMode.videoUri);
            DataBaseUtil.delete(recordVideoMode.context.getApplicationContext()
                .getContentResolver(), recordVideoMode.videoUri, null, null);
            return;
        }

        final Log task = Log.begin(TAG, "onRecordFinished");
        recordVideoMode.handler.removeCallbacks(recordVideoMode.recordTimeoutTask);

        FileDescriptor fileDescriptor = null;
        // On R and later, the frame is read through the MediaStore descriptor when one was opened.
        // Otherwise it is read from the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && recordVideoMode.videoFileDescriptor != null) {
            fileDescriptor = recordVideoMode.videoFileDescriptor.getFileDescriptor();
        }
        Bitmap videoThumbnail = BitmapUtil.getVideoFrame(outFile, fileDescriptor);
        // The gallery and thumbnail are updated only when a thumbnail service exists and a frame
        // could be decoded.
        if (recordVideoMode.thumbnailService != null && videoThumbnail != null) {
            GalleryInteractUtil.updateGalleryBitmapForVideo(recordVideoMode.context, videoThumbnail,
                    StickerOrientationController.getStickerOrientation());
            recordVideoMode.thumbnailService.updateThumbnail(videoThumbnail);
        }

        // Defaults to adding the video to MediaStore when no path customizer is set.
        boolean isAddToMediaStore = true;
        StorageService.VideoStorePathCustomizer customizerIsAdd = recordVideoMode.storageService.getPathCustomizer();
        if (customizerIsAdd != null) {
            isAddToMediaStore = customizerIsAdd.isAddToMediaStore();
        }

        if (isAddToMediaStore) {
            Log.debug(TAG, "storeVideo in path: " + outFile);
            // On R and later, the name, title and dates are regenerated from the finish time.
            // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, as in startRecording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                long now = System.currentTimeMillis();
                String fileName = MediaNameUtil.createVideoName(now, 0);
                String displayName = fileName + ".mp4";
                recordVideoMode.contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, Long.valueOf(now));
                recordVideoMode.contentValues.put(MediaStore.Video.VideoColumns.TITLE, fileName);
                recordVideoMode.contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
                recordVideoMode.contentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, Long.valueOf(now / 1000));
            }

            // The store request carries the path, the values and the uri from startRecording. Its
            // uri callback records the final uri and closes the write descriptor.
            SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest()
                    .setPath(outFile)
                    .setValues(recordVideoMode.contentValues)
                    .setDuration(10000L)
                    .setVideoUri(recordVideoMode.videoUri)
                    .setUriGeneratedCallback(new VideoUriCallback(recordVideoMode));
            MediaSaveManager.instance().storeVideo(request);
        } else {
            // Without MediaStore, the DATA path written in startRecording becomes the temporary
            // video path, and the descriptor is closed here instead of in the uri callback.
            final String videoPath = recordVideoMode.contentValues.getAsString(MediaStore.Video.VideoColumns.DATA);
            MediaSaveManager.instance().setTempVideoFilePath(videoPath);
            FileUtil.closeSilently(recordVideoMode.videoFileDescriptor);
            Log.debug(TAG, "Save file without media store as " + videoPath);
        }

        // Back to IDLE under the lock, so the pre-capture handler accepts the next capture from
        // here on.
        synchronized(recordVideoMode.stateLock) {
            recordVideoMode.recordState = RecordStateService.RecordState.IDLE;
        }
        Mode.CaptureFlow captureFlow = recordVideoMode.mode.getCaptureFlow();
        if (captureFlow instanceof BaseIxdeZoFlowImpl) {
            ((BaseIxdeZoFlowImpl) captureFlow).onRecodingFinished();
        }

        // Runs the UI task with code 7 on the UI thread after the state has been reset.
        ActivityUtil.runOnUiThread((Activity) recordVideoMode.context, new UiDispatchTask(recordVideoMode, 7));

        // Adds the finished file's duration to the reported video time for this mode.
        ReporterWrap.atVideoTimeAccumulate(recordVideoMode.mode.getModeName(), Util.getVideDuration(outFile, null));
        task.end();
    }

    /**
     * Copies the state under the lock and compares it outside, so the lock is held only for the
     * read.
     */
    public final boolean isRecording() {
        RecordStateService.RecordState state;
        synchronized (this.stateLock) {
            state = this.recordState;
        }
        return state == RecordStateService.RecordState.RECORDING;
    }

    /**
     * Stops the capture if a recording is in progress.
     */
    public static void stopCaptureIfRecording(RecordVideoMode mode) {
        // Does nothing unless the state is RECORDING. Otherwise it stops the capture through the
        // mode's capture flow with true.
        if (mode.isRecording()) {
            mode.mode.getCaptureFlow().stopCapture(true);
        }
    }

    /**
     * post double-click event to GLRenderThread
     */
    public final void postIxdeZoDoubleTap() {
        // Without a render thread, neither the double tap nor the bus event is sent.
        if (glRenderThread != null) {
            glRenderThread.onDoubleTap();
            bus.post(new GlobalChangeEvent.IxdeZoDoubleTapEvent());
        }
    }

    /**
     * Starts the loading animation on the shutter button, but only when the controller, button and
     * drawable are all present and the drawable is animatable.
     */
    public static void showSavingIndicator(RecordVideoMode recordVideoMode) {
        boolean isShutterButtonCanShow = recordVideoMode.uiController != null
                && recordVideoMode.uiController.getShutterButton() != null
                && recordVideoMode.uiController.getShutterButton().getDrawable() != null;
        if (isShutterButtonCanShow) {
            Drawable drawable = recordVideoMode.uiController.getShutterButton().getDrawable();
            if (drawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) drawable).startLoading();
            }
            Log.debug(TAG, "showFullScreenView savingView");
        }
    }

    /**
     * Ends the loading animation that showSavingIndicator started, with the same checks on the
     * controller, button and drawable.
     */
    public static void hideSavingIndicator(RecordVideoMode recordVideoMode) {
        boolean isShutterButtonCanShow = recordVideoMode.uiController != null
                && recordVideoMode.uiController.getShutterButton() != null
                && recordVideoMode.uiController.getShutterButton().getDrawable() != null;
        if (isShutterButtonCanShow) {
            Drawable drawable = recordVideoMode.uiController.getShutterButton().getDrawable();
            if (drawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) drawable).completeLoading();
            }
            Log.debug(TAG, "hideFullScreenView");
        }
    }


    /**
     * Recorder callback that can also freeze the recording orientation.
     */
    private final class OrientationRecorderCallback extends ArRecorderService.ArRecorderCallback implements OrientationFreezer {
        /**
         * A value of -1 means no frozen orientation, so capture uses the live orientation field.
         * Any other value overrides it until unfreezeOrientation.
         */
        private int frozenOrientation = -1;

        @Override
        public void capture() {
            // The no-argument form records with isDeleteFile set to true.
            capture(true);
        }

        @Override
        public void capture(boolean isDeleteFile) {
            // The result is only logged. On failure the state stays as it was, so the pre-capture
            // gate keeps the flow open.
            boolean success = startRecording(RecordVideoMode.this,
                    frozenOrientation == -1 ? orientation : frozenOrientation, isDeleteFile);
            Log.info(TAG, "start success " + success);
        }

        @Override
        public void pause() {
            // Each of pause, resume and takePicture is forwarded to the render thread only when it
            // exists, and is otherwise dropped.
            if (glRenderThread != null) {
                glRenderThread.postUpdate();
            }
        }

        @Override
        public void resume() {
            if (glRenderThread != null) {
                glRenderThread.postClear();
            }
        }

        @Override
        public void stopCapture(ArRecorderService.RecorderListener listener) {
            // Delegates to stopRecording. The listener's stop event is forwarded from the wrapper
            // there.
            stopRecording(listener);
        }

        @Override
        public void takePicture(CaptureListener.TextureSaveListener listener) {
            if (glRenderThread != null) {
                glRenderThread.postTakePicture(listener);
            }
        }

        @Override
        public void freezeOrientation(int orientation) {
            this.frozenOrientation = orientation;
        }

        @Override
        public void unfreezeOrientation() {
            this.frozenOrientation = -1;
        }
    }
}
