/*
 * Sends video recordings requested by another app either to an output URI the calling Activity
 * supplied or to a new file in the camera's preferred storage folder, then shows the result on a
 * review page. A pre-capture handler takes the RecorderParams from the capture parameter.
 * supportHandle then fills in the target descriptor or temp path, the size limit and the duration
 * limit, and cancels when space is too small. A post-capture handler either shows the descriptor's
 * frame at once, or submits the temp file for saving and waits for the save to finish. The fields
 * hold state for the current recording: they are written before capture and read after it.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.ui.element.ReviewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.MediaNameUtil;

import java.io.FileDescriptor;
import java.util.Locale;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({"SIC_INNER_SHOULD_BE_STATIC", "URF_UNREAD_FIELD"})
public class Storage3rdVideoExtension extends StorageBase {
    private static final int BYTE_TO_BIT = 8;
    // Media columns for the file this class creates. The _data entry is the final path, which also
    // supplies the review page's file path.
    private ContentValues currentVideoValues;
    // Temporary recording path ending in .tmp. It is null when recording goes to the supplied
    // descriptor or when the folder could not be made.
    private String outFile;
    private String outFileMimeType;
    private ReviewPage reviewPage;
    // Open read-write descriptor for the caller's output URI. When it is non-null, the recording
    // is written there instead of to outFile.
    private ParcelFileDescriptor videoFileDescriptor;
    private Uri videoUri;
    // Size limit passed to the recorder, worked out in getMaxFileSize. A value of 0 makes
    // isFileSizeEnough fail, so the capture is cancelled.
    private long outFileMaxSize = 0;
    // Duration limit from getVideoCaptureDurationLimit, passed to the recorder alongside the size
    // limit.
    private int outFileMaxDuration = 0;

    public Storage3rdVideoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        this.videoUri = null;
    }

    // The review page is built once, and only when the context is an Activity. Otherwise
    // reviewPage stays null and setReviewPage shows nothing.
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (this.reviewPage == null) {
            Context context = this.context;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                this.reviewPage = new ReviewPage(activity, this.platformService.getService(UiController.class));
            }
        }
    }

    // Applied from StorageBase.preAttach. The returned request installs this class's pre-capture
    // handler and the post-capture handler from addPostCaptureHandler on the mode.
    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
                    @Override
                    public int getRank() {
                        return 45;
                    }

                    @Override
                    public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                        // supportHandle acts only when this extra object is RecorderParams and
                        // lets anything else through unchanged.
                        Object captureRequest = parameter.getExtraObject();
                        Storage3rdVideoExtension.this.supportHandle(captureRequest, promise);
                    }
                };
                mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
                Storage3rdVideoExtension.this.addPostCaptureHandler(mode);
            }
        };
    }

    // Plain holder that carries the values initVideoValues gathers into constructVideoValue.
    private class VideoValues {
        CamcorderProfile profile;
        String title;
        String displayName;
        long dateTaken;
        int orientation;
        String filePath;
        String mimeType;

        VideoValues() {
        }
    }

    // If the directory cannot be made, outFile is cleared.
    private void initVideoValues(CamcorderProfile profile) {
        String mimeExt = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
        long now = System.currentTimeMillis();
        String videoFilename = MediaNameUtil.createVideoName(now, 0);
        // The display name is the generated base name plus the extension that matches the
        // profile's output format.
        String displayName = videoFilename + mimeExt;
        String videoPath = this.storageService.getCameraPreferStoragePath();
        if (!FileUtil.makeAndCheckDirectory(videoPath)) {
            this.outFile = null;
            Object[] formatArgs = {videoPath};
            Log.error("StorageBase", String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", formatArgs));
            return;
        }
        Log.verbose("StorageBase", "New video filename: " + displayName);
        // The final path goes into _data, while the recorder writes to the same path with .tmp
        // appended. The save request later receives both.
        String videoFullPath = videoPath + displayName;
        this.outFile = videoFullPath + ".tmp";
        VideoValues videoValues = new VideoValues();
        videoValues.profile = profile;
        videoValues.orientation = this.orientation;
        videoValues.dateTaken = now;
        // Holds the extension string, which constructVideoValue passes to
        // convertOutputFormatToMimeType.
        videoValues.mimeType = mimeExt;
        videoValues.title = videoFilename;
        videoValues.displayName = displayName;
        videoValues.filePath = videoFullPath;
        constructVideoValue(videoValues);
    }

    private void constructVideoValue(VideoValues vValues) {
        this.currentVideoValues = new ContentValues(10);
        this.currentVideoValues.put("title", vValues.title);
        this.currentVideoValues.put("_display_name", vValues.displayName);
        this.currentVideoValues.put("datetaken", Long.valueOf(vValues.dateTaken));
        // datetaken stays in milliseconds while date_modified is in seconds; for example, 12345
        // becomes 12.
        this.currentVideoValues.put("date_modified", Long.valueOf(vValues.dateTaken / 1000));
        this.currentVideoValues.put("mime_type", MediaNameUtil.convertOutputFormatToMimeType(vValues.mimeType));
        this.currentVideoValues.put("_data", vValues.filePath);
        // Resolution is width x height at 0 or 180 degrees and swapped otherwise. So a 1920x1080
        // profile is stored as 1080x1920 at 90 degrees.
        if (vValues.orientation == 0 || vValues.orientation == 180) {
            this.currentVideoValues.put("resolution", Integer.toString(vValues.profile.videoFrameWidth) + "x" + Integer.toString(vValues.profile.videoFrameHeight));
        } else {
            this.currentVideoValues.put("resolution", Integer.toString(vValues.profile.videoFrameHeight) + "x" + Integer.toString(vValues.profile.videoFrameWidth));
        }
    }

    // Returns 0 when the context is not an Activity. Otherwise it uses the caller's limit, falling
    // back to the max_video_recording_length resource when that limit is 0 or negative (for
    // example, -1 becomes 0, then the resource value).
    private int getVideoCaptureDurationLimit() {
        Context context = this.context;
        if (!(context instanceof Activity)) {
            return 0;
        }
        Activity activity = (Activity) context;
        int seconds = ActivityUtil.getMaxVideoDurationLimit(activity);
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds == 0) {
            return getMaxVideoDuration();
        }
        return seconds;
    }

    private int getMaxVideoDuration() {
        return this.context.getResources().getInteger(R.integer.max_video_recording_length);
    }

    // True when the remaining space holds at least one second of audio and video.
    private boolean isFileSizeEnough(long rmSize, CamcorderProfile profile) {
        int bitRatePerSec = profile.audioBitRate + profile.videoBitRate;
        // Bits in the remaining space divided by the combined bit rate, truncated. For example,
        // 1000 bytes at 12000 gives 8000/12000 = 0 and fails, while 2000 bytes gives 1 and passes.
        return (rmSize * 8) / ((long) bitRatePerSec) != 0;
    }

    // Measures internal storage for a descriptor, the preferred path for a file name, and nothing
    // otherwise. A caller limit of 0 means no cap, and a positive limit caps the space (limit 500
    // and space 800 give 500). A negative limit, or no space, gives 0.
    private long getMaxFileSize(FileDescriptor fd, String fileName) {
        long storageSpace = 0;
        if (fd != null) {
            storageSpace = this.storageService.getAvailableSpace(this.storageService.getCameraInternalStoragePath());
        } else if (fileName != null) {
            storageSpace = this.storageService.getAvailableSpace(this.storageService.getCameraPreferStoragePath());
        } else {
            Log.debug("StorageBase", "Ignore this case.");
        }
        Log.info("StorageBase", "start video, recording space " + storageSpace);
        if (storageSpace < 0) {
            storageSpace = 0;
        }
        long sizeLimit = ActivityUtil.getMaxFileSizeLimit((Activity) this.context);
        if (sizeLimit == 0) {
            return storageSpace;
        }
        if (sizeLimit > 0 && storageSpace > 0) {
            long storageSpace2 = MathUtil.min(sizeLimit, storageSpace);
            return storageSpace2;
        }
        return 0L;
    }

    private void prepareFileInformation(CamcorderProfile profile) {
        // Clears the previous recording's URI and descriptor first, so nothing from the last
        // capture carries into this one.
        this.videoUri = null;
        closeVideoFileDescriptor();
        FileDescriptor videoInFd = null;
        Uri videoUri = ActivityUtil.getExtraOutput((Activity) this.context);
        // The supplied URI is kept even if opening it fails. In that case no descriptor exists,
        // and the class falls back to its own file.
        if (videoUri != null) {
            this.videoUri = videoUri;
            this.videoFileDescriptor = ActivityUtil.openFileDescriptor((Activity) this.context, videoUri, "rw");
            ParcelFileDescriptor parcelFileDescriptor = this.videoFileDescriptor;
            if (parcelFileDescriptor != null) {
                videoInFd = parcelFileDescriptor.getFileDescriptor();
                Log.debug("StorageBase", "prepare video,video out fd is " + videoInFd);
            }
        }
        // With a descriptor there is no temp file, so outFile is cleared and getMaxFileSize
        // measures internal storage.
        if (videoInFd != null) {
            this.outFile = null;
        } else {
            initVideoValues(profile);
        }
        this.outFileMimeType = MediaNameUtil.convertOutputFormatToMimeType(profile.fileFormat);
        // outFile must already be set or cleared above, because the size limit is chosen from it.
        this.outFileMaxSize = getMaxFileSize(videoInFd, this.outFile);
        this.outFileMaxDuration = getVideoCaptureDurationLimit();
    }

    // Close failures are only logged. The field is cleared either way, so the next capture starts
    // without a descriptor.
    private void closeVideoFileDescriptor() {
        if (this.videoFileDescriptor != null) {
            try {
                this.videoFileDescriptor.close();
            } catch (Exception e) {
                Log.error("StorageBase", "VideoFileDescriptor.close");
            }
            this.videoFileDescriptor = null;
        }
    }

    // Returns true after cancelling the capture promise, so supportHandle stops without calling
    // done. The tip shows only when both the tip configuration and the tip service exist.
    private boolean fileSizeNotEnougth(Promise promise, CamcorderProfile profile) {
        if (!isFileSizeEnough(this.outFileMaxSize, profile)) {
            if (this.tipConfiguration != null && this.tipService != null) {
                this.tipService.show(this.tipConfiguration, this.context.getString(R.string.video_reach_size_limit_toast), 3000);
            }
            promise.cancel();
            return true;
        }
        return false;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    private void setReviewPage(final Bitmap thumbnial, final Uri uri) {
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            @Override
            public void run() {
                ReviewData data = new ReviewData();
                data.setThumbnial(thumbnial);
                data.setData(null);
                data.setUri(uri);
                data.setCropValue(ActivityUtil.getCropValue((Activity) Storage3rdVideoExtension.this.context));
                data.setMimeType(Storage3rdVideoExtension.this.outFileMimeType);
                data.setShouldSaveOutput(ActivityUtil.shouldSaveOutput((Activity) Storage3rdVideoExtension.this.context));
                data.setWidth(0);
                data.setHeight(0);
                String filePath = null;
                if (Storage3rdVideoExtension.this.currentVideoValues != null) {
                    filePath = Storage3rdVideoExtension.this.currentVideoValues.getAsString("_data");
                }
                if (Storage3rdVideoExtension.this.reviewPage != null) {
                    Storage3rdVideoExtension.this.reviewPage.show(data, filePath);
                }
            }
        });
    }

    // The promise completes only after the review page has been handed its thumbnail and URI.
    private void addPostCaptureHandler(@NonNull Mode mode) {
        Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
            @Override
            public int getRank() {
                return 25;
            }

            @Override
            public void handle(@NonNull CaptureData data, @NonNull final Promise promise) {
                // Descriptor case: the recording already sits at the caller's URI, so the frame is
                // read from the descriptor and the promise finishes at once.
                if (Storage3rdVideoExtension.this.videoFileDescriptor != null) {
                    Log.debug("StorageBase", "videoUri is " + Storage3rdVideoExtension.this.videoUri);
                    Log.debug("StorageBase", "video finished,video fd is " + Storage3rdVideoExtension.this.videoFileDescriptor.getFileDescriptor());
                    Storage3rdVideoExtension storage3rdVideoExtension = Storage3rdVideoExtension.this;
                    Bitmap fileDescriptor = BitmapUtil.getVideoFrame(null, storage3rdVideoExtension.videoFileDescriptor.getFileDescriptor());
                    storage3rdVideoExtension.setReviewPage(fileDescriptor, Storage3rdVideoExtension.this.videoUri);
                    promise.done();
                    return;
                }
                // Own-file case: the listener is added before storeVideo, so a finish reported
                // during that call is still heard. It removes itself on its first callback, so it
                // acts once per save.
                MediaSaveManager.instance().addMediaSaveFinishedListener(new MediaSaveManager.MediaSaveFinishedListener() {
                    @Override
                    public void onMediaSaveFinished(Uri uri, int progress) {
                        MediaSaveManager.instance().removeMediaSaveFinishedListener(this);
                        Storage3rdVideoExtension storage3rdVideoExtension = Storage3rdVideoExtension.this;
                        Bitmap videoFrame = BitmapUtil.getVideoFrame(storage3rdVideoExtension.currentVideoValues.getAsString("_data"), null);
                        storage3rdVideoExtension.setReviewPage(videoFrame, uri);
                        Log.debug("StorageBase", "save 3rd video finished in postCapture");
                        promise.done();
                    }
                });
                // The request carries the temp path, the column values whose _data is the final
                // path, the captured duration and the URI. The URI is null here unless opening the
                // caller's descriptor failed.
                SaveRequest.VideoSaveRequest saveRequest = new SaveRequest.VideoSaveRequest().setPath(Storage3rdVideoExtension.this.outFile).setValues(Storage3rdVideoExtension.this.currentVideoValues).setDuration(data.getDuration()).setVideoUri(Storage3rdVideoExtension.this.videoUri);
                MediaSaveManager.instance().storeVideo(saveRequest);
            }
        };
        mode.getCaptureFlow().addPostCaptureHandler(postCaptureHandler);
    }

    private void supportHandle(Object captureRequest, Promise promise) {
        // Only RecorderParams are prepared; any other extra object goes straight to
        // promise.done().
        if (captureRequest instanceof RecorderParams) {
            RecorderParams recorderParam = (RecorderParams) captureRequest;
            CamcorderProfile profile = recorderParam.getProfile();
            prepareFileInformation(profile);
            if (fileSizeNotEnougth(promise, profile)) {
                return;
            }
            // Counted as internal memory when writing to the caller's descriptor or when the
            // preferred path equals the internal path.
            boolean videoInternalMemory = false;
            if (this.videoFileDescriptor != null) {
                videoInternalMemory = true;
            } else if (this.storageService.getCameraPreferStoragePath().equals(this.storageService.getCameraInternalStoragePath())) {
                videoInternalMemory = true;
            }
            // Both branches pass outFile (cleared in the descriptor case) and the same size and
            // duration limits; only the descriptor argument differs.
            if (this.videoFileDescriptor != null) {
                recorderParam.setStorageRelatedParameters(this.videoFileDescriptor.getFileDescriptor(), this.outFile, this.outFileMaxSize, videoInternalMemory, null);
                recorderParam.setMaxDuration(this.outFileMaxDuration);
                FileDescriptor videoInFd = this.videoFileDescriptor.getFileDescriptor();
                Log.debug("StorageBase", "start video,video out fd is " + videoInFd);
            } else {
                recorderParam.setStorageRelatedParameters(null, this.outFile, this.outFileMaxSize, videoInternalMemory, null);
                recorderParam.setMaxDuration(this.outFileMaxDuration);
            }
            Log.info("StorageBase", "start video, video duration = " + this.outFileMaxDuration + "; size = " + this.outFileMaxSize);
        }
        promise.done();
    }
}
