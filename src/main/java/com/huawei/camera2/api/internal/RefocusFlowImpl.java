/*
 * Runs a refocus capture. One shutter press sends a burst of seven identical requests, tagged with
 * the latest preview focus distance, while a barrier blocks all user actions. Camera callbacks are
 * passed on to the base flow's listeners, but a capture start is passed on only at the eighth one
 * counted. Each refocus JPEG or contrast block that reaches the JPEG process hook is handed to a
 * background handler. That handler appends the images to one picture file, then adds a trailer,
 * updates the MediaStore row, offers a thumbnail, resets the counters and lifts the barrier.
 */
package com.huawei.camera2.api.internal;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageUri;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CoordinateCalculator;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2ex.CaptureRequestEx;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds three counters: savingPictureCount, storageJpegLengthNum and captureTimes. The capture
 * callbacks and the inner JPEG callback both write them. They are reset by init, by
 * onCaptureDataSaved and at the end of a completed save, so a new burst starts from zero only
 * after one of those runs.
 */
public class RefocusFlowImpl extends CaptureFlowImpl {
    private static final int BUFFER_NUM = 7;
    private static final int REFOCUS_CAPTURE_COUNT = 8;
    /**
     * Static, so every instance shares it. The preview listener writes it and doCapture reads it
     * to tag the burst, so the value sent is whatever the preview reported last.
     */
    private static float curFocusDistance;
    private static final String TAG = "RefocusFlowImpl";
    private static final int TIME_UNIT = 1000;
    private UserActionBarrier barrierAllEvent;
    /**
     * Width and height taken from HUAWEI_REAL_JPEG_SIZE in setParameter; it stays {0, 0} until
     * that key is set. It is paired with currentFocusRect to compute refocusAfRegion.
     */
    private int[] captureSize;
    /**
     * Counts onCaptureStarted events so that only the eighth is forwarded. It is zeroed by init,
     * by onCaptureDataSaved and after a save.
     */
    private int captureTimes;
    /**
     * Set from the AF region parameters in setParameter. A null value becomes an all-zero region.
     */
    private RectRegion currentFocusRect;
    /**
     * Set from outside through setFocusRect. It is used only for the focus point written into the
     * file trailer, measured against the saving width and height.
     */
    private RectRegion focusRect;
    private FocusDistanceNotifyListener focusDistanceChangeListen;
    private final RefocusJpegProcessCallback jpegProcessCallback;
    private JpegProcessService jpegProcessService;
    private Location location;
    private StorageService storageService;
    private CoordinateCalculator coordinateCalculator;
    private byte[] refocusAfRegion;
    /**
     * Number of blocks posted to the save handler for the current picture. A value of 1 marks the
     * first block, which triggers path creation, and non-zero means isCapturing is true.
     */
    private int savingPictureCount;
    private RefocusPreviewFlowImpl previewFlowImpl;
    /**
     * Next free slot in jpegLengths. It also counts the images already appended to the file.
     */
    private int storageJpegLengthNum;
    private ThumbnailViewCallback thumbnailViewCallback;
    private UserActionService userActionService;
    private final CameraCaptureSession.CaptureCallback captureCallback;

    /**
     * the class of Capture Callback
     */
    private class RefocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
        private RefocusCaptureCallback() {
        }

