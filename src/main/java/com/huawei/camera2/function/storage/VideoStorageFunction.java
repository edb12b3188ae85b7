/*
 * Chooses where a video recording is written, sets its size and duration limits, and saves it
 * after capture. prepareFileInformation picks the target in this order: a descriptor for an output
 * Uri from the launching intent, a MediaStore entry's descriptor, or a ".tmp" path in the
 * preferred storage directory. The limits then go into the capture's RecorderParams
 * (applyPreCapture) or, when the recorder is pre-started, into a MediaRecorderParameter
 * (createRecorderParameter). storeVideo later builds MediaStore values from the same shared
 * fields, so file preparation must run before storing.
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
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import intents.BundleReader;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.MediaRecorderParameter;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileDescriptor;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.huawei.camera2.function.storage.utils.MmsConfigUtil;

import org.greenrobot.eventbus.Subscribe;

import surfaceinfo.FeatureSwitch;
import unnamed.PathJoiner;

@SuppressFBWarnings(value = { "URF_UNREAD_FIELD", "SIC_INNER_SHOULD_BE_STATIC", "IS2_INCONSISTENT_SYNC" })
public final class VideoStorageFunction extends StorageFunctionBase {
    public static final int DEFAULT_VALUE = 0;

    private static final String LOG_TAG = "l";

    // Directory holding the current target; null when a caller-supplied descriptor is used or the
    // preferred directory cannot be made.
    String storageDir;

    // Temporary file path, used only when no descriptor was obtained. After
    // prepareFileInformation, at most one of this and outFileDescriptor is non-null; both null
    // means there is no target, which applyPreCapture and createRecorderParameter treat as
    // failure.
    private String outFilePath;

    private FileDescriptor outFileDescriptor;

    // Set by prepareFileInformation to a newly created MediaStore entry, or to null when it falls
    // back to a temp path; writeDebugInfo appends to this entry.
    private Uri videoUri;

    // Timestamp taken in prepareFileInformation just before the directory check; storeVideo only
    // logs it.
    private long recordTimeMillis;

    // Write-mode asset descriptor opened on videoUri in the MediaStore branch;
    // PreCaptureParamHandler copies it into StorageRequest for the store step.
    AssetFileDescriptor videoFileDescriptor;

    // Set true once a save request for videoUri is handed to MediaSaveManager, and false when a
    // new entry is created. While it is false, the next prepareFileInformation queues an
    // ActionRunnable for the old videoUri before replacing it.
    private boolean videoStored = false;

    // Values 0, 1 and 2 enable debug-info writing in writeDebugInfo; 2 also adds the SUPER_SLOW
    // tag and special_file_type 52.
    private int captureType;

    // Set on each camera open and read in preAttach to decide whether image post-processing is
    // opened or closed.
    private boolean postProcessSupported = false;

    private ActivityLifeCycleService lifeCycleService;

    // Kept current by attach, preAttach and the mode-switch callback. The time-lapse mode name
    // turns off MediaStore insertion in prepareFileInformation and storeVideo.
    private String currentModeName;

    // Last GPS location from the bus, null until an event arrives. It is passed to the recorder
    // and written as latitude and longitude when valid.
    private Location location;

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String beforeModeName, @Nullable String beforeMode,
                                      @NonNull String nowModeName, @Nullable String nowMode) {
            // Takes the target mode name as soon as a switch begins; nothing is done when the
            // switch ends.
            currentModeName = nowModeName;
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    // Sticky subscription, so EventBus delivers the last posted location as soon as preAttach
    // registers this object.
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        location = event.getLocation();
    }

    @Subscribe
    public void onStorageLocationChanged(@NonNull GlobalChangeEvent.StorageLocationEvent event) {
        // The recorder is prepared again only when it is pre-started, so that its output moves to
        // the new storage location.
        if (isPreStartVideo(mode)) {
            Log.info(LOG_TAG, "storage location changed, prepareMediaRecorder again");
            if (!prepareRecorderForMode(mode)) {
                Log.warn(LOG_TAG, "prepareMediaRecorder error!");
            }
        }
    }

    public VideoStorageFunction(FunctionConfiguration cfg, int captureType) {
        super(cfg);
        this.captureType = captureType;
    }

    @Override
    protected Mode.Request createRequest() {
        // Each call builds a new StorageRequest, whose apply registers this function's handlers on
        // a mode.
        return new StorageRequest(this);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (storageService2 != null) {
            storageService2.addStorageDeviceStatusChangedCallback(storageDeviceCallback);
        }
        currentModeName = mode.getModeName();
        // The callback added here is removed again in detach.
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
    }

    @Override
    public void detach() {
        storageService2.removeStorageDeviceStatusChangedCallback(storageDeviceCallback);
        // Balances the bus registration made in preAttach.
        bus.unregister(this);
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        super.detach();
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cs) {
        super.onCameraOpened(cs);
        postProcessSupported = PostProcessUtil.isPostProcessSupported(cs);
    }

    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);
        // createRecorderParameter uses this service, so init must run before any recorder
        // preparation.
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (mode != null) {
            currentModeName = mode.getModeName();
        }
        // Post-processing is closed on car devices and opened elsewhere, but left untouched when
        // it is unsupported or in the time-lapse pro mode.
        if (postProcessSupported && !"com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName())) {
            if (FeatureSwitch.isCarDevice()) {
                PostProcessUtil.closeImagePostProcess(mode);
            } else {
                PostProcessUtil.openImagePostProcess(mode);
            }
        }
        // Registering here delivers the sticky GPS event at once and enables the storage-location
        // subscription until detach.
        bus.register(this);
    }

    // Stops an ongoing video flow when the removal value equals ACTION_MEDIA_EJECT and the
    // preferred storage path is one of the sdcard paths; mount events are ignored.
    private final StorageService.StorageDeviceStatusChangedCallback storageDeviceCallback
            = new StorageService.StorageDeviceStatusChangedCallback() {
        @Override
        public void onStorageDeviceMounted(String device) {
        }

        @Override
        public void onStorageDeviceRemoved(String device) {
            if (Intent.ACTION_MEDIA_EJECT.equals(device)) {
                VideoFlow videoFlow = getVideoFile();
                if (videoFlow == null) {
                    return;
                }
                StorageExecutor storageExecutor = VideoStorageFunction.this.storageService2;
                if (storageExecutor != null) {
                    String storagePath = storageExecutor.getCameraPreferStoragePath();
                    Log.debug(LOG_TAG, "prefer storage path is " + storagePath);
                    Set<String> sdcardStoragePathSet = VideoStorageFunction.this.storageService2.getCameraSdcardStoragePathSet();
                    if (sdcardStoragePathSet != null && sdcardStoragePathSet.contains(storagePath)) {
                        Log.debug(LOG_TAG, "prefer stored in sdcard and sdcard is removed,we should stop recording");
                        videoFlow.stop();
                    }
                }
            }
        }
    };

    // Returns the mode's capture flow only when it is a VideoFlow, otherwise null, which every
    // caller checks before use.
    private static VideoFlow getVideoFile(Mode mode) {
        Mode.CaptureFlow file = mode.getCaptureFlow();
        if (file instanceof VideoFlow) {
            return (VideoFlow) file;
        }
        return null;
    }

    // Runs on the mode-switch thread from handleRecorderPrepare. The flag passed to the recorder
    // is true only when the mode name is in SUPPORT_CUVA_MODES.
    public static void prepareRecorder(VideoStorageFunction function, MediaRecorderParameter params) {
        VideoFlow videoFile = getVideoFile(function.mode);
        if (videoFile != null) {
            boolean videoInfoFlag = function.mode == null ? false :
                    VideoCuvaHdrUtils.SUPPORT_CUVA_MODES.contains(function.mode.getModeName());
            videoFile.prepareMediaRecorder(params, videoInfoFlag);
        }
    }

    private VideoFlow getVideoFile() {
        return getVideoFile(mode);
    }

    // Appends the capture's debug data to the saved video and then clears it. It runs on the
    // single-thread executor queued by storeVideo, so it reads videoUri and outFilePath as they
    // are at that time. Only capture types 0, 1 and 2 write anything, but the flow and the data
    // are cleared for every type.
    public static void writeDebugInfo(VideoStorageFunction videoStorageFunction, CaptureData data) {
        List<byte[]> debugInfoList = data.getDebugInfo();
        if (videoStorageFunction.captureType == 0
                || videoStorageFunction.captureType == 2
                || videoStorageFunction.captureType == 1) {
            // Entries are copied into a new list before the flow's and the data's debug info are
            // cleared below.
            CopyOnWriteArrayList<byte[]> debugInfos = new CopyOnWriteArrayList<>();
            OutputStream pictureStream = null;
            if (debugInfoList != null) {
                debugInfos.addAll(debugInfoList);
            }
            if (videoStorageFunction.context != null) {
                Log log = Log.begin(LOG_TAG, "addVideoDebugInfo picUri2OutputStream");
                // The "wa" mode string asks for a write-append stream on videoUri; without a
                // context the stream stays null.
                pictureStream = MediaStoreUtil.picUri2OutputStream(videoStorageFunction.context.getContentResolver(),
                        videoStorageFunction.videoUri, "wa");
                log.end();
            }
            Log log1 = Log.begin(LOG_TAG, "addSpecialFileType");
            // An empty list skips the debug write, but type 2 still gets its type tag below.
            if (debugInfos.size() != 0) {
                Log.info(LOG_TAG, "write video debuginfo.");
                StorageUtil.addSpecialFileType(videoStorageFunction.outFilePath, pictureStream, debugInfos);
            } else {
                Log.debug(LOG_TAG, "debuginfo size = 0");
            }
            if (videoStorageFunction.captureType == 2) {
                String specialFileType = videoStorageFunction.outFilePath;
                int captureType = videoStorageFunction.captureType;
                // Always SUPER_SLOW here, since this branch only runs for type 2.
                String fileTypeString = captureType == 2 ? "SUPER_SLOW" : null;
                // the file type tag is padded with spaces to 20 characters
                StringBuffer sb = new StringBuffer(20);
                sb.append(fileTypeString);
                // Pads the tag to a fixed 20 characters: SUPER_SLOW has 10, so 10 spaces follow.
                for (int i = 0, fillCount = 20 - sb.length(); i < fillCount; i++) {
                    sb.append(' ');
                }
                StorageUtil.addSpecialFileType(specialFileType, pictureStream, sb.toString());
            }
            log1.end();
            // Closed only after both writes have used it.
            FileUtil.closeSilently(pictureStream);
        }
        Log log2 = Log.begin(LOG_TAG, "clearDebugInfo");
        VideoFlow videoFile = getVideoFile(videoStorageFunction.mode);
        if (videoFile != null) {
            videoFile.clearDebugInfo();
        }
        log2.end();
        data.setDebugInfo(null);
    }

    // Fills the capture's RecorderParams with the target, size limit, duration limit and location
    // when the recorder is not pre-started. Any missing piece cancels the promise instead: no
    // profile, no target, no preferred storage path, or a size limit at or below zero. A
    // pre-started recorder, or an extra object that is not RecorderParams, completes the promise
    // unchanged.
    static void applyPreCapture(VideoStorageFunction function, CaptureParameter parameter, Promise promise) {
        if (!isPreStartVideo(function.mode)) {
            Object object = parameter.getExtraObject();
            if (object instanceof RecorderParams) {
                RecorderParams params = (RecorderParams) object;
                CamcorderProfile profile = params.getProfile();
                if (profile == null) {
                    Log.error(LOG_TAG, "camcorderProfile is null, promise.cancel");
                    promise.cancel();
                    return;
                }
                // Sets outFileDescriptor or outFilePath and, on the MediaStore path, videoUri and
                // videoFileDescriptor, which PreCaptureParamHandler copies after this returns.
                function.prepareFileInformation(profile);
                if (function.outFileDescriptor == null && function.outFilePath == null) {
                    promise.cancel();
                    return;
                }
                String storage = function.storageService2.getCameraPreferStoragePath();
                if (storage == null) {
                    Log.warn(LOG_TAG, "getCameraPreferStoragePath return null");
                    promise.cancel();
                    return;
                }
                long maxFileSize = function.computeMaxFileSize(profile);
                if (maxFileSize <= 0) {
                    promise.cancel();
                    return;
                }
                int maxVideoRecordingSizeLimited = 0;
                if (function.context != null) {
                    // Resource integer that computeMaxFileSize also uses as a cap; it stays 0
                    // without a context.
                    maxVideoRecordingSizeLimited = function.context.getResources()
                            .getInteger(2131427490);
                }
                int maxDuration = MmsConfigUtil.getVideoDurationLimit(profile, maxFileSize,
                        function.context, maxVideoRecordingSizeLimited);
                // The 4K duration cap applies only when a non-zero limit is configured.
                if (CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
                    maxDuration = function.limitVideo4kDuration(maxDuration);
                }
                Log.debug(LOG_TAG, "set maxFile size : " + maxFileSize);
                Log.debug(LOG_TAG, "set maxVideoRecordingDuration : " + maxDuration);
                // True only when the preferred path equals the internal storage path.
                boolean isStoreInternal = storage.equals(function.storageService2.getCameraInternalStoragePath());
                params.setStorageRelatedParameters(function.outFileDescriptor, function.outFilePath, maxFileSize,
                        isStoreInternal, function.location);
                params.setMaxDuration(maxDuration);
            }
        }
        // Reached by every path that did not cancel.
        promise.done();
    }

    // Static entry used by PostCaptureStoreHandler; descriptor is the one copied into
    // StorageRequest before capture.
    static void storeVideo2(VideoStorageFunction function, CaptureData data, Promise promise, AssetFileDescriptor descriptor) {
        function.storeVideo(data, promise, descriptor);
    }

    // Builds MediaStore column values for the finished recording and queues the debug-info write.
    // It then either hands a VideoSaveRequest to MediaSaveManager, whose VideoUriCallback receives
    // the promise, or renames the temp file itself and completes the promise. Requires data to
    // carry a CamcorderProfile.
    private void storeVideo(CaptureData data, Promise promise, AssetFileDescriptor descriptor) {
        CamcorderProfile profile = data.getProfile();
        int displayRotation = data.getOrientation();
        int specialFileType = data.getSpecialFileType();
        String ext = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
        long dateTaken = System.currentTimeMillis();
        Location location = this.location;
        // The name comes from a new timestamp, so it can differ from the temp file name made in
        // prepareFileInformation; the rename below moves the temp file to the stored path.
        String title = MediaNameUtil.createVideoName(dateTaken, this.captureType);
        String displayName = title + ext;
        StorageService.VideoStorePathCustomizer customizer = storageService2.getPathCustomizer();
        String path = null;
        // A non-null customizer path replaces the path built from storageDir.
        if (customizer != null) {
            path = customizer.getVideoStorePath();
        }
        if (path == null) {
            StringBuilder tempStringBuilder = new StringBuilder();
            path = PathJoiner.join(tempStringBuilder, storageDir, displayName);
        }
        Log.debug(LOG_TAG, "stop recording,path is " + path);
        ContentValues values = new ContentValues(10);
        values.put(VideoColumns.TITLE, title);
        values.put(VideoColumns.DISPLAY_NAME, displayName);
        values.put(VideoColumns.DATE_TAKEN, dateTaken);
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, e.g. 12345678 ms gives
        // 12345.
        values.put(VideoColumns.DATE_MODIFIED, dateTaken / 1000);
        int videoHeight;
        int videoWidth;
        // Width and height swap at opposite rotations on fold products with full display. E.g. a
        // 1920x1080 profile at rotation 90 gives 1080x1920 on other devices but 1920x1080 on those
        // fold products.
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            if (displayRotation == 0 || displayRotation == 180) {
                videoWidth = profile.videoFrameHeight;
                videoHeight = profile.videoFrameWidth;
            } else {
                videoWidth = profile.videoFrameWidth;
                videoHeight = profile.videoFrameHeight;
            }
        } else {
            if (displayRotation == 0 || displayRotation == 180) {
                videoHeight = profile.videoFrameHeight;
                videoWidth = profile.videoFrameWidth;
            } else {
                videoHeight = profile.videoFrameWidth;
                videoWidth = profile.videoFrameHeight;
            }
        }

        // Same decision as in prepareFileInformation: below Android R, or in time-lapse mode, the
        // file path goes into DATA.
        boolean isAddToMediaStore = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageService.VideoStorePathCustomizer customizerNew = storageService2.getPathCustomizer();
            isAddToMediaStore = customizerNew != null ?  customizerNew.isAddToMediaStore() : true;
            if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentModeName)) {
                isAddToMediaStore = false;
            }
        }
        if (!isAddToMediaStore) {
            values.put(VideoColumns.DATA, path);
        }
        values.put(VideoColumns.RESOLUTION, videoWidth + "x" + videoHeight);
        values.put(VideoColumns.WIDTH, videoWidth);
        values.put(VideoColumns.HEIGHT, videoHeight);
        values.put(VideoColumns.MIME_TYPE, MediaNameUtil.convertOutputFormatToMimeType(ext));
        if (!AppUtil.isLocationInvalid(location)) {
            values.put(VideoColumns.LATITUDE, location.getLatitude());
            values.put(VideoColumns.LONGITUDE, location.getLongitude());
        }
        // A non-zero special file type from the capture data overrides this 52, because the later
        // put replaces the key.
        if (captureType == 2) {
            values.put("special_file_type", 52);
        }
        Log.debug(LOG_TAG, "constructVideoValues:" + recordTimeMillis);
        if (specialFileType != 0) {
            Log.debug(LOG_TAG, "videoSaveRequest specialFileType : " + specialFileType);
            values.put("special_file_type", specialFileType);
        }

        Log.info(LOG_TAG, "storeVideoOnPostCaptureHandler,duration = " + data.getDuration());

        // Queued on the same single-thread executor as the ActionRunnable in
        // prepareFileInformation, so those tasks run in submission order.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> writeDebugInfo(this, data));

        // VideoUriCallback receives the promise, so the MediaStore branch below leaves completing
        // it to the callback.
        SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest().setPath(outFilePath)
                .setOutFileStorageDir(storageDir)
                .setFileDescriptor(outFileDescriptor).setValues(values).setDuration(data.getDuration())
                .setVideoUri(videoUri).setUriGeneratedCallback(new VideoUriCallback(this, values, data, descriptor, promise));
        StorageService.VideoStorePathCustomizer pathCustomizer = storageService2.getPathCustomizer();
        // Unlike isAddToMediaStore, this depends only on the customizer and defaults to true
        // without one, regardless of SDK level or mode.
        boolean isNeedMediaStorage = pathCustomizer != null ?  pathCustomizer.isAddToMediaStore() : true;
        if (isNeedMediaStorage) {
            MediaSaveManager.instance().storeVideo(request);
            // Marks videoUri as handed over, so the next prepareFileInformation does not queue an
            // ActionRunnable for it.
            videoStored = true;
        } else {
            String saveFile = values.getAsString(VideoColumns.DATA);
            File outFile = new File(outFilePath);
            // Renames only when the temp file exists and differs from the DATA path; the promise
            // is completed whether or not the rename succeeds.
            if (outFile.exists() && !outFilePath.equals(saveFile) && outFile.renameTo(new File(saveFile))) {
                Log.debug(LOG_TAG, "Save file without media store as " + saveFile);
                MediaSaveManager.instance().setTempVideoFilePath(saveFile);
                Log.debug(LOG_TAG, "LabelUtil Save StorageVideo Image");
                LabelUtil.setLabelS3(saveFile);
            }
            promise.done();
        }
    }

    // Prepares the recorder again after a capture when it is pre-started: parameters are built on
    // the calling thread and handed to the mode-switch thread, and null parameters cancel the
    // promise. Without pre-start the promise is simply completed. A null promise makes the method
    // return without completing anything.
    static void handleRecorderPrepare(VideoStorageFunction function, Promise promise) {
        boolean isPreStartVideo = isPreStartVideo(function.mode);
        if (isPreStartVideo) {
            MediaRecorderParameter mediaRecorderParameter = function.createRecorderParameter(function.mode);
            if (mediaRecorderParameter != null && null != promise) {
                HandlerThreadUtil.runOnModeSwitchThread(() -> prepareRecorder(function, mediaRecorderParameter));
            } else {
                if (null != promise) {
                    promise.cancel();
                    return;
                }
                Log.debug(LOG_TAG, "processHandle: Ignore this case.");
                return;
            }
        } else if (null == promise) {
            return;
        }
        promise.done();
    }

    // Adds 3145728 to the remaining space and subtracts 104857600, so a remaining space of
    // 101711872 or less gives a non-positive size, which callers treat as failure. E.g. 524288000
    // remaining gives 422576128. A positive resource limit below that value wins; otherwise QCIF
    // profiles get an MMS cap.
    private long computeMaxFileSize(CamcorderProfile profile) {
        long maxFileSize = storageService2.getRemainingStorageSpaceSize()
                + 3145728L
                - 104857600L;
        Log.debug(LOG_TAG, "get maxFileSize : " + maxFileSize);

        long maxMmsVideoRecordingSizeLimited = 0;
        if (context != null) {
            maxMmsVideoRecordingSizeLimited = context.getResources().getInteger(2131427490);
        }

        // A positive limit that is not below the computed size falls through to the QCIF check.
        if (maxMmsVideoRecordingSizeLimited > 0 && maxMmsVideoRecordingSizeLimited < maxFileSize) {
            maxFileSize = maxMmsVideoRecordingSizeLimited;
        } else {
            if (profile.quality == CamcorderProfile.QUALITY_QCIF) {
                Log.debug(LOG_TAG, "mms 176x144");
                if (context != null) {
                    maxMmsVideoRecordingSizeLimited = MmsConfigUtil.getMaxMmsVideoDuration
                            (context.getResources().getInteger(2131427489), context);
                } else {
                    Log.warn(LOG_TAG, "context is null, so MmsConfigUtil.getMaxMmsVideoDuration is not executed, "
                            + "and maxMmsVideoRecordingSizeLimited is 0");
                    maxMmsVideoRecordingSizeLimited = 0;
                }
                // With no MMS limit the size is capped at 260000; a non-zero limit applies only
                // when it is smaller than the computed size.
                if (maxMmsVideoRecordingSizeLimited == 0
                        && maxFileSize > 260000L) {
                    maxFileSize = 260000L;
                } else if (maxMmsVideoRecordingSizeLimited != 0
                        && maxMmsVideoRecordingSizeLimited < maxFileSize) {
                    maxFileSize = maxMmsVideoRecordingSizeLimited;
                } else {
                    Log.debug(LOG_TAG, "getMaxFileSize: Ignore this case.");
                }
                Log.debug(LOG_TAG, "mms max file size is " + maxFileSize);
            } else {
                Log.debug(LOG_TAG, "getMaxFileSize: Ignore this case.");
            }
        }
        Log.debug(LOG_TAG, "max file size is " + maxFileSize);
        return maxFileSize;
    }

    // Caps the duration for 4K video when the preview flow is a VideoPreviewFlowImpl; a duration
    // of 0, or one above the configured limit, is replaced by the limit. E.g. with a limit of 600,
    // both 0 and 900 become 600, while 300 stays.
    private int limitVideo4kDuration(int maxVideoDuration) {
        if (mode == null) {
            return maxVideoDuration;
        }
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        if (captureFlow instanceof VideoPreviewFlowImpl) {
            VideoPreviewFlowImpl videoImpl = (VideoPreviewFlowImpl) captureFlow;
            if (videoImpl.is4kVideo()
                    && (maxVideoDuration == 0
                    || maxVideoDuration > CustomConfigurationUtilHelper.getVideo4kLimitDuration())) {
                return CustomConfigurationUtilHelper.getVideo4kLimitDuration();
            }
        }
        return maxVideoDuration;
    }


    // Follows the same target and limit steps as applyPreCapture, but returns null on failure
    // instead of cancelling. It also resets a pre-started recorder and returns null if the
    // activity is paused, by which time file preparation and the reset have already happened.
    private synchronized MediaRecorderParameter createRecorderParameter(Mode mode) {
        VideoFlow videoFile = getVideoFile(mode);
        if (videoFile == null) {
            return null;
        }
        CamcorderProfile profile = videoFile.getProfile();
        if (profile == null) {
            return null;
        }
        Log log = Log.begin(LOG_TAG, "prePareFileInformation");
        prepareFileInformation(profile);
        log.end();
        if (outFileDescriptor == null && outFilePath == null) {
            return null;
        }
        Log.debug(LOG_TAG, "resolution is: " + profile.videoFrameHeight + "*" + profile.videoFrameWidth);
        String storage = storageService2.getCameraPreferStoragePath();
        if (storage == null) {
            Log.warn(LOG_TAG, "getCameraPreferStoragePath return null");
            return null;
        }
        long maxFileSize = computeMaxFileSize(profile);
        if (maxFileSize <= 0) {
            return null;
        }
        int maxVideoRecordingSizeLimited = 0;
        if (context != null) {
            maxVideoRecordingSizeLimited = context.getResources().getInteger(2131427490);
        }
        int maxVideoRecordingDuration = MmsConfigUtil.getVideoDurationLimit(profile, maxFileSize,
                context, maxVideoRecordingSizeLimited);
        if (CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
            maxVideoRecordingDuration = limitVideo4kDuration(maxVideoRecordingDuration);
        }
        Log.debug(LOG_TAG, "set maxFile size :" + maxFileSize + "set maxVideoRecordingDuration : "
                + maxVideoRecordingDuration);
        if (isPreStartVideo(mode)) {
            videoFile.resetMediaRecorder();
        }

        boolean isStoreInternal = storage.equals(storageService2.getCameraInternalStoragePath());
        if (lifeCycleService.isActivityPaused()) {
            Log.warn(LOG_TAG, "prepareMediaRecorder activity paused");
            return null;
        }

        MediaRecorderParameter param = new MediaRecorderParameter();
        param.setOutFileDescriptor(outFileDescriptor);
        param.setOutFile(outFilePath);
        param.setMaxSize(maxFileSize);
        param.setMaxDuration(maxVideoRecordingDuration);
        param.setSaveInternal(isStoreInternal);
        param.setLocation(location);
        return param;
    }

    // False for a null mode; otherwise true only when the preview flow is a VideoPreviewFlowImpl
    // with pre-start on and the record-switch-face state off.
    static boolean isPreStartVideo(Mode mode) {
        if (mode == null) {
            return false;
        }
        Mode.CaptureFlow flow = mode.getPreviewFlow();
        return flow instanceof VideoPreviewFlowImpl && ((VideoPreviewFlowImpl) flow).getPreStartVideo()
                && !AppUtil.isRecordSwitchFaceState();
    }

    // Picks the recording target in order: a descriptor for an output Uri from the launching
    // intent, a write descriptor on a new MediaStore entry, or a .tmp path. Every return leaves at
    // most one of outFileDescriptor and outFilePath set.
    private void prepareFileInformation(CamcorderProfile profile) {
        Intent intent = null;
        if (context instanceof Activity) {
            intent = ((Activity) context).getIntent();
        }
        Uri videoUri = null;
        if (intent != null) {
            SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();
            BundleReader safeExtra = new BundleReader(safeIntent.getExtras());
            // A valid Ohos-side Url takes precedence over the output Uri of the capture intents.
            if (ActivityUtil.isOhosSideUrlOk(safeExtra)) {
                videoUri = ActivityUtil.getOhosSideUrl(safeExtra);
            } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
                videoUri = (Uri) safeExtra.getOutputUri();
            } else {
                Log.debug(LOG_TAG, "getExtraOutPut: Ignore this case.");
            }
        }
        // Cleared first so that a descriptor from an earlier recording is never reused.
        outFileDescriptor = null;
        if (videoUri != null) {
            Log.debug(LOG_TAG, "extraOutput is not null,create file descriptor");
            ParcelFileDescriptor pfd = ActivityUtil.openFileDescriptor(context, videoUri, "rw");
            outFileDescriptor = (pfd != null ? pfd.getFileDescriptor() : null);
        }
        // A caller-supplied target bypasses the storage directory and MediaStore entirely.
        if (outFileDescriptor != null) {
            outFilePath = null;
            storageDir = null;
            return;
        }
        String ext = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
        long now = System.currentTimeMillis();
        Log.debug(LOG_TAG, "prepareFileInformation: " + now);
        recordTimeMillis = now;
        String storage = storageService2.getCameraPreferStoragePath();
        // Clears outFilePath and storageDir, so no target is left from the previous recording.
        if (!FileUtil.makeAndCheckDirectory(storage)) {
            Locale locale = Locale.ENGLISH;
            Log.error(LOG_TAG, String.format(locale, "writeFile directory isnot available path : %s", storage));
            outFilePath = null;
            storageDir = null;
            return;
        }
        storageDir = storage;
        String title = MediaNameUtil.createVideoName(now, captureType);
        String fileName = title + ext;
        boolean isAddToMediaStore = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageService.VideoStorePathCustomizer customizer = storageService2.getPathCustomizer();
            isAddToMediaStore = customizer != null ? customizer.isAddToMediaStore() : true;
            if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentModeName)) {
                isAddToMediaStore = false;
            }
        }
        // MediaStore branch, reached only on Android R or later, outside time-lapse mode, when the
        // customizer allows it or is absent.
        if (isAddToMediaStore) {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            Log.info(LOG_TAG, "prepareVideoUri,isStored = " + videoStored + "; videoUri=" + this.videoUri);
            // If the previous entry was not yet handed to MediaSaveManager, it is passed to an
            // ActionRunnable before being replaced.
            if (!videoStored) {
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new modemapping.ActionRunnable(1, resolver, this.videoUri));
            }
            this.videoUri = Storage.newVideo(resolver, fileName, storageDir);
            videoStored = false;
            videoFileDescriptor = MediaStoreUtil.getFileDescriptorFromUri(resolver, this.videoUri, "w");
            if (videoFileDescriptor != null) {
                Log.info(LOG_TAG, "get fd success");
                outFileDescriptor = videoFileDescriptor.getFileDescriptor();
            } else {
                outFileDescriptor = null;
            }
            Log.debug(LOG_TAG, "video outFd is " + outFileDescriptor);
            // With a MediaStore descriptor no temp path is needed; if opening failed, the code
            // falls through to the temp path.
            if (outFileDescriptor != null) {
                outFilePath = null;
                return;
            }
        }
        // Temp-file fallback in which storageDir and the file name are joined directly, e.g. "/s/"
        // and "V.mp4" give "/s/V.mp4.tmp".
        this.videoUri = null;
        outFilePath = storageDir + fileName + ".tmp";
        Log.debug(LOG_TAG, "video outFile is " + outFilePath);
    }

    // Builds the parameters and prepares the recorder while holding this object's monitor, the
    // same one createRecorderParameter locks, across both steps. Returns false when the parameters
    // or the video flow are missing.
    boolean prepareRecorderForMode(Mode mode) {
        synchronized (this) {
            MediaRecorderParameter param = createRecorderParameter(mode);
            if (param == null) {
                return false;
            }
            VideoFlow videoFile = getVideoFile(mode);
            if (videoFile == null) {
                return false;
            }
            boolean isSuper = VideoCuvaHdrUtils.SUPPORT_CUVA_MODES.contains(mode.getModeName());
            videoFile.prepareMediaRecorder(param, isSuper);
            return true;
        }
    }
}
