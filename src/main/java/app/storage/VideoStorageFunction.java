/*
 * Prepares storage for video recording and shows the result on a review page. createRequest adds a
 * pre-capture handler that calls startVideoRecording and a VideoPostCaptureHandler.
 * startVideoRecording uses either a descriptor on a caller-supplied output Uri or a new .tmp file
 * in the preferred storage folder, computes size and duration limits and writes them into the
 * RecorderParams. The post-capture handler then reads the package-visible fields videoUri,
 * videoPath, videoDescriptor and contentValues and calls showReviewThumbnail, so the pre-capture
 * step must run first for the same recording.
 */
package app.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.function.storage.StorageFunctionBase;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.ui.element.ReviewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.MediaNameUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileDescriptor;
import java.util.Locale;

@SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC", "URF_UNREAD_FIELD"})
public final class VideoStorageFunction extends StorageFunctionBase {

    // Output Uri supplied through the activity, or null when recording goes to a generated file.
    Uri videoUri = null;
    private String mimeType;

    // Path the recorder writes to, the final path plus .tmp; null when a descriptor is used or the
    // folder could not be made.
    String videoPath;

    // Open descriptor on videoUri; when it is non-null the post-capture handler takes the
    // thumbnail from it instead of saving a file.
    ParcelFileDescriptor videoDescriptor;

    // Media store values for the generated file, with the final path under _data; replaced on each
    // generated-file recording.
    ContentValues contentValues;

    private ReviewPage reviewPage;

    // Size limit given to the recorder; 0 when no space was found or the limit was invalid.
    private long maxFileSize = 0;
    private int maxDuration = 0;

    public VideoStorageFunction(FunctionConfiguration config) {
        super(config);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);