        /**
         * Each override calls the framework default first and then the matching doStateCallback
         * method of the outer flow. All camera events therefore reach the flow's own listeners
         * through a single place.
         */
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            doStateCallbackOnCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            doStateCallbackOnCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
            doStateCallbackOnCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            doStateCallbackOnCaptureSequenceAborted(session, sequenceId);
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            doStateCallbackOnCaptureSequenceCompleted(session, sequenceId, frameNumber);
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            doStateCallbackOnCaptureStarted(session, request, timestamp, frameNumber);
        }
    }

    /**
     * Collects the refocus blocks of one shot and writes them into a single file. Its fields keep
     * the per-picture state between calls that run one by one on the handler thread.
     */
    public class RefocusJpegProcessCallback extends JpegProcessService.JpegProcessCallback {
        private static final int GRID_HEIGH = 10;
        private static final int GRID_WIDTH = 10;
        private static final int PICTURE_NUM = 9;
        private Context context;
        private int height;
        private Handler handler;
        private Uri imageUri;
        private String path;
        private String title;
        private int width;
        /**
         * Holds the contrast block until the trailer is written. The save finishes only once this
         * is non-null, and it is cleared after being written or by init.
         */
        private byte[] contrastTable;
        /**
         * Byte count of the trailer from the last writeTitleMessage. updateImageUri adds it to the
         * image lengths to get the file size.
         */
        private int refocusDataLength;
        /**
         * One slot per appended image, eight in all. Once the slots are full, further image blocks
         * are logged and dropped.
         */
        private int[] jpegLengths;
        /**
         * First image block of the current picture. It is handed to the thumbnail callback and
         * cleared after the save.
         */
        private byte[] thumbnailData;

        RefocusJpegProcessCallback() {
            this.contrastTable = null;
            this.refocusDataLength = 0;
            this.jpegLengths = new int[8];
            this.thumbnailData = null;
        }

        /**
         * Called from active before the flow starts, so a previous session's half-finished counts
         * and contrast table don't leak into the first shot. It does not touch jpegLengths or
         * thumbnailData.
         */
        public void init() {
            RefocusFlowImpl.this.savingPictureCount = 0;
            RefocusFlowImpl.this.storageJpegLengthNum = 0;
            RefocusFlowImpl.this.captureTimes = 0;
            this.contrastTable = null;
        }

        /**
         * Ends the capture state when the service reports the save: clears the processing flag and
         * the start count, and lifts the user-action barrier.
         */
        @Override
        public void onCaptureDataSaved(String picturePath) {
            Log.info(String.valueOf(RefocusFlowImpl.TAG), "onCaptureDataSaved, picturePath:" + picturePath);
            RefocusFlowImpl.this.isInCaptureProcessing = false;
            RefocusFlowImpl.this.captureTimes = 0;
            RefocusFlowImpl.this.userActionService.removeBarrier(RefocusFlowImpl.this.barrierAllEvent);
        }

        /**
         * Deal with jpeg file.
         *
         * @param data                    Jpeg data
         * @param quickThumbnailFileName  Quick Thumbnail file's name
         * @return The data after operation
         */
        @Override
        public byte[] onJpegProcessed(byte[] data, String quickThumbnailFileName, int orientation) {
            // Without a quick thumbnail name the block can't be tied to a prepared URI, so it is
            // passed through and not saved here.
            if (quickThumbnailFileName == null) {
                Log.debug(String.valueOf(RefocusFlowImpl.TAG), "quickThumbnailFileName is null");
                return data;
            } else if (!CameraUtil.isRefocusPicture(data) && !CameraUtil.isContrastMessage(data)) {
                Log.debug(String.valueOf(RefocusFlowImpl.TAG), "The Jpeg is not refocus picture!!!");
                return data;
            } else {
                // Saving runs on the HandlerThreadUtil looper, and the handler is created on first
                // use. The count is raised inside the posted task, so processData always sees the
                // count that includes the current block. The data is returned unchanged in every
                // branch.
                if (QuickThumbnailUtil.isRealImage(data)) {
                    if (this.handler == null) {
                        this.handler = new Handler(HandlerThreadUtil.getLooper());
                    }
                    this.handler.post(() -> {
                        RefocusFlowImpl.this.savingPictureCount++;
                        processData(data, quickThumbnailFileName);
                    });
                }
                return data;
            }
        }

        /**
         * Runs on the handler thread once per posted block. The first block chooses the path,
         * image blocks are appended and their lengths recorded, and the contrast block is held
         * back. When at least nine blocks have arrived and a contrast table is present, the
         * trailer, MediaStore update and thumbnail follow, and all state is reset.
         */
        void processData(byte[] data, String quickThumbnailFileName) {
            Log.debug(String.valueOf(RefocusFlowImpl.TAG), "saveimage start");
            Log.debug(String.valueOf(RefocusFlowImpl.TAG), "mSavingPictureCount is " + RefocusFlowImpl.this.savingPictureCount + " and mStorageJpegLengthNum is " + RefocusFlowImpl.this.storageJpegLengthNum + " and length is " + this.jpegLengths.length);
            // Only the first block of a picture sets the path. Its EXIF width and height go into
            // the first two entries of props, and later blocks keep appending to that same path.
            if (RefocusFlowImpl.this.savingPictureCount == 1) {
                int[] props = new int[]{0, 0, 0};
                ExifUtil.getJpegExifForPost(data, props);
                createPicturePath(props[0], props[1], quickThumbnailFileName);
            }
            Log.debug(String.valueOf(RefocusFlowImpl.TAG), "storage,save image ,name is " + this.title);
            // The contrast block is not written to the file now. It goes into the trailer so that
            // it follows all the images.
            if (CameraUtil.isContrastMessage(data)) {
                this.contrastTable = data;
                Log.info(String.valueOf(RefocusFlowImpl.TAG), "refocus contrast table");
            } else if (RefocusFlowImpl.this.storageJpegLengthNum < this.jpegLengths.length) {
                if (this.thumbnailData == null) {
                    this.thumbnailData = data;
                }
                int[] lengths = this.jpegLengths;
                int index = RefocusFlowImpl.this.storageJpegLengthNum;
                RefocusFlowImpl.this.storageJpegLengthNum++;
                lengths[index] = data.length;
                Log.debug(String.valueOf(RefocusFlowImpl.TAG), "storage,save image ,path is " + this.path);
                FileUtil.write(data, this.path, true);
            } else {
                Log.error(String.valueOf(RefocusFlowImpl.TAG), "RefocusPictureCallback.processData strange branch");
            }
            // Nine is the block count that ends a picture, and the contrast table must also be
            // present. If it is missing, the count keeps rising and the check repeats on each
            // later block.
            if (RefocusFlowImpl.this.savingPictureCount >= 9 && this.contrastTable != null) {
                if (writeTitleMessage() && updateImageUri(true)) {
                    notifyThumbnailData();
                }
                // Runs even if writing or the MediaStore update failed, so the next shot starts
                // with empty counters and the barrier is always lifted here.
                this.thumbnailData = null;
                RefocusFlowImpl.this.captureTimes = 0;
                RefocusFlowImpl.this.savingPictureCount = 0;
                RefocusFlowImpl.this.storageJpegLengthNum = 0;
                RefocusFlowImpl.this.userActionService.removeBarrier(RefocusFlowImpl.this.barrierAllEvent);
            }
        }

        /**
         * With no context it does nothing, and the path from setSavingEnvironment is used.
         * Otherwise it prefers a URI prepared for this quick thumbnail name, and falls back to
         * creating a new MediaStore image in internal storage.
         */
        private void createPicturePath(int width, int height, String quickThumbnailFileName) {
            if (this.context != null) {
                String fileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
                if (!TextUtils.isEmpty(fileTitle)) {
                    Log.info(String.valueOf(RefocusFlowImpl.TAG), "refocus mode,quickthumbnail file title is " + fileTitle);
                }
                StorageUri storageUri = UriPrepareThreadFactory.instance(quickThumbnailFileName).getUri(false, fileTitle);
                // No prepared URI: a fresh title gives a path of the form directory/title.jpg. A
                // new pending image is created with the EXIF size and the report mode name, and
                // the mode name is empty when no FunctionEnvironment exists.
                if (storageUri == null || storageUri.getUri() == null) {
                    Log.debug(String.valueOf(RefocusFlowImpl.TAG), "generate uri");
                    this.title = StorageUtil.getPhotoTitle();
                    this.path = StorageUtil.getCameraInternalStoragePath(this.context) + '/' + this.title + ".jpg";
                    FunctionEnvironment funEnv = ActivityUtil.getCameraEnvironment(this.context).get(FunctionEnvironment.class);
                    String mode = funEnv != null ? ConfigurationMap.getReportModeName(funEnv.getModeConfiguration().getName()) : "";
                    long date = System.currentTimeMillis();
                    this.imageUri = Storage.newImage(this.context.getContentResolver(), new PendingProcessThumbnail().setTitle(this.title).setSavePath(StorageUtil.getCameraInternalStoragePath(this.context)).setDataTaken(date).setWidth(width).setHeight(height).setIsBurst(false).setBurstPhotoTag(null).setLocation(null).setIsInDocRecog(null).setModeName(mode));
                    return;
                }
                // A prepared URI exists, so the file path is resolved from it. A title already set
                // is kept, and otherwise it is taken from that path.
                Log.debug(String.valueOf(RefocusFlowImpl.TAG), "prepare uri");
                this.imageUri = storageUri.getUri();
                this.path = MediaStoreUtil.picUri2Path(this.context.getContentResolver(), this.imageUri);
                if (this.title == null) {
                    this.title = MediaStoreUtil.getTitleFromPicPath(this.path);
                }
            }
        }

        private void notifyThumbnailData() {
            Log.debug(String.valueOf(RefocusFlowImpl.TAG), "notifyThumbnailData callback=" + RefocusFlowImpl.this.thumbnailViewCallback);
            if (RefocusFlowImpl.this.thumbnailViewCallback != null) {
                RefocusFlowImpl.this.thumbnailViewCallback.createThumbnailView(this.thumbnailData);
            }
        }

        /**
         * Appends the contrast table, the jpeg lengths, the grid info, the focus point and the refocus tag
         * to the picture file.
         *
         * @return true if the data was written, false on an I/O error
         */
        private boolean writeTitleMessage() {
            DataOutputStream stream = null;
            FileOutputStream outStream = null;
            try {
                // Opens in append mode, so the trailer lands after the images already written to
                // this path.
                outStream = new FileOutputStream(this.path, true);
                stream = new DataOutputStream(outStream);
                if (this.contrastTable != null) {
                    Log.info(String.valueOf(RefocusFlowImpl.TAG), "write contrast table");
                    stream.write(this.contrastTable);
                }
                // Cleared right after writing, so a second call for the same picture would not
                // write the table again.
                this.contrastTable = null;
                // Image lengths follow the contrast table, in the order the images were appended.
                byte[] jpegLenBuff = FileUtil.convertIntArrToByteArr(this.jpegLengths);
                stream.write(jpegLenBuff);
                // Grid size 10 by 10 follows, then 8, which equals the number of image length
                // slots.
                byte[] gridBytes = new byte[]{GRID_WIDTH, GRID_HEIGH, (byte) 8};
                stream.write(gridBytes);
                // The focus point is written only when a focus rectangle was set. It is measured
                // against the width and height given to setSavingEnvironment.
                if (RefocusFlowImpl.this.focusRect != null) {
                    byte[] focusBytes = RefocusFlowImpl.this.getFocusPointFromRect(RefocusFlowImpl.this.focusRect, this.width, this.height);
                    stream.write(focusBytes);
                }
                // The file ends with the ASCII tag Refocus, 7 bytes in UTF-8.
                stream.write("Refocus".getBytes("UTF-8"));
                stream.flush();
                // The DataOutputStream counts every byte written through it, so this is the full
                // trailer length: contrast table, lengths, grid, optional point and tag.
                this.refocusDataLength = stream.size();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e.getMessage());
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e2) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e2.getMessage());
                    }
                }
                return true;
            } catch (IOException e3) {
                Log.error(String.valueOf(RefocusFlowImpl.TAG), e3.getMessage());
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e.getMessage());
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e2) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e2.getMessage());
                    }
                }
                return false;
            } catch (Throwable th) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e4) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e4.getMessage());
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e5) {
                        Log.error(String.valueOf(RefocusFlowImpl.TAG), e5.getMessage());
                    }
                }
                throw th;
            }
        }

        /**
         * Writes size, modification time, optional location and, when supported, the refocus flag
         * to the picture's row, then asks storage to recount free space. It returns false only
         * when there is no context.
         */
        private boolean updateImageUri(boolean isHwImageRefocus) {
            if (this.context == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            int dataSize = 0;
            for (int i : this.jpegLengths) {
                dataSize += i;
            }
            // For example, eight images of 400,000 bytes give 3,200,000. A trailer of 5,000 bytes
            // makes the stored size 3,205,000. This matches the file only if nothing else was
            // written to the path.
            int length = dataSize + this.refocusDataLength;
            File imageFile = new File(this.path);
            values.put(MediaStore.MediaColumns.SIZE, Integer.valueOf(length));
            // lastModified is in milliseconds and the column takes seconds, so 5,500 ms becomes 5.
            long timeTokenMiliSecond = imageFile.lastModified() / 1000;
            values.put("date_modified", Long.valueOf(timeTokenMiliSecond));
            if (RefocusFlowImpl.this.location != null) {
                Log.error(String.valueOf(RefocusFlowImpl.TAG), "insert Location");
                values.put("latitude", Double.valueOf(RefocusFlowImpl.this.location.getLatitude()));
                values.put("longitude", Double.valueOf(RefocusFlowImpl.this.location.getLongitude()));
            }
            // Both the platform support flag and the argument must be true; the only call passes
            // true.
            if (ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS && isHwImageRefocus) {
                Log.error(String.valueOf(RefocusFlowImpl.TAG), "insert refocus column");
                values.put("hw_image_refocus", Integer.valueOf(1));
            }
            // With no URI from createPicturePath, the row is found by its file path in the
            // external images table.
            if (this.imageUri != null) {
                this.context.getContentResolver().update(this.imageUri, values, null, null);
            } else {
                this.context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_data = ?", new String[]{this.path});
            }
            if (RefocusFlowImpl.this.storageService != null) {
                RefocusFlowImpl.this.storageService.updateStorageSpace(null);
            }
            return true;
        }

        /**
         * Ignored while a picture is being saved, so the path and size cannot change between the
         * blocks of one shot.
         */
        public void setSavingEnvironment(Context context, String path, int width, int height) {
            if (RefocusFlowImpl.this.savingPictureCount == 0) {
                this.context = context;
                this.path = path;
                this.imageUri = null;
                this.width = width;
                this.height = height;
            }
        }
    }

    /**
     * Keeps the latest preview focus distance for the next capture.
     */
    private static class FocusDistanceNotifyListener implements RefocusPreviewFlowImpl.OnPerviewFocusDistanceChangeListener {
        /**
         * Runs on each preview focus change while the flow is active, and overwrites the shared
         * static value.
         */
        @Override
        public void focusDistanceChanged(float distance) {
            RefocusFlowImpl.curFocusDistance = distance;
        }
    }

    /**
     * Receives the first image block of a finished refocus picture to build a thumbnail view from.
     */
    public interface ThumbnailViewCallback {
        void createThumbnailView(byte[] bits);
    }

    /**
     * Gets its services from the platform environment. The coordinate calculator is kept only when
     * the environment's Coordinate is that type. The preview flow must be a
     * RefocusPreviewFlowImpl, because focus distance updates come only from it.
     */
    public RefocusFlowImpl(@NonNull Context context, @NonNull CameraService cameraService, @NonNull CameraEnvironment cameraEnvironment, @NonNull Mode.CaptureFlow previewFlow) {
        super(context, cameraService, cameraEnvironment.get(StartPreviewManager.class));
        this.jpegProcessCallback = new RefocusJpegProcessCallback();
        this.captureCallback = new RefocusCaptureCallback();
        this.savingPictureCount = 0;
        this.storageJpegLengthNum = 0;
        this.captureTimes = 0;
        this.captureSize = new int[]{0, 0};
        this.barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        this.jpegProcessService = platformService.getService(JpegProcessService.class);
        this.storageService = platformService.getService(StorageService.class);
        this.userActionService = platformService.getService(UserActionService.class);
        Coordinate coordinate = cameraEnvironment.get(Coordinate.class);
        if (coordinate instanceof CoordinateCalculator) {
            this.coordinateCalculator = (CoordinateCalculator) coordinate;
        }
        AssertUtil.assertTrue(previewFlow instanceof RefocusPreviewFlowImpl);
        this.previewFlowImpl = (RefocusPreviewFlowImpl) previewFlow;
        this.focusDistanceChangeListen = new FocusDistanceNotifyListener();
    }

    /**
     * Registers the JPEG hook and resets the save state before the base flow activates, so the
     * first burst's blocks are caught and counted from zero.
     */
    @Override
    public boolean active() {
        if (this.jpegProcessService != null) {
            this.jpegProcessService.addJpegProcessCallback(this.jpegProcessCallback);
        }
        this.jpegProcessCallback.init();
        if (this.previewFlowImpl != null) {
            this.previewFlowImpl.setFocusDistanceChangeListener(this.focusDistanceChangeListen);
        }
        return super.active();
    }

    /**
     * Reverses active. It also lifts the barrier in case a shot was still in progress, so user
     * input is not left blocked after the flow stops.
     */
    @Override
    public void deactive() {
        if (this.jpegProcessService != null) {
            this.jpegProcessService.removeJpegProcessCallback(this.jpegProcessCallback);
        }
        if (this.previewFlowImpl != null) {
            this.previewFlowImpl.setFocusDistanceChangeListener(null);
        }
        this.userActionService.removeBarrier(this.barrierAllEvent);
        super.deactive();
    }

    /**
     * Empty override, so this flow does nothing on that hook when an image arrives.
     */
    @Override
    protected void checkBufferedCaptureCommandOnImageAvailable() {
    }

    /**
     * True from the first posted block until the save completes and resets the count.
     */
    public boolean isCapturing() {
        return this.savingPictureCount != 0;
    }

    /**
     * Capture starts only after the base flow's pre-capture handlers have finished with the
     * builder.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {
        Log.info(String.valueOf(TAG), Log.Domain.WKF, "Finish pre capture handler");
        doCapture(builder);
    }

    /**
     * Sends the burst. Listeners are told that all user events are disabled, the barrier is
     * inserted and the AF point is taken under the lock. If the camera service returns -1, failure
     * is reported and the barrier and processing flag are undone at once.
     */
    private int doCapture(CaptureRequestBuilder builder) {
        Log begin;
        Log captureLog;
        begin = Log.begin(String.valueOf(TAG), "doCapture");
        if (this.cameraService.getCaptureImageReader() != null) {
            this.cameraService.getCaptureImageReader().setOnImageAvailableListener(this.imageAvailableListener, BaseFlow.getCaptureCallbackHandler());
        }
        for (Mode.CaptureFlow.CaptureProcessCallback callback : this.captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }
        captureLog = Log.begin(String.valueOf(TAG), "CaptureSession.capture");
        // Seven requests built from the same builder, so every frame of the burst uses the same
        // settings.
        ArrayList<CaptureRequest> requests = new ArrayList<>(7);
        int i = 0;
        while (i < 7) {
            requests.add(builder.build());
            i++;
        }
        // Taken from the base flow's current request. updateImageUri later writes it to the
        // MediaStore row.
        this.location = this.request.get(CaptureRequest.JPEG_GPS_LOCATION);
        this.userActionService.insertBarrier(this.barrierAllEvent);
        // setParameter is synchronized on this object, so holding the lock keeps the focus region
        // and capture size from changing halfway through reading them.
        synchronized (this) {
            this.refocusAfRegion = getFocusPointFromRect(this.currentFocusRect, this.captureSize[0], this.captureSize[1]);
        }
        ArrayMap<String, String> tagValues = new ArrayMap<>();
        // The focus distance goes to the camera service as a text tag alongside the burst.
        tagValues.put("focusDistance", String.valueOf(curFocusDistance));
        if (this.cameraService.captureBurst(builder, requests, this.captureCallback, tagValues) == -1) {
            Log.warn(String.valueOf(TAG), "capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback callback2 : this.captureProcessCallbacks) {
                callback2.onCaptureProcessFailed(null);
            }
            this.userActionService.removeBarrier(this.barrierAllEvent);
            this.isInCaptureProcessing = false;
        }
        captureLog.end();
        begin.end();
        return -1;
    }

    /**
     * Keeps the latest result in the base flow's field and then forwards the event. Every frame of
     * the burst passes through here.
     */
    private void doStateCallbackOnCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        this.totalCaptureResult = result;
        Log.debug(String.valueOf(TAG), "captureTimes is " + this.captureTimes);
        for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
            callback.onCaptureCompleted(session, request, result);
        }
        Log.info(String.valueOf(TAG), Log.Domain.WKF, "onCaptureCompleted");
        Log.dmem(String.valueOf(TAG), "onCaptureCompleted");
    }

    /**
     * Reports the failure both as a camera callback and, with its reason, as a capture process
     * failure. It then clears the processing flag so a new capture can start.
     */
    private void doStateCallbackOnCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Log begin = Log.begin(String.valueOf(TAG), Log.Domain.WKF, "onCaptureFailed");
        for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
            callback.onCaptureFailed(session, request, failure);
        }
        for (Mode.CaptureFlow.CaptureProcessCallback callback2 : this.captureProcessCallbacks) {
            callback2.onCaptureProcessFailed(new com.huawei.camera2.api.plugin.core.CaptureFailure(failure.getReason()));
        }
        begin.end();
        this.isInCaptureProcessing = false;
    }

    private void doStateCallbackOnCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        Log begin = Log.begin(String.valueOf(TAG), "onCaptureProgressed");
        for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
            callback.onCaptureProgressed(session, request, partialResult);
        }
        begin.end();
    }

    private void doStateCallbackOnCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        Log begin = Log.begin(String.valueOf(TAG), "onCaptureSequenceAborted");
        for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
            callback.onCaptureSequenceAborted(session, sequenceId);
        }
        begin.end();
    }

    private void doStateCallbackOnCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        Log begin = Log.begin(String.valueOf(TAG), "onCaptureSequenceCompleted");
        for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
            callback.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
        }
        begin.end();
    }

    /**
     * Every start raises the count, but only the eighth one is logged and forwarded, and only
     * while the flow is active. Listeners then see a single start for the shot, provided the count
     * was reset before the burst.
     */
    private void doStateCallbackOnCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        this.captureTimes++;
        Log.debug(String.valueOf(TAG), "captureTimes is " + this.captureTimes);
        if (this.captureTimes == 8) {
            Log begin = Log.begin(String.valueOf(TAG), Log.Domain.WKF, "onCaptureStarted");
            if (this.isFlowActive) {
                for (CameraCaptureSession.CaptureCallback callback : this.captureCallbacks) {
                    callback.onCaptureStarted(session, request, timestamp, frameNumber);
                }
            }
            begin.end();
        }
    }

    /**
     * The calculator maps the region to a point in a width by height picture. The x and y values
     * are then packed into bytes, in that order, for the file trailer.
     */
    private byte[] getFocusPointFromRect(RectRegion region, int width, int height) {
        Log.debug(String.valueOf(TAG), "rectangle X is " + region.getX() + " and width is " + region.getWidth() + " Y is " + region.getY() + " and height is " + region.getHeight());
        Point point = this.coordinateCalculator.getRefocuPoint(region, width, height);
        Log.debug(String.valueOf(TAG), "point is (" + point.x + ", " + point.y + ")");
        return FileUtil.convertIntArrToByteArr(new int[]{point.x, point.y});
    }

    public void unRegisterThumbnailViewCallback() {
        this.thumbnailViewCallback = null;
    }

    /**
     * Only the first registration is kept. A new callback takes effect only after
     * unRegisterThumbnailViewCallback.
     */
    public void registerThumbnailViewCallback(ThumbnailViewCallback callback) {
        if (this.thumbnailViewCallback == null) {
            this.thumbnailViewCallback = callback;
        }
    }

    public void setFocusRect(RectRegion rect) {
        this.focusRect = rect;
    }

    /**
     * Synchronized so that doCapture reads a consistent focus region and size. A null key is
     * ignored and not passed to the base flow. Otherwise the local copies are updated first and
     * the value is then passed on.
     */
    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (key != null) {
            // The array is cloned, so later changes to the caller's array don't alter the stored
            // size.
            if (CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE.equals(key) && value != null) {
                this.captureSize = ((int[]) value).clone();
            }
            if (CaptureRequest.CONTROL_AF_REGIONS.equals(key)) {
                if (value != null) {
                    // Only the first metering rectangle of the array is used.
                    this.currentFocusRect = RectRegion.fromMeteringRectangle(((MeteringRectangle[]) value)[0]);
                } else {
                    this.currentFocusRect = new RectRegion(0, 0, 0, 0, 0);
                }
            }
            if (CaptureRequestEx.HUAWEI_CONTROL_AF_REGIONS.equals(key)) {
                // A null or non-int-array value resets the region to all zeros rather than keeping
                // the old one.
                if (value == null || !(value instanceof int[])) {
                    this.currentFocusRect = new RectRegion(0, 0, 0, 0, 0);
                } else {
                    this.currentFocusRect = RectRegion.fromIntArray((int[]) value);
                }
            }
            super.setParameter(key, value);
        }
    }
}
