/*
 * Decides where a recorded video is written and how it is saved. Before recording, it picks an
 * output: a caller's intent URI, a MediaStore entry on Android R and later, or a .tmp path. It
 * then computes size and duration limits and passes them to the recorder, either through the
 * capture parameters or, when video is pre-started, by preparing the recorder directly. After
 * recording, it builds MediaStore values, appends debug info and tags, and then either stores the
 * video through the media save manager or renames the temporary file. The output fields set by
 * prepareFileInformation are shared state read later by the store step, so file preparation must
 * come before storing.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.MediaRecorderParameter;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.storage.utils.MmsConfigUtil;
import com.huawei.camera2.functionbase.OnUriGeneratedCallback;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.UriUtil;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({"URF_UNREAD_FIELD", "SIC_INNER_SHOULD_BE_STATIC",
        "IS2_INCONSISTENT_SYNC"})
public class StorageVideoExtension extends StorageBase {
    // getTag pads the mode 2 text tag with spaces to exactly this many characters.
    private static final int TAG_LENGTH = 20;
    private static final int SPECIAL_FILE_TYPE_FOR_SUPER_SLOW = 52;
    // Set by prepareVideoUri and set to null whenever the output falls back to a .tmp path. Later
    // used for the save request and for appending debug info.
    private Uri videoUri;
    private long startRecordingTime;
    // Set in onCameraOpened from the opened camera's characteristics. preAttach reads it, so it
    // reflects the last camera opened.
    private boolean isSupportPostProcess = false;
    private ActivityLifeCycleService activityLifeCycleService;
    // Opened for writing on the MediaStore URI. It is package-visible so PreCaptureStorageHandler
    // can copy it onto the request, and it is closed once the saved video's URI is generated.
    AssetFileDescriptor mDescriptor;
    // Directory being written to. It is null when writing to a caller's descriptor, and it is
    // prefixed directly onto file names with no separator added.
    private String outFileStoragePath;
    // Temporary file path. It is set to null whenever outFd is non-null.
    private String outFile;
    // Descriptor the recorder writes to, taken from the intent's output URI or from the MediaStore
    // entry. Null means the recorder writes to outFile.
    private FileDescriptor outFd;
    // Last GPS location from the sticky event. It goes to the recorder and, when valid, into the
    // latitude and longitude columns.
    private Location currentLocation;
    // Fixed at construction and passed to the naming helpers. Modes 0, 1 and 2 get debug info;
    // mode 2 also gets the tag and special file type.
    private int videoMode = 0;
    // Kept current by attach and by the mode-switch callback. needPrepareUri compares it with a
    // time-lapse mode name.
    private String currentModeName;

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromSubMode, @NonNull String toMode, @Nullable String toSubMode) {
            // Updated when a switch begins, so needPrepareUri already sees the target mode during
            // the switch.
            currentModeName = toMode;
        }

        @Override
        public void onSwitchModeEnd() {}
    };
    // When media is ejected, stops a running video flow if the preferred storage path is one of
    // the SD card paths. Other actions and other storage are ignored.
    private final StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback = new StorageService.StorageDeviceStatusChangedCallback() {
        @Override
        public void onStorageDeviceRemoved(String action) {
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                Mode.CaptureFlow flow = mode.getCaptureFlow();
                if (flow == null) {
                    return;
                }
                if (flow instanceof VideoFlow) {
                    if (storageService == null) {
                        return;
                    }
                    String preferPath = storageService.getCameraPreferStoragePath();
                    Log.info("StorageBase", "prefer storage path is " + preferPath);
                    Set<String> preferSDcardPaths = storageService.getCameraSdcardStoragePathSet();
                    if (preferSDcardPaths != null && preferSDcardPaths.contains(preferPath)) {
                        Log.debug("StorageBase", "prefer stored in sdcard and sdcard is removed,we should stop recording");
                        ((VideoFlow) flow).stop();
                    }
                }
            }
        }

        @Override
        public void onStorageDeviceMounted(String action) {}
    };

    public StorageVideoExtension(Context context, FunctionConfiguration configuration, int videoMode) {
        super(context, configuration);
        this.videoMode = videoMode;
    }

    // Registers the storage and mode-switch callbacks and records the starting mode name. The
    // event bus itself is registered in preAttach.
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (storageService != null) {
            storageService.addStorageDeviceStatusChangedCallback(storageDeviceStatusChangedCallback);
        }
        currentModeName = mode.getModeName();
        ModeSwitchService switchService = platformService.getService(ModeSwitchService.class);
        if (switchService != null) {
            switchService.addModeSwitchCallback(modeSwitchCallback);
        }
    }

    // Undoes the callbacks from attach and the bus registration from preAttach, then calls the
    // base detach.
    @Override
    public void detach() {
        storageService.removeStorageDeviceStatusChangedCallback(storageDeviceStatusChangedCallback);
        bus.unregister(this);
        ModeSwitchService switchService = platformService.getService(ModeSwitchService.class);
        if (switchService != null) {
            switchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // prepareMediaRecorder reads this service to skip preparing while the activity is paused,
        // so init must run before any recorder preparation.
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        isSupportPostProcess = PostProcessUtil.isPostProcessSupported(silentCameraCharacteristics);
    }

    // In pre-started video the recorder was already prepared with a file in the old location, so
    // it is prepared again. Otherwise the next pre-capture step picks up the new path.
    @Subscribe
    public void onStorageLocationChanged(@NonNull GlobalChangeEvent.StorageLocationEvent storageLocationEvent) {
        if (needPrepareMediaRecorder(mode)) {
            Log.info("StorageBase", "storage location changed, prepareMediaRecorder again");
            if (!prepareMediaRecorder(mode)) {
                Log.warn("StorageBase", "prepareMediaRecorder error!");
            }
        }
    }

    // Because it is sticky, registering delivers the most recent location event already posted.
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        currentLocation = gpsLocationChanged.getLocation();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Post-processing opens only when the last opened camera supports it and the mode is not
        // the time-lapse pro mode. The bus is registered in every case.
        if (isSupportPostProcess && !"com.huawei.camera2.mode.timelapse.TimeLapseProMode"
                .equals(mode.getModeName())) {
            PostProcessUtil.openImagePostProcess(mode);
        }
        bus.register(this);
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        // Each request registers its own handlers on the mode when applied.
        return new VideoStorageRequest(this);
    }

    // In pre-started video, this prepares the recorder again for the next recording and resolves
    // the promise on success or cancels it on failure. In every other case the promise is just
    // resolved. A null promise is tolerated.
    final void processHandle(Promise promise) {
        if (needPrepareMediaRecorder(mode)) {
            if (prepareMediaRecorder(mode) && promise != null) {
                promise.done();
            } else if (promise != null) {
                promise.cancel();
            } else {
                Log.debug("StorageBase", "processHandle: Ignore this case.");
            }
        } else if (promise != null) {
            promise.done();
        }
    }

    // Before the preview restarts, prepares the recorder again when video is pre-started. It
    // returns false only if that preparation fails.
    final void addPreRestartHandler(@NonNull final Mode mode) {
        mode.getPreviewFlow().addPreRestartHandler(new Mode.CaptureFlow.PreRestartHandler() {
            @Override
            public boolean handle(@NonNull List<ImageReader> imageReaders, @NonNull Map<ImageReader, Boolean> delayPicCaptures, @NonNull Size previewSize) {
                if (needPrepareMediaRecorder(mode)) {
                    if (!prepareMediaRecorder(mode)) {
                        Log.warn("StorageBase", "prepareMediaRecorder error!");
                        return false;
                    }
                }
                return true;
            }
        });
    }

    // Fills the RecorderParams carried as the capture parameter's extra object with the output
    // target, size and duration limits. In pre-started video the recorder is already prepared, so
    // the promise is resolved at once. If the extra is not RecorderParams, nothing is set but the
    // promise is still resolved. A missing profile, a null preferred path or a non-positive size
    // cancels the promise.
    final void handleStorageRequest(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
        if (needPrepareMediaRecorder(mode)) {
            promise.done();
            return;
        }

        Object extra = parameter.getExtraObject();
        if (extra instanceof RecorderParams) {
            RecorderParams recorderParams = (RecorderParams) extra;
            CamcorderProfile camcorderProfile = recorderParams.getProfile();
            if (camcorderProfile == null) {
                Log.error("StorageBase", "camcorderProfile is null, promise.cancel");
                promise.cancel();
                return;
            }
            // Must run before setStorageRelatedParameters, because it sets outFd, outFile and the
            // storage path read below.
            prepareFileInformation(camcorderProfile);

            String preferPath = storageService.getCameraPreferStoragePath();
            if (preferPath == null) {
                Log.warn("StorageBase", "getCameraPreferStoragePath return null");
                promise.cancel();
                return;
            }
            long maxSize = getMaxFileSize(camcorderProfile);
            if (maxSize <= 0) {
                promise.cancel();
                return;
            }
            // Without a context, 0 is passed to the duration helper as the limit.
            int maxMmsVideoRecordingSize = context != null ?
                    context.getResources().getInteger(R.integer.max_video_recording_length) : 0;
            int maxVideoRecordingDuration = MmsConfigUtil.getVideoDurationLimit(camcorderProfile, maxSize,
                    context, maxMmsVideoRecordingSize);
            // A non-zero 4K limit only shortens the duration of 4K video.
            if (CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
                maxVideoRecordingDuration = getMaxRecorderDuration(maxVideoRecordingDuration);
            }

            Log.debug("StorageBase", "set maxFile size : " + maxSize);
            Log.debug("StorageBase", "set maxVideoRecordingDuration : " + maxVideoRecordingDuration);
            // True only when the preferred path exactly equals the internal storage path.
            boolean isSaveInternal = preferPath.equals(storageService.getCameraInternalStoragePath());
            recorderParams.setStorageRelatedParameters(outFd, outFile, maxSize, isSaveInternal, currentLocation);
            recorderParams.setMaxDuration(maxVideoRecordingDuration);
        }
        promise.done();
    }

    // Synchronized so that calls from the event bus, the pre-restart handler and the post-capture
    // handler run one at a time. It returns false without touching the recorder when the flow has
    // no profile, the preferred path is null or the size limit is non-positive.
    private synchronized boolean prepareMediaRecorder(Mode mode) {
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        CamcorderProfile profile = null;

        if (captureFlow instanceof VideoFlow) {
            profile = ((VideoFlow) captureFlow).getProfile();
        }

        if (profile == null) {
            return false;
        }
        // A new output is named here, and on Android R and later a MediaStore entry is created,
        // before any of the checks below can return false.
        prepareFileInformation(profile);

        Log.debug("StorageBase", "resolution is: " + profile.videoFrameHeight + "*" + profile.videoFrameWidth);
        String preferPath = storageService.getCameraPreferStoragePath();
        if (preferPath == null) {
            Log.warn("StorageBase", "getCameraPreferStoragePath return null");
            return false;
        }
        long maxSize = getMaxFileSize(profile);
        if (maxSize <= 0) {
            return false;
        }
        int maxMmsVideoRecordingSize = context != null ?
                context.getResources().getInteger(R.integer.max_video_recording_length) : 0;
        int maxVideoRecordingDuration = MmsConfigUtil.getVideoDurationLimit(profile, maxSize,
                context, maxMmsVideoRecordingSize);
        if (CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
            maxVideoRecordingDuration = getMaxRecorderDuration(maxVideoRecordingDuration);
        }
        Log.debug("StorageBase", "set maxFile size :" + maxSize
                + "set maxVideoRecordingDuration : " + maxVideoRecordingDuration);
        // The old recorder is reset before the paused check, so a paused activity leaves it reset
        // and not prepared.
        if (needPrepareMediaRecorder(mode)) {
            if (captureFlow instanceof VideoFlow) {
                ((VideoFlow) captureFlow).resetMediaRecorder();
            }
        }

        boolean isSaveInternal = preferPath.equals(storageService.getCameraInternalStoragePath());
        MediaRecorderParameter parameter = new MediaRecorderParameter();
        parameter.setOutFileDescriptor(outFd);
        parameter.setOutFile(outFile);
        parameter.setMaxSize(maxSize);
        parameter.setMaxDuration(maxVideoRecordingDuration);
        parameter.setSaveInternal(isSaveInternal);
        parameter.setLocation(currentLocation);

        if (activityLifeCycleService.isActivityPaused()) {
            Log.warn("StorageBase", "prepareMediaRecorder activity paused");
            return false;
        }
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).prepareMediaRecorder(parameter);
        }
        return true;
    }

    // True only when the preview flow is a VideoPreviewFlowImpl with pre-start video set and the
    // record-switch-face state is off. A null mode or any other flow gives false, which makes the
    // capture path configure storage through RecorderParams instead.
    private boolean needPrepareMediaRecorder(Mode mode) {
        if (mode == null) {
            return false;
        }
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        boolean needPrepare = previewFlow instanceof VideoPreviewFlowImpl
                && ((VideoPreviewFlowImpl) previewFlow).getPreStartVideo() && !AppUtil.isRecordSwitchFaceState();
        return needPrepare;
    }

    // A descriptor opened on the intent's output URI takes priority and clears both path fields.
    // Otherwise a name is built from the current time and the video mode. If the directory cannot
    // be made, the method returns with outFd null and the path fields left unchanged.
    private void prepareFileInformation(CamcorderProfile profile) {
        Uri extraOutput = getExtraOutPut();
        FileDescriptor fileDescriptor = null;
        if (extraOutput != null) {
            Log.debug("StorageBase", "extraOutput is not null,create file descriptor");
            // Opened read-write. If it cannot be opened, normal file naming follows.
            ParcelFileDescriptor parcelFileDescriptor = ActivityUtil.openFileDescriptor((Activity) context,
                    extraOutput, "rw");
            if (parcelFileDescriptor != null) {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            }
        }
        outFd = fileDescriptor;
        if (outFd != null) {
            outFile = null;
            outFileStoragePath = null;
            return;
        }
        String extension = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
        long dateTaken = System.currentTimeMillis();
        Log.debug("StorageBase", "prepareFileInformation: " + dateTaken);
        startRecordingTime = dateTaken;
        String preferPath = storageService.getCameraPreferStoragePath();
        if (!FileUtil.makeAndCheckDirectory(preferPath)) {
            Log.error("StorageBase", String.format(Locale.ENGLISH, "writeFile directory isnot available path : %s", preferPath));
            return;
        }
        outFileStoragePath = preferPath;
        String name = MediaNameUtil.createVideoName(dateTaken, videoMode);
        String fileName = name + extension;
        // If a video with the same title already exists, the name for one second later is used
        // instead. Only one retry is made.
        if (MediaStoreUtil.queryIfSameVideoTileExisted(videoUri,
                context.getApplicationContext().getContentResolver(), fileName)) {
            name = MediaNameUtil.createVideoNameDelayOneSeconds(dateTaken, videoMode);
            fileName = name + extension;
            Log.info("StorageBase", "file rename delay 1s " + fileName);
        }
        generateOutPutFile(fileName);
    }

    // Null means no customizer; callers then fall back to the storage directory plus the display
    // name.
    private String getCustomizeVideoStorePath() {
        StorageService.VideoStorePathCustomizer videoStorePathCustomizer = storageService.getPathCustomizer();
        if (videoStorePathCustomizer != null) {
            return videoStorePathCustomizer.getVideoStorePath();
        }
        return null;
    }

    // Defaults to true when no customizer is set.
    private boolean isAddToMediaStore() {
        StorageService.VideoStorePathCustomizer videoStorePathCustomizer = storageService.getPathCustomizer();
        if (videoStorePathCustomizer != null) {
            return videoStorePathCustomizer.isAddToMediaStore();
        }
        return true;
    }

    // All three must hold: API 30 (Android R) or later, media store saving enabled, and a current
    // mode other than the time-lapse mode. When false, the recorder writes a .tmp file and the
    // DATA column is filled in.
    private boolean needPrepareUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && isAddToMediaStore()
                && !"com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentModeName);
    }

    // Inserts a MediaStore video entry in the storage directory and opens it for writing. Each
    // call replaces videoUri and mDescriptor, and a failed open returns null.
    private FileDescriptor prepareVideoUri(String fileName) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        videoUri = Storage.newVideo(resolver, fileName, outFileStoragePath);
        mDescriptor = MediaStoreUtil.getFileDescriptorFromUri(resolver, videoUri, "w");
        FileDescriptor fileDescriptor = null;
        if (mDescriptor != null) {
            Log.info("StorageBase", "get fd success");
            fileDescriptor = mDescriptor.getFileDescriptor();
        }
        return fileDescriptor;
    }

    // Example: directory D, name N and extension E give outFile D + N + E + ".tmp". If no
    // MediaStore descriptor can be obtained, the .tmp path is used and videoUri is dropped.
    private void generateOutPutFile(String fileName) {
        if (needPrepareUri()) {
            outFd = prepareVideoUri(fileName);
            Log.debug("StorageBase", "video outFd is " + outFd);
            if (outFd != null) {
                outFile = null;
            } else {
                outFile = outFileStoragePath + fileName + ".tmp";
                videoUri = null;
            }
        } else {
            videoUri = null;
            outFile = outFileStoragePath + fileName + ".tmp";
        }
        Log.debug("StorageBase", "video outFile is " + outFile);
    }

    // Uses the Ohos-side URL when its check passes; otherwise uses EXTRA_OUTPUT for the video
    // capture action and both image capture actions. Returns null when the context is not an
    // Activity, there is no intent, or the action is anything else.
    private Uri getExtraOutPut() {
        Activity cameraUiActivity = null;
        if (context instanceof Activity) {
            cameraUiActivity = (Activity) context;
        }
        Intent intent = cameraUiActivity != null ? cameraUiActivity.getIntent() : null;
        if (intent == null) {
            return null;
        }
        Uri output = null;
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        SafeBundle bundle = new SafeBundle(safeIntent.getExtras());
        if (ActivityUtil.isOhosSideUrlOk(new BundleReader(safeIntent.getExtras()))) {
            output = ActivityUtil.getOhosSideUrl(new BundleReader(safeIntent.getExtras()));
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            output = (Uri) bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            output = (Uri) bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
        } else {
            Log.debug("StorageBase", "getExtraOutPut: Ignore this case.");
        }
        return output;
    }

    // Example: with 1,000,000,000 bytes free, the base is 1,000,000,000 + 3,145,728 - 104,857,600
    // = 898,288,128. Free space at or below 101,711,872 bytes gives zero or less, which callers
    // treat as failure. A positive max_video_recording_length smaller than the base replaces it;
    // otherwise only QCIF profiles get a further cap.
    private long getMaxFileSize(CamcorderProfile profile) {
        // remaining space plus 3 MiB, minus 100 MiB
        long maxFileSize = storageService.getRemainingStorageSpaceSize() + 3145728L - 104857600L;
        Log.debug("StorageBase", "get maxFileSize : " + maxFileSize);
        int maxVideoRecordingLength = context != null ?
                context.getResources().getInteger(R.integer.max_video_recording_length) : 0;
        if (maxVideoRecordingLength > 0 && maxVideoRecordingLength < maxFileSize) {
            maxFileSize = maxVideoRecordingLength;
        } else if (profile.quality == CamcorderProfile.QUALITY_QCIF) {
            Log.debug("StorageBase", "mms 176x144");
            long maxMmsVideoRecordingSizeLimited;
            if (context != null) {
                maxMmsVideoRecordingSizeLimited = MmsConfigUtil.getMaxMmsVideoDuration(context.getResources()
                        .getInteger(R.integer.max_mms_video_recording_size_limited), context);
            } else {
                Log.warn("StorageBase",
                        "context is null, so MmsConfigUtil.getMaxMmsVideoDuration is not executed, and maxMmsVideoRecordingSizeLimited is 0");
                maxMmsVideoRecordingSizeLimited = 0L;
            }

            // With no configured limit, QCIF output is capped at 260000. A configured limit
            // applies only when it is smaller than the current value.
            if (maxMmsVideoRecordingSizeLimited == 0 && maxFileSize > 260000L) {
                maxFileSize = 260000L;
            } else if (maxMmsVideoRecordingSizeLimited != 0 && maxMmsVideoRecordingSizeLimited < maxFileSize) {
                maxFileSize = maxMmsVideoRecordingSizeLimited;
            } else {
                Log.debug("StorageBase", "getMaxFileSize: Ignore this case.");
            }
            Log.debug("StorageBase", "mms max file size is " + maxFileSize);
        } else {
            Log.debug("StorageBase", "getMaxFileSize: Ignore this case.");
        }
        Log.debug("StorageBase", "max file size is " + maxFileSize);
        return maxFileSize;
    }

    // Example with a 4K limit of 600: inputs of 0 and 900 both become 600, while 300 stays 300.
    // Non-4K flows and a null mode return the input unchanged.
    private int getMaxRecorderDuration(int maxVideoRecordingDuration) {
        int maxDuration = maxVideoRecordingDuration;
        if (mode == null) {
            return maxDuration;
        }
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            boolean is4kVideo = ((VideoPreviewFlowImpl) previewFlow).is4kVideo();
            if (is4kVideo) {
                if (maxVideoRecordingDuration == 0
                        || maxVideoRecordingDuration > CustomConfigurationUtilHelper.getVideo4kLimitDuration()) {
                    maxDuration = CustomConfigurationUtilHelper.getVideo4kLimitDuration();
                }
            }
        }
        return maxDuration;
    }

    // With media store saving, the promise is resolved from the URI callback, which also records
    // the temp path and closes the descriptor passed from the pre-capture step. Otherwise the .tmp
    // file is renamed to the DATA path and the promise is resolved at once, even if the rename
    // fails.
    final void storeVideoOnPostCaptureHandler(@NonNull CaptureData captureData, @NonNull Promise promise,
                                              AssetFileDescriptor descriptor) {
        CamcorderProfile camcorderProfile = captureData.getProfile();
        // These values take a new timestamp at stop time, so the saved name can differ from the
        // one chosen when the file was prepared.
        final ContentValues values = constructVideoValues(camcorderProfile, captureData.getOrientation());
        Log.debug("StorageBase", "storeVideoOnPostCaptureHandler,duration = " + captureData.getDuration());
        // Runs before the save request is built, so debug info and the tag are written to the
        // output first.
        addVideoDebugInfo();
        SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest()
                .setPath(outFile)
                .setOutFileStorageDir(outFileStoragePath)
                .setFileDescriptor(outFd)
                .setValues(values)
                .setDuration(captureData.getDuration())
                .setVideoUri(videoUri)
                .setUriGeneratedCallback(new OnUriGeneratedCallback() {
                    @Override
                    public void onUriGenerated(Uri uri) {
                        Log.info("StorageBase", "uri is updated, promise done " + uri);
                        UriUtil.setLatestUri(uri);
                        String oldPath = outFileStoragePath + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                        MediaSaveManager.instance().setTempVideoFilePath(oldPath);
                        FileUtil.closeSilently(descriptor);
                        promise.done();
                    }
                });

        if (isAddToMediaStore()) {
            MediaSaveManager.instance().storeVideo(request);
        } else {
            // DATA is always present here, because needPrepareUri is false whenever
            // isAddToMediaStore is false.
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            File tempFile = new File(outFile);
            // No rename happens when the temp file is missing or is already at the target path.
            if (tempFile.exists() && !outFile.equals(path)) {
                boolean isRenamed = tempFile.renameTo(new File(path));
                if (isRenamed) {
                    Log.debug("StorageBase", "Save file without media store as " + path);
                    MediaSaveManager.instance().setTempVideoFilePath(path);
                }
            }
            promise.done();
        }
    }

    // The flow's debug lines are copied and then cleared, so each recording writes them once. Both
    // outFile and the append stream on videoUri are passed to StorageUtil, and mode 2 also appends
    // the fixed-width tag.
    private void addVideoDebugInfo() {
        Mode.CaptureFlow previewFlow = mode.getCaptureFlow();
        // debug info is only written for video modes 0, 1 and 2
        if ((videoMode != 0 && videoMode != 2 && videoMode != 1)
                || !(previewFlow instanceof VideoFlow)) {
            return;
        }
        List<String> debugInfo = ((VideoFlow) previewFlow).getDebugInfo();
        CopyOnWriteArrayList<String> debugInfoTemp = new CopyOnWriteArrayList<>();
        debugInfoTemp.addAll(debugInfo);
        ((VideoFlow) previewFlow).clearDebugInfo();
        OutputStream outStream = null;
        if (context != null) {
            // Opened in write-append mode, so the recording is kept and the new data goes at its
            // end.
            outStream = MediaStoreUtil.picUri2OutputStream(context.getContentResolver(), videoUri, "wa");
        }
        if (debugInfoTemp.size() != 0) {
            StorageUtil.addSpecialFileType(outFile, outStream, debugInfoTemp, context);
        } else {
            Log.debug("StorageBase", "debuginfo size = 0");
        }
        if (videoMode == 2) {
            StorageUtil.addSpecialFileType(outFile, outStream, getTag());
        }
        FileUtil.closeSilently(outStream);
    }

    // Mode 2 gives SUPER_SLOW followed by 10 spaces, 20 characters in all. Any other mode gives 20
    // spaces.
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
    private String getTag() {
        String tag = null;
        if (videoMode == 2) {
            tag = "SUPER_SLOW";
        }
        StringBuffer buffer = new StringBuffer(TAG_LENGTH);
        if (tag != null) {
            buffer.append(tag);
        }
        for (int i = TAG_LENGTH - buffer.length(); i > 0; i--) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    // The path is the customizer's path if one is given; otherwise it is the storage directory
    // plus the display name.
    private ContentValues constructVideoValues(CamcorderProfile camcorderProfile, int orientation) {
        VideoRecordInfo videoRecordInfo = new VideoRecordInfo();
        videoRecordInfo.profile = camcorderProfile;
        videoRecordInfo.orientation = orientation;
        String fileExt = MediaNameUtil.convertOutputFormatToFileExt(camcorderProfile.fileFormat);
        videoRecordInfo.fileExt = fileExt;
        long timeMillis = System.currentTimeMillis();
        videoRecordInfo.timeMillis = timeMillis;
        videoRecordInfo.location = currentLocation;
        String name = MediaNameUtil.createVideoName(videoRecordInfo.timeMillis, videoMode);
        videoRecordInfo.fileName = name;
        videoRecordInfo.displayName = videoRecordInfo.fileName + videoRecordInfo.fileExt;
        String customizeVideoStorePath = getCustomizeVideoStorePath();
        videoRecordInfo.path = customizeVideoStorePath;

        if (videoRecordInfo.path == null) {
            videoRecordInfo.path = outFileStoragePath + videoRecordInfo.displayName;
        }
        Log.info("StorageBase", "stop recording,path is " + videoRecordInfo.path);
        return constructVideoValues(videoRecordInfo);
    }

    // Resolution example: a 1920x1080 profile at orientation 90 on a regular device gives
    // 1080x1920. Fold full-display products invert the rule, so there orientation 0 gives
    // 1080x1920. DATA is written only when no MediaStore URI is prepared.
    private ContentValues constructVideoValues(VideoRecordInfo videoRecordInfo) {
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.Video.VideoColumns.TITLE, videoRecordInfo.fileName);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoRecordInfo.displayName);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, videoRecordInfo.timeMillis);
        // DATE_MODIFIED is stored in seconds, hence the division of the millisecond time.
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, videoRecordInfo.timeMillis / 1000); // Modify date
        int orientation = videoRecordInfo.orientation;
        int width;
        int height;
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            if (orientation != 0 && orientation != 180) {
                width = videoRecordInfo.profile.videoFrameWidth;
                height = videoRecordInfo.profile.videoFrameHeight;
            } else {
                width = videoRecordInfo.profile.videoFrameHeight;
                height = videoRecordInfo.profile.videoFrameWidth;
            }
        } else if (orientation != 0 && orientation != 180) {
            width = videoRecordInfo.profile.videoFrameHeight;
            height = videoRecordInfo.profile.videoFrameWidth;
        } else {
            width = videoRecordInfo.profile.videoFrameWidth;
            height = videoRecordInfo.profile.videoFrameHeight;
        }
        if (!needPrepareUri()) {
            values.put(MediaStore.MediaColumns.DATA, videoRecordInfo.path);
        }
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, width + "x" + height);
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MediaNameUtil.convertOutputFormatToMimeType(videoRecordInfo.fileExt));

        // Coordinates are left out when AppUtil reports the location invalid.
        if (!AppUtil.isLocationInvalid(videoRecordInfo.location)) {
            values.put(MediaStore.Video.VideoColumns.LATITUDE, videoRecordInfo.location.getLatitude());
            values.put(MediaStore.Video.VideoColumns.LONGITUDE, videoRecordInfo.location.getLongitude());
        }
        if (videoMode == 2) {
            values.put("special_file_type", SPECIAL_FILE_TYPE_FOR_SUPER_SLOW);
        }
        Log.info("StorageBase", "constructVideoValues:" + startRecordingTime);
        return values;
    }

    // Holder passed between the two constructVideoValues overloads.
    private class VideoRecordInfo {
        CamcorderProfile profile;
        int orientation;
        String fileExt;
        long timeMillis;
        Location location;
        String fileName;
        String displayName;
        String path;
    }

}