        // The review page is made once and kept across attaches; a context that is not an Activity
        // leaves it null, so showReviewThumbnail then shows nothing.
        if (reviewPage == null) {
            if (context instanceof Activity) {
                reviewPage = new ReviewPage((Activity) context, this.platformService.getService(UiController.class));
            }
        }
    }

    // Runs as the pre-capture step. An extra object other than RecorderParams skips all setup and
    // simply completes the promise; a missing profile or an unusable destination cancels it.
    static void startVideoRecording(final VideoStorageFunction instance, Object extraObject, final Promise promise) {
        if (extraObject instanceof RecorderParams) {
            // 1. VideoProfile initializing
            RecorderParams recorderParams = (RecorderParams) extraObject;
            CamcorderProfile profile = recorderParams.getProfile();
            if (profile == null) {
                Log.error("StorageBase", "profile is null, promise.cancel");
                promise.cancel();
                return;
            }

            int videoOrien = instance.orientation;
            // The previous recording's Uri and descriptor are dropped first and the descriptor is
            // closed, so a recording without an output Uri never writes into the old one.
            instance.videoUri = null;
            if (instance.videoDescriptor != null) {
                try {
                    instance.videoDescriptor.close();
                } catch (Exception e) {
                    Log.error("StorageBase", "VideoFileDescriptor.close");
                }
                instance.videoDescriptor = null;
            }

            FileDescriptor videoFd = null;
            Uri uri = ActivityUtil.getExtraOutput((Activity) instance.context);
            if (uri != null) {
                instance.videoUri = uri;
                // If opening fails, videoUri stays set but videoFd stays null, so the
                // generated-file branch below is taken.
                instance.videoDescriptor = ActivityUtil.openFileDescriptor((Activity) instance.context, uri, "rw");
                if (instance.videoDescriptor != null) {
                    videoFd = instance.videoDescriptor.getFileDescriptor();
                    Log.debug("StorageBase", "prepare video,video out fd is " + videoFd);
                }
            }

            long recordingSpace;
            boolean isValidToRecord;
            String path;

            if (videoFd != null) {
                instance.videoPath = null;
            } else {
                String extension = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
                long timeStamp = System.currentTimeMillis();
                String videoName = MediaNameUtil.createVideoName(timeStamp, 0);
                String filename = videoName + extension;
                String videoDirectory = instance.storageService2.getCameraPreferStoragePath();

                // If the directory cannot be made, videoPath is cleared.
                if (!FileUtil.makeAndCheckDirectory(videoDirectory)) {
                    instance.videoPath = null;
                    Log.error("StorageBase", String.format(Locale.ENGLISH,
                            "writeFile directory is not available path : %s", videoDirectory));
                } else {
                    Log.verbose("StorageBase", "New video filename: " + filename);
                    String filePath = videoDirectory + filename;
                    // The recorder writes to the .tmp path while _data holds the final path, which
                    // the post-capture handler later reads the thumbnail from.
                    instance.videoPath = filePath + ".tmp";
                    instance.contentValues = new ContentValues(10);
                    instance.contentValues.put("title", videoName);
                    instance.contentValues.put("_display_name", filename);
                    instance.contentValues.put("datetaken", timeStamp);
                    // date_modified is stored in seconds: a timeStamp of 5,432 ms stores 5.
                    instance.contentValues.put("date_modified", timeStamp / 1000);
                    instance.contentValues.put("mime_type", MediaNameUtil.convertOutputFormatToMimeType(extension));
                    instance.contentValues.put("_data", filePath);

                    // Resolution follows the orientation: a 1920 by 1080 profile gives 1920x1080
                    // at 0 or 180 and 1080x1920 at 90 or 270; any other value takes the second
                    // branch.
                    if (videoOrien == 0 || videoOrien == 180) {
                        instance.contentValues.put("resolution",
                                Integer.toString(profile.videoFrameWidth) + "x"
                                        + Integer.toString(profile.videoFrameHeight));
                    } else {
                        instance.contentValues.put("resolution",
                                Integer.toString(profile.videoFrameHeight) + "x"
                                        + Integer.toString(profile.videoFrameWidth));
                    }
                }
            }

            // 2. file format initializing
            instance.mimeType = MediaNameUtil.convertOutputFormatToMimeType(profile.fileFormat);

            // 3. path initializing
            isValidToRecord = true;
            // Free space is measured where the data will land: internal storage for a descriptor,
            // the preferred path for a generated file. With neither, recording is marked invalid
            // and the space is 0.
            if (videoFd != null) {
                path = instance.storageService2.getCameraInternalStoragePath();
                recordingSpace = instance.storageService2.getAvailableSpace(path);
            } else if (instance.videoPath != null) {
                path = instance.storageService2.getCameraPreferStoragePath();
                recordingSpace = instance.storageService2.getAvailableSpace(path);
            } else {
                Log.debug("StorageBase", "Ignore this case.");
                isValidToRecord = false;
                recordingSpace = 0;
            }
            Log.info("StorageBase", "start video, recording space " + recordingSpace);
            recordingSpace = recordingSpace < 0 ? 0 : recordingSpace;

            // 4. file max size and duration limit initializing
            long fileSizeLimit = ActivityUtil.getMaxFileSizeLimit((Activity) instance.context);
            // A limit of 0 means none, so free space alone caps the file. A positive limit takes
            // the smaller of the two, e.g. a limit of 50,000,000 and space of 2,000,000,000 give
            // 50,000,000. A negative limit or zero space gives 0.
            if (fileSizeLimit == 0) {
                instance.maxFileSize = recordingSpace;
            } else if (fileSizeLimit > 0 && recordingSpace > 0) {
                instance.maxFileSize = MathUtil.min(fileSizeLimit, recordingSpace);
            } else {
                instance.maxFileSize = 0;
            }

            int recordingMaxDuration = 0;
            // The activity's duration limit is clamped at 0, and 0 is then replaced by an integer
            // resource; a non-Activity context leaves the duration at 0.
            if (instance.context instanceof Activity) {
                recordingMaxDuration = ActivityUtil.getMaxVideoDurationLimit((Activity) instance.context);
                recordingMaxDuration = recordingMaxDuration < 0 ? 0 : recordingMaxDuration;
                if (recordingMaxDuration == 0) {
                    recordingMaxDuration = instance.context.getResources().getInteger(2131427490);
                }
            }
            instance.maxDuration = recordingMaxDuration;

            // Treating maxFileSize as bytes, multiplying by 8 gives bits, and dividing by the
            // profile's combined audio and video bit rate gives whole seconds of room. E.g.
            // 1,000,000 bytes at 128,000 plus 12,000,000 bits per second gives 8,000,000 /
            // 12,128,000 = 0, so recording is refused.
            boolean videoMaxFileSizeLimit = (instance.maxFileSize * 8) / (profile.audioBitRate + profile.videoBitRate) != 0;

            // 5. check if record is cancel
            if (!(isValidToRecord && videoMaxFileSizeLimit)) {
                // A tip is shown for 3000 ms only when both the tip configuration and the tips
                // service exist; the promise is cancelled either way.
                if (instance.tipConfiguration != null && instance.tipsService != null) {
                    instance.tipsService.show(instance.tipConfiguration,
                            instance.context.getString(2131888189), 3000);
                }
                promise.cancel();
                return;
            }

            // isFirstStorage is false only for a generated file when the preferred path differs
            // from internal storage.
            boolean isFirstStorage = true;
            if (instance.videoDescriptor == null
                    && !instance.storageService2.getCameraPreferStoragePath().equals(instance.storageService2.getCameraInternalStoragePath())) {
                isFirstStorage = false;
            }
            // Both branches pass the same size and duration; only the descriptor argument differs,
            // and it is null for a generated file.
            if (instance.videoDescriptor != null) {
                recorderParams.setStorageRelatedParameters(instance.videoDescriptor.getFileDescriptor(),
                        instance.videoPath, instance.maxFileSize, isFirstStorage, null);
                recorderParams.setMaxDuration(instance.maxDuration);
                Log.debug("StorageBase", "start video,video out fd is " + instance.videoDescriptor.getFileDescriptor());
            } else {
                recorderParams.setStorageRelatedParameters(null, instance.videoPath, instance.maxFileSize,
                        isFirstStorage, null);

                recorderParams.setMaxDuration(instance.maxDuration);
            }
            Log.info("StorageBase",
                    "start video, video duration = " + instance.maxDuration + "; size = " + instance.maxFileSize);
        }
        promise.done();
    }

    /** {@inheritDoc} */
    @Override
    protected final Mode.Request createRequest() {
        // Each apply adds a new pre-capture handler and a new post-capture handler to the mode's
        // capture flow.
        return (Mode.Request) new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                // 1. preCaptureHandler for capture video
                mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
                    @Override
                    public int getRank() {
                        return 45;
                    }

                    @Override
                    public void handle(@NonNull CaptureParameter para, @NonNull Promise promise) {
                        Object extraObj = para.getExtraObject();
                        // 2. video recording
                        startVideoRecording(VideoStorageFunction.this, extraObj, promise);
                    }
                });

                // 3. video data show in review page
                mode.getCaptureFlow().addPostCaptureHandler(new VideoPostCaptureHandler(VideoStorageFunction.this));
            }
        };
    }

    /*
    * show thumbnail in ui
    * */
    @SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    final void showReviewThumbnail(final Bitmap thumbnail, final Uri uri) {
        // ReviewData is filled and shown on the UI thread. Width and height are left at 0, and
        // mimeType is the value set by the last startVideoRecording.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                ReviewData data = new ReviewData();
                data.setThumbnial(thumbnail);
                data.setData(null);
                data.setUri(uri);
                data.setCropValue(ActivityUtil.getCropValue((Activity) context));
                data.setMimeType(mimeType);
                data.setShouldSaveOutput(ActivityUtil.shouldSaveOutput((Activity) context));
                data.setWidth(0);
                data.setHeight(0);

                // The path shown is the _data entry of contentValues, or null before any
                // generated-file recording.
                String path = null;
                if (contentValues != null) {
                    path = contentValues.getAsString("_data");
                }
                if (reviewPage != null) {
                    reviewPage.show(data, path);
                }
            }
        });
    }
}
