/*
 * Persists captured media from a bound Android service. JPEG images run on a one-thread
 * ThreadPoolExecutor, and a counter of pending tasks bounds them; raw DNG images and videos run as
 * AsyncTasks on HandlerThreadUtil.SINGLE_THREAD_EXECUTOR. Clients get the instance through
 * LocalBinder, register a Listener that hears about queue fullness and saved URIs, and then submit
 * requests. An image save either fills a URI prepared earlier by a UriPrepareThread or inserts a
 * new MediaStore row, adds extra rows for staged (lower-quality first-stage) captures, and then
 * updates gallery extension data, burst completion and distributed-camera EXIF. remainTasks rises
 * in addImageSaveTask and falls in ImageSaveTask.onPostExecute, and the full and available
 * transitions are reported to the listener.
 */
package com.huawei.camera2.storageservice;

import app.belmetra.CameraLogHelper;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;

import androidx.activity.result.MessageLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.solver.MessageJoin;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.function.thumbnail.UpdateLastThumbnailTask;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaLib;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.TwoPicturesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.jalravik.utils.multimedia.JpegHandler;

import app.shortcut.CaptureTimingTracker;
import app.shortcut.GalleryBurstManager;
import app.thumbnail.ThumbnailLogUtil;
import com.huawei.camera2.ability.GlobalCameraManager;

import camera.service.StagedCaptureImpl;

import unnamed.PathJoiner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

/**
 * Service that saves images, raw images and videos.
 */
public class RealStorageService extends Service {

    public static final int BURST_START_SAVE_TASK_LIMIT = 40;

    private static final String TAG = "StorageService";
    /**
     * Upper bound on pending image saves, checked by isQueueFull against remainTasks: with 100
     * tasks pending, addImageSaveTask drops new requests until one finishes.
     */
    private static final int SAVE_TASK_NUM_LIMIT = 100;
    private static final String MS = " ms";

    /**
     * Base directory for staged-capture data; createDir appends "cameradata" to it and creates the
     * result with its parents.
     */
    private static final String STAGED_PICTURE_DIR = "/storage/sdcard0/DCIM/Documents/";
    private static final String CAMERA_ID = "camera_id";
    private static final String IMAGE_CAPTURE_MODE = "image_capture_mode";
    /**
     * Prefix for the .thumbnail files that writeThumbNailFile builds from the request title during
     * deferred staged captures.
     */
    private static final String INTERNAL_THUMBNAIL_DIR = "storage/emulated/0/DCIM/Camera/cache/";


    /**
     * Created in onCreate with one core thread and one maximum thread over linkedBlockingQueue, so
     * image saves run strictly one after another in submission order. The shared burst orientation
     * cache depends on that ordering.
     */
    private ExecutorService executorService;

    /**
     * Handed out by onBind so that in-process clients can call the service's methods directly
     * instead of going through IPC.
     */
    public class LocalBinder extends Binder {
        public RealStorageService getService() {
            return RealStorageService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Unbounded queue behind executorService, so the pool itself does not reject work;
     * back-pressure comes from remainTasks and isQueueFull instead.
     */
    private LinkedBlockingQueue<Runnable> linkedBlockingQueue;
    private Listener listener;
    /**
     * Number of image save tasks that have been submitted but whose onPostExecute has not yet run,
     * counting both queued and running tasks. It is incremented in addImageSaveTask and
     * decremented on the main thread in ImageSaveTask.onPostExecute.
     */
    private int remainTasks;
    /**
     * Holds whatever path a caller last set through setTempVideoFilePath; the video rename code in
     * this class records new paths through MediaSaveManager rather than through this field.
     */
    private String tempVideoFilePath;
    /**
     * Subdirectory under the raw save path that receives DNG files; checkFileState makes sure it
     * exists as a directory before each write.
     */
    private final String rawPhotoStorePath = "RAW";
    /**
     * Single-entry cache that pairs a burst tag with the orientation of the first image of that
     * burst to reach getExifOrientationToUpdateImage. It starts as (null, null), so no real tag
     * matches until the first burst image is stored.
     */
    private Pair<String, Integer> burstImageOrientationCache = Pair.create(null, null);

    /**
     * The interface for Storage service.
     */
    public interface Listener {
        /**
         * Called when the storage service's status is queue full or not
         *
         * @param isFull queue full or not
         */
        void onQueueStatus(boolean isFull);

        /**
         * Called when the media is saved successfully.
         *
         * @param uri the media uri
         * @param type the frame number of the picture, -1 for a video
         * @param releaseCallback the callback to be called when the picture is released
         */
        void onMediaSaved(Uri uri, int type, BitmapReleaseService.BitmapReleaseCallback releaseCallback);
    }

    /**
     * Returns the same LocalBinder for every bind, so all clients share one service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Resets the counter and builds the image executor. addImageSaveTask relies on executorService
     * being set here, so it must not be called before onCreate.
     */
    @Override
    public void onCreate() {
        Log.verbose(TAG, "StorageService : onCreate");
        remainTasks = 0;
        linkedBlockingQueue = new LinkedBlockingQueue<>();
        executorService = new ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS, linkedBlockingQueue);
    }

    @Override
    public void onDestroy() {
        // Releases the state held by UriPrepareThreadFactory, which ImageSaveTask uses to look up
        // prepared URIs by title.
        UriPrepareThreadFactory.destroy();
        Log.verbose(TAG, "StorageService : onDestroy");
    }

    /**
     * Does nothing when no listener is registered; setListener replays the current state when a
     * listener arrives later.
     */
    private void onQueueFull() {
        if (listener != null) {
            listener.onQueueStatus(true);
        }
    }

    private void onQueueAvailable() {
        if (listener != null) {
            listener.onQueueStatus(false);
        }
    }

    /**
     * True once the pending count reaches the limit: 99 pending gives false, 100 gives true.
     */
    public boolean isQueueFull() {
        return remainTasks >= SAVE_TASK_NUM_LIMIT;
    }

    public void setListener(@Nullable Listener listener) {
        // Passing null unregisters the listener, and later queue transitions and saved media then
        // go unreported.
        this.listener = listener;
        if (listener == null) {
            return;
        }
        // trigger it because the listener is registered
        listener.onQueueStatus(isQueueFull());
    }

    /**
     * Counts queued and running image saves; raw and video saves are not included.
     */
    public int getRemainSaveTaskCount() {
        return remainTasks;
    }

    /**
     * add an image save request
     *
     * @param request image save request
     */
    public void addImageSaveTask(SaveRequest.ImageSaveRequest request) {
        Log.debug(TAG, "addImageSaveTask remainTasks = " + remainTasks);
        // A rejected request is dropped after logging, and no callback fires for it.
        if (isQueueFull()) {
            Log.error(TAG, "Cannot add image when the queue is full");
            return;
        }
        ImageSaveTask task = new ImageSaveTask(request);

        // Incrementing before the second check lets the request that reaches the limit trigger
        // onQueueFull: with 99 pending, this request makes 100 and the listener is told the queue
        // is full.
        remainTasks++;

        if (isQueueFull()) {
            onQueueFull();
        }

        // doInBackground runs on the single worker thread, and onPostExecute runs on the main
        // thread, where the counter is decremented.
        task.executeOnExecutor(executorService);
    }

    /**
     * add a raw image save request
     *
     * @param path raw file save path
     * @param title file title
     * @param rawData dng creator that writes the raw file
     * @param rawTotalData the captured raw image
     * @param imageSavedCallback raw file save callback
     */
    public void addRawImageSaveTask(String path, String title, DngCreator rawData, CaptureImage rawTotalData,
                                    ImageSavedCallback imageSavedCallback) {
        // Raw saves bypass remainTasks and the image executor, so a full image queue does not
        // block them; they share the executor that video saves use.
        RawImageSaveTask rawImageSaveTask = new RawImageSaveTask(path, title, rawData, rawTotalData, imageSavedCallback);
        rawImageSaveTask.executeOnExecutor(HandlerThreadUtil.SINGLE_THREAD_EXECUTOR);
    }

    /**
     * Handler on the HandlerThreadUtil looper that ImageSaveTask.onPostExecute uses for thumbnail
     * refreshes; earlier pending refreshes are removed before each post, so only the newest
     * request runs.
     */
    private final Handler bitmapCacheHandler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * add a video save request
     *
     * @param request video save request
     */
    public void addVideoSaveTask(SaveRequest.VideoSaveRequest request) {
        // Video saves skip the queue-full accounting and share
        // HandlerThreadUtil.SINGLE_THREAD_EXECUTOR with raw saves.
        VideoSaveTask task = new VideoSaveTask(request);
        task.executeOnExecutor(HandlerThreadUtil.SINGLE_THREAD_EXECUTOR);
    }

    /**
     * get the temp video file path
     *
     * @return temp video file path
     */
    public String getTempVideoFilePath() {
        return tempVideoFilePath;
    }

    /**
     * set the temp video file path
     *
     * @param tempVideoFilePath temp video file path
     */
    public void setTempVideoFilePath(String tempVideoFilePath) {
        this.tempVideoFilePath = tempVideoFilePath;
    }

    /**
     * The save image task.
     */
    private class ImageSaveTask extends AsyncTask<Void, Void, PathMessage> {

        /**
         * doInBackground mutates this request in place (jpeg, length, size, orientation, location,
         * quality, imageId) and onPostExecute reads it again, so later steps see the values that
         * earlier steps wrote.
         */
        private SaveRequest.ImageSaveRequest imageSaveRequest;

        ImageSaveTask(SaveRequest.ImageSaveRequest imageSaveRequest) {
            this.imageSaveRequest = imageSaveRequest;
        }

        /**
         * A null location is invalid, and so is one with no provider at exactly latitude 0 and
         * longitude 0; a 0,0 fix that has a provider is kept.
         */
        private boolean isLocationInvalid(Location location) {
            if (location == null) {
                return true;
            }
            return location.getProvider() == null
                    && location.getLatitude() == 0 && location.getLongitude() == 0;
        }

        /**
         * Runs on the image worker thread. It lets the post-process callback replace the JPEG
         * bytes, fills in missing dimensions, detects post-burst images, handles two-picture wide
         * photos separately, and otherwise resolves a prepared StorageUri and inserts or updates
         * the media entry. Returning null on the wide-photo path makes onPostExecute skip its
         * delivery callbacks.
         */
        @Override
        protected PathMessage doInBackground(Void... params) {
            Log log = Log.begin(TAG, "ImageSaveTask saving picture");
            Uri uri = null;
            PathMessage pathMessage;

            // The boost started here is ended on both return paths below, before each return.
            CameraScene.startBoostSavingPicture();
            SaveRequest.ImageSaveRequest imageSaveRequest = this.imageSaveRequest;
            // The callback may hand back different bytes, so jpegLength is resynchronized to the
            // returned array; a null result leaves the old length.
            imageSaveRequest.jpeg = PostPictureProcessNewCallback.getInstance().onJpegSavingData(
                imageSaveRequest.title, imageSaveRequest.jpeg);
            if (imageSaveRequest.jpeg != null && imageSaveRequest.jpegLength != imageSaveRequest.jpeg.length) {
                imageSaveRequest.jpegLength = imageSaveRequest.jpeg.length;
            }
            long startTime = System.currentTimeMillis();
            // When either dimension is 0, inJustDecodeBounds makes BitmapFactory fill only
            // outWidth and outHeight without allocating pixels, which makes the probe cheap.
            if (imageSaveRequest.width == 0 || imageSaveRequest.height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageSaveRequest.jpeg, 0, imageSaveRequest.jpeg.length, options);

                imageSaveRequest.width = options.outWidth;
                imageSaveRequest.height = options.outHeight;
            }

            // A post-burst image is recognized by "burst" in its EXIF description. The flag stops
            // addImageInfoToStorage from inserting when no URI was prepared, and it gates the
            // watch notification and burst completion below.
            boolean isPostBurstImage = this.imageSaveRequest.getExifDescription() != null
                    && this.imageSaveRequest.getExifDescription().contains("burst");
            Log.info(TAG, "Image " + (isPostBurstImage ? "is" : "is not") + " post burst picture from jpeg tag.");

            Log getUriLog = Log.begin(TAG, "getUri");
            String imagePathName = imageSaveRequest.title;
            ZoomTypeAdapter.logPrefixed("Get uri to update image,title is ", imagePathName, TAG);
            // Two-picture wide photos are written directly with no prepared URI, gallery update or
            // PathMessage, so onPostExecute only does its frame-number and counter bookkeeping for
            // them.
            if (TwoPicturesUtil.isTwoPictureWidePhoto(imageSaveRequest)) {
                Log.info(TAG, Log.Domain.WKF, "Saving two-pictures wide photo.");
                Storage.addAndWriteImage(this.imageSaveRequest, false);
                CameraScene.endBoostSavingPicture();
                long cost = System.currentTimeMillis() - startTime;
                Log.info(TAG, Log.Domain.WKF, "ImageSaveTask cost: " + cost + MS);
                log.end(); // end log for ImageSaveTask saving picture
                return null;
            }
            // The factory is keyed by prefix ("IMG_" when the thumbnail matches the JPEG,
            // otherwise empty); addStorageUriToRecordMap uses the same key so that it reaches the
            // same thread.
            UriPrepareThread uriPrepareThread = UriPrepareThreadFactory.instance(imageSaveRequest.isThumbnailMatchJpeg ? "IMG_" : "");
            // Returns null, or a StorageUri with no uri, when nothing was prepared for this title;
            // getInsertedUri handles both cases by inserting a fresh row.
            StorageUri storageUri = uriPrepareThread.getUri(isPostBurstImage, imagePathName);
            getUriLog.end();
            uri = getInsertedUri(isPostBurstImage, uriPrepareThread, storageUri);

            long cost = System.currentTimeMillis() - startTime;
            Log.info(TAG, Log.Domain.WKF, "ImageSaveTask cost: " + cost + MS);
            pathMessage = initPathMessage(storageUri, uri);
            // For staged captures the PathMessage also carries the final picture URI, so
            // getFinalUri gives the picture callback the final URI instead of the first-stage one.
            if (this.imageSaveRequest.isStageCapture() && (storageUri != null)) {
                pathMessage.setCorrespondingFinalUri(storageUri.getFinalPicUri());
            }
            // All three post-save steps use the uri resolved above: the watch is notified,
            // distributed-camera EXIF is rewritten if the path matches a registered name, and
            // burst completion is checked.
            notifyUriInWatchConnectStatus(isPostBurstImage, uri);
            updateDistributeInfo(pathMessage);
            allBurstSaveDone(isPostBurstImage, storageUri, uri, uriPrepareThread);
            CameraScene.endBoostSavingPicture();
            log.end(); // end log for ImageSaveTask saving picture
            return pathMessage;
        }

        /**
         * Whether to add to gallery, and return uri.
         *
         * @param isRedundant burst images folder path flag
         * @param uriPrepareThread uri prepared thread
         * @param storageUri contains uri and thumbnail info
         * @return the uri added to gallery
         */
        @Nullable
        private Uri getInsertedUri(boolean isRedundant, UriPrepareThread uriPrepareThread,
                                   StorageUri storageUri) {
            // Without a prepared URI it inserts a new row, adding a quality-80 sub-stage row and a
            // MediaLib registration for staged captures. With a prepared URI it records staged
            // state, takes orientation, location and document-recognition values from the
            // StorageUri, writes through Storage.writeAndUpdateImage and then releases the
            // StorageUri. The gallery extension table is then updated for non-staged entries.
            boolean isStagedCapture = imageSaveRequest.isStageCapture();
            Uri uri;
            if (storageUri == null || storageUri.getUri() == null) {
                // Add media store.
                uri = addImageInfoToStorage(storageUri, isRedundant);
                // Skipped when the insert returned null, for example for a redundant burst image;
                // MediaLib receives the new row id together with the request's image id.
                if (isStagedCapture && uri != null) {
                    handleStagedCaptureOnDeferredThumbnail(uri);
                    MediaLib.addImage(getBaseContext(), ContentUris.parseId(uri), imageSaveRequest.getImageId());
                }
            } else {
                handleStagedCapture(uriPrepareThread, storageUri, isStagedCapture);
                // For burst images this replaces the request orientation with the one cached for
                // the burst, so frames of one burst end up with a consistent orientation.
                imageSaveRequest.orientation =
                        getExifOrientationToUpdateImage(storageUri, imageSaveRequest.orientation);
                imageSaveRequest.location = storageUri.getLocation();
                imageSaveRequest.isInDocRecog = storageUri.getIsInDocRecog();
                uri = updateImageInfoToStorage(storageUri);
                // Non-staged entries go through cleanUpStorageUri, while staged ones are only
                // removed, and MediaLib is keyed by the id of the final picture URI rather than by
                // the written uri.
                if (!isStagedCapture) {
                    uriPrepareThread.cleanUpStorageUri(storageUri);
                } else {
                    uriPrepareThread.removeStorageUri(storageUri);
                    MediaLib.addImage(getBaseContext(), ContentUris.parseId(storageUri.getFinalPicUri()), imageSaveRequest.getImageId());
                }
            }
            // A staged capture does not update the gallery database here.
            if (storageUri == null || !storageUri.isStagedCapture()) {
                updateDatabaseForGallery(uri);
            }
            return uri;
        }

        /**
         * Write thumbnail file
         *
         * @param imageData the imageData
         * @param title the title
         */
        private void writeThumbNailFile(byte [] imageData, String title) {
            // Decodes the full JPEG into a Bitmap and hands it to StorageQuickThumbnailManager
            // under the cache directory, with a name built from the title and the ".thumbnail"
            // suffix.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            String name = ThumbnailLogUtil.concat3(INTERNAL_THUMBNAIL_DIR, title, ".thumbnail");
            Log log = PathJoiner.beginLog("write file name:", name, TAG);
            StorageQuickThumbnailManager.write(bitmap, name, (byte)0, false);
            log.end();
        }

        /**
         * Handle imageSaveRequest as an 80-grade picture
         *
         * @param uri insertedUri
         * @return is full quality or not
         */
        private boolean handleStagedCaptureOnDeferredThumbnail(Uri uri) {
            // A non-staged request is marked quality 100 and reported as full quality with true;
            // the remaining path returns false, whether or not the sub-stage insert succeeded.
            if (!imageSaveRequest.isStageCapture()) {
                imageSaveRequest.setImageQuality(100); // full quality
                return true;
            }

            // The thumbnail is written from the full JPEG before the sub-stage row exists.
            writeThumbNailFile(imageSaveRequest.jpeg, imageSaveRequest.title);

            // Quality 80 is stored on the request and passed into the content values of the
            // sub-stage row inserted below.
            imageSaveRequest.setImageQuality(80);
            createDir();
            Log log = Log.begin(TAG, "stagedCapture on-deferred: insert 80-grade uri");
            Uri subStageUri = DataBaseUtil.insert(getContentResolver(), MediaStore.Files.getContentUri("external"),
                    DataBaseUtil.get80GradePhotoContentValue(imageSaveRequest.title, imageSaveRequest.getImageId(), imageSaveRequest.getImageQuality()), false);
            log.end();
            // When the sub-stage insert fails, no trace id is set, no bytes are written and the
            // final row gets no mode values.
            if (subStageUri == null) {
                Log.error(TAG, "insert sub-grade picture failed");
                return false;
            }
            StagedCaptureImpl stageCapture = StagedCaptureImpl.getInstance();
            // The trace id is the numeric id of the final picture row, not of the sub-stage row.
            stageCapture.setTraceId(ContentUris.parseId(uri));

            Log.info(TAG, "stagedCapture on-deferred: image is not full quality, use 80-grade new uri " +
                    subStageUri + " to save it, final picture uri is:" + uri);
            // The bytes are written first and IS_PENDING is cleared afterwards; MediaStore hides
            // pending rows from other apps, so the picture becomes visible only once its data is
            // in place.
            FileUtil.writeByUri(getContentResolver(), subStageUri, imageSaveRequest.jpeg);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            int result = DataBaseUtil.update(getContentResolver(), subStageUri, contentValues, null, null);
            Log.info(TAG, "stagedCapture on-deferred update" + (result > 0 ? " success" : " fail"));

            // The final picture row is tagged with photo_id and, when available, the capture mode
            // and camera id.
            ContentValues captureModeValue = getNewContentValues();
            DataBaseUtil.update(getContentResolver(), uri, captureModeValue, null, null);
            return false;
        }

        /**
         * Creates the staged-capture directory and its parents when it is missing; an existing
         * directory is left untouched.
         */
        private void createDir() {
            File file = new File(STAGED_PICTURE_DIR + "cameradata");
            if (!file.exists()) {
                Log.info(TAG, "createDir for 80");
                file.mkdirs();
            }
        }

        @NonNull
        private ContentValues getNewContentValues() {
            // photo_id is always set; the mode name and current camera id are added only when
            // ThumbnailUriPrepareThread holds a StorageUri under the request title.
            ContentValues captureModeValue = new ContentValues();
            captureModeValue.put("photo_id", imageSaveRequest.getImageId());

            ThumbnailUriPrepareThread thumbnailThread = ThumbnailUriPrepareThread.instance();
            StorageUri storageUriTemp = thumbnailThread.getUriMap().get(imageSaveRequest.title);
            if (storageUriTemp != null) {
                captureModeValue.put(IMAGE_CAPTURE_MODE, storageUriTemp.getModeName());
                captureModeValue.put(CAMERA_ID, GlobalCameraManager.getInstance().getCurrentCameraId());
            }
            return captureModeValue;
        }

        /**
         * Handle imageSaveRequest as a 80-grade picture
         *
         * @param uriPrepareThread uriPrepareThread
         * @param storageUri storageUri
         * @param isStagedCapture is staged capture or not
         */
        private void handleStagedCapture(UriPrepareThread uriPrepareThread, StorageUri storageUri,
                                         boolean isStagedCapture) {
            // Applies to every prepared URI, staged or not: the quality comes from the cloud photo
            // algorithm parameter, and the clean-URI message queued for this StorageUri is
            // cancelled before the write.
            imageSaveRequest.setImageQuality(imageSaveRequest.getCloudPhotoAlgoParam());
            uriPrepareThread.removeCleanUriMessage(storageUri);
            if (isStagedCapture) {
                createDir();
                Log log = Log.begin(TAG, "stagedCapture: insert firstStage-grade uri");
                // Inserts a first-stage row at the quality set above, then traces the prepared
                // URI's id and tags that row with the mode values.
                Uri subStageUri = DataBaseUtil.insert(getContentResolver(), MediaStore.Files.getContentUri("external"),
                        DataBaseUtil.get80GradePhotoContentValue(imageSaveRequest.title, imageSaveRequest.getImageId(), imageSaveRequest.getImageQuality()), false);
                log.end();

                StagedCaptureImpl stageCapture = StagedCaptureImpl.getInstance();
                stageCapture.setTraceId(ContentUris.parseId(storageUri.getUri()));

                Log.info(TAG, "stagedCapture: image is not full quality, use 80-grade new uri " +
                        subStageUri + " to save it, final picture uri is:" + storageUri.getFinalPicUri());
                ContentValues captureModeValue = getNewContentValues();
                DataBaseUtil.update(getContentResolver(), storageUri.getUri(), captureModeValue, null, null);
                // The StorageUri records the first-stage URI and the staged flag; getInsertedUri
                // reads the flag afterwards to skip the gallery table update.
                storageUri.setStagedPictureUri(subStageUri);
                storageUri.setStagedCapture(true);
            }
        }

        /**
         * The AI ultra-photo mode resolves the path from the URI. A request save path containing
         * "IMG_" is used as it is (for example "/sdcard/DCIM/Camera/IMG_1.jpg"), and any other
         * case also resolves the path from the URI.
         */
        private PathMessage initPathMessage(StorageUri storageUri, Uri uri) {
            PathMessage pathMessage;
            if (storageUri != null && "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(storageUri.getModeName())) {
                pathMessage = new PathMessage(MediaStoreUtil.picUri2Path(
                        imageSaveRequest.cr, uri), uri);
            } else if (!StringUtil.isEmptyString(imageSaveRequest.getSavePath())
                    && imageSaveRequest.getSavePath().contains("IMG_")) {
                pathMessage = new PathMessage(imageSaveRequest.getSavePath(), uri);
            } else {
                pathMessage = new PathMessage(MediaStoreUtil.picUri2Path(
                        imageSaveRequest.cr, uri), uri);
            }
            return pathMessage;
        }

        /**
         * Describes a freshly inserted URI as a non-burst PendingProcessThumbnail taken now with
         * an empty mode name, and registers it with the same prefix-keyed UriPrepareThread that
         * doInBackground queries, so later lookups by title can find it.
         */
        private void addStorageUriToRecordMap(Uri uri) {
            if (imageSaveRequest == null || uri == null) {
                return;
            }
            PendingProcessThumbnail pendingProcess = new PendingProcessThumbnail().setTitle(imageSaveRequest.getTitle())
                    .setSavePath(imageSaveRequest.getSavePath()).setTitle(imageSaveRequest.getTitle())
                    .setDataTaken(System.currentTimeMillis()).setWidth(imageSaveRequest.getWidth())
                    .setHeight(imageSaveRequest.getHeight()).setIsBurst(false)
                    .setBurstPhotoTag(null).setLocation(imageSaveRequest.getLocation())
                    .setIsInDocRecog(imageSaveRequest.getIsInDocRecog()).setModeName("");
            StorageUri storageUri = new StorageUri(uri, pendingProcess);
            UriPrepareThread uriPrepareThread = UriPrepareThreadFactory.instance(imageSaveRequest.isThumbnailMatchJpeg ? "IMG_" : "");
            uriPrepareThread.addStorageUri(storageUri);
            Log.info(TAG, "addStorageUriToRecordMap uri:" + uri);
        }

        /**
         * The includePending query parameter makes pending rows visible to the delete; only rows
         * still pending whose display name is the title plus ".jpg" are removed.
         */
        private void deletePendingUri() {
            ContentResolver resolver = getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            Uri uriCallerIsSyncAdapter = uri.buildUpon()
                    .appendQueryParameter("includePending", String.valueOf(1))
                    .build();
            String where = MediaStore.Images.Media.DISPLAY_NAME + " = ? AND " + MediaStore.Images.Media.IS_PENDING + " = 1";
            String path = PathJoiner.join(new StringBuilder(), imageSaveRequest.title, ".jpg");
            String[] selectionArgs = {path};
            int delete = DataBaseUtil.delete(resolver, uriCallerIsSyncAdapter, where, selectionArgs);
            MessageLog.debugInt("delete:", delete, TAG);
        }

        private Uri getNewReplacedUri() {
            // With a non-empty imageId, the id is cleared, isSkipSave is set and jpegLength is
            // zeroed before the write, and a leftover pending row of the same name is deleted.
            // imageId and isSkipSave are restored after the write and registration.
            String imageId = imageSaveRequest.imageId;
            if (!TextUtils.isEmpty(imageId)) {
                imageSaveRequest.imageId = null;
                imageSaveRequest.isSkipSave = true;
                imageSaveRequest.jpegLength = 0;
                deletePendingUri();
            }
            Uri uri = Storage.addAndWriteImage(imageSaveRequest, false);
            addStorageUriToRecordMap(uri);
            imageSaveRequest.imageId = imageId;
            imageSaveRequest.isSkipSave = false;
            return uri;
        }

        private Uri addImageInfoToStorage(StorageUri storageUri, boolean isRedundant) {
            Uri uri;
            Log.info(TAG, "Add image, storageUri " + (storageUri != null ? "is not" : "is") + " null.");
            // Redundant post-burst images with no prepared URI are not stored, and null is
            // returned.
            if (isRedundant) {
                Log.info(TAG, "Storage uri is null, redundant burst images need not to store.");
                return null;
            }
            // First fallback, used only when app location is enabled: read GPS from the EXIF of
            // the JPEG bytes, or from the file at savePath + title + ".jpg" when the bytes are
            // null.
            if (isLocationInvalid(imageSaveRequest.location)
                    && AppUtil.isLocationEnable()) {
                imageSaveRequest.location = ExifUtil.getExifLocation(
                        imageSaveRequest.jpeg != null
                                ? imageSaveRequest.jpeg
                                : FileUtil.readBytes(getPicturePath(imageSaveRequest.savePath, imageSaveRequest.title)));
                RulerTitleConvertor.logInfoWithBuilder(new
                        StringBuilder("imageSaveRequest exif location is null, read from jpeg success? "),
                        imageSaveRequest.location != null, TAG);
            }

            // Second fallback when the EXIF read still gives no valid location: derive it from the
            // save path.
            if (isLocationInvalid(imageSaveRequest.location) && AppUtil.isLocationEnable()) {
                imageSaveRequest.location = ExifUtil.getLocationFromPath(imageSaveRequest.savePath);
                RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("imageSaveRequest path location is null,"
                        + " read from jpeg success? "), imageSaveRequest.location != null, TAG);
            }

            uri = getNewReplacedUri();
            MessageJoin.debugInt(new StringBuilder().append("AddImage, uri=").append(uri).append(", orientation="),
                    imageSaveRequest.orientation, TAG);
            return uri;
        }

        /**
         * Get original orientation from exif to make the burst image's orientation consistent.
         *
         * @param storageUri contains burst photo tag
         * @param orientation origin image orientation
         * @return orientation from exif
         */
        private int getExifOrientationToUpdateImage(StorageUri storageUri, int orientation) {
            // For tag "B1", the first image with orientation 90 caches (B1, 90) and returns 90; a
            // later B1 image with 0 still gets 90; the first "B2" image replaces the cache.
            // Non-burst photos, and burst photos without a tag, keep their own orientation.
            String tag = storageUri.getBurstPhotoTag();
            if (!storageUri.isBurstPhoto() || tag == null) {
                // non-burst photo
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder()
                        .append("updateImage: non-burst photo orientation = "), orientation, TAG);
                return orientation;
            }
            if (tag.equals(burstImageOrientationCache.first)) {
                // cache hit
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder()
                        .append("cache hit: get jpeg ")
                        .append(tag)
                        .append(" orientation = "), burstImageOrientationCache.second, TAG);
                return burstImageOrientationCache.second;
            }
            // cache miss: remember the orientation for this burst tag
            burstImageOrientationCache = Pair.create(tag, orientation);
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder().append("cache miss: read jpeg for tag: ")
                    .append(tag)
                    .append(" orientation = "), orientation, TAG);
            return orientation;
        }

        private Uri updateImageInfoToStorage(StorageUri storageUri) {
            // A null result is reported as a failed save event with the title, save path and
            // argument 1, and null is then passed back to getInsertedUri.
            Uri uri = Storage.writeAndUpdateImage(imageSaveRequest, storageUri);
            if (uri == null) {
                CameraBusinessMonitor.reportSavePictureFailedEvent(imageSaveRequest.title,
                        imageSaveRequest.savePath, 1, null);
            }
            Log.debug(TAG, "updateImage: " + uri);
            return uri;
        }

        /**
         * Concatenates with no separator, so savePath must end in one: "/DCIM/Camera/" and "IMG_1"
         * give "/DCIM/Camera/IMG_1.jpg". Either argument being null yields null.
         */
        private String getPicturePath(String savePath, String name) {
            if (savePath == null || name == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(savePath).append(name).append(".jpg");
            return sb.toString();
        }

        // Notifies a connected watch of a saved non-burst picture.
        private void notifyUriInWatchConnectStatus(boolean isPostBurstImage, Uri uri) {
            // Post-burst images and null URIs are not sent to the watch.
            if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus() && uri != null && !isPostBurstImage) {
                WatchConnectServiceManager.getInstance().onHwCameraNotify(4, uri.toString());
            }
        }

        /**
         * The row id is the URI's last path segment (".../images/media/42" gives "42"); latitude
         * and longitude are written as null when the request has no location.
         */
        private void updateDatabaseForGallery(Uri uri) {
            if (uri == null || uri.getLastPathSegment() == null) {
                return;
            }
            if (imageSaveRequest.cr == null) {
                return;
            }
            String id = uri.getLastPathSegment();
            Log takePictureLog = Log.begin(TAG, MessageLog.builderOf("updateGalleryExtendTable, id: ", id, ", camera_location: ")
                    .append(imageSaveRequest.cameraLocation).toString());
            GalleryExtendData galleryExtendData = null;
            if (imageSaveRequest.location != null) {
                galleryExtendData = new GalleryExtendData(
                    id,
                    imageSaveRequest.cameraLocation,
                    imageSaveRequest.location.getLatitude(),
                    imageSaveRequest.location.getLongitude()
                );
            } else {
                galleryExtendData = new GalleryExtendData(
                    id,
                    imageSaveRequest.cameraLocation,
                    null, /* latitude */
                    null  /* longitude */
                );
            }
            int res = GalleryExtendData.updateGalleryExtendTable(imageSaveRequest.cr, galleryExtendData);
            Log.info(TAG, "update " + res + " rows.");
            takePictureLog.end();
        }

        @Override
        protected void onPostExecute(PathMessage pathMessage) {
            // Main-thread completion. Frame-number processing is skipped for images whose EXIF
            // description contains "burst".
            if (imageSaveRequest.getExifDescription() == null
                || !imageSaveRequest.getExifDescription().contains("burst")) {
                // Burst pictures skip the frame number processing here.
                FrameNumberUtil.processJpegFrameNum(imageSaveRequest.frameNum, imageSaveRequest.getTitle());
            }
            // A null PathMessage, which comes from the wide-photo path, skips the saved-media
            // callbacks and the thumbnail refresh, but the bookkeeping below still runs.
            if (pathMessage != null) {
                if (pathMessage.path != null) {
                    PostPictureProcessNewCallback.getInstance()
                        .onJpegSaved(imageSaveRequest.title, pathMessage.path, pathMessage.uri);
                }
                if (listener != null && pathMessage.uri != null) {
                    listener.onMediaSaved(pathMessage.uri, imageSaveRequest.frameNum, null);
                }
                if (imageSaveRequest.pictureSavedCallback != null && pathMessage.path != null) {
                    // Gets the final URI, which for staged captures is the corresponding final
                    // picture rather than the first-stage entry.
                    imageSaveRequest.pictureSavedCallback.onPictureSaved(pathMessage.getFinalUri());
                }
                final UpdateLastThumbnailTask task = new UpdateLastThumbnailTask();
                // Clearing earlier posts collapses a run of saves into one thumbnail request for
                // the newest image; the returned bitmap is ignored.
                bitmapCacheHandler.removeCallbacksAndMessages(null);
                bitmapCacheHandler.post(() -> {
                    task.requestThumbnail(getBaseContext(), bitmap -> Log.pass());
                });
            }
            // Fullness is compared before and after the decrement, so the listener hears
            // "available" once, when the count drops from 100 to 99, and not at 50 to 49.
            boolean lastIsFull = isQueueFull();
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder()
                .append("reduceImageSaveTask remainTasks = "), remainTasks, TAG);
            remainTasks--;
            if (remainTasks == 0) {
                Log.info(TAG, "Saving image task queue finished");
            }
            boolean currentIsFull = isQueueFull();
            if (currentIsFull != lastIsFull) {
                onQueueAvailable();
            }

            // Two-picture wide photos are excluded from save-timing tracking, matching their
            // separate save path.
            if (!TwoPicturesUtil.isTwoPictureWidePhoto(imageSaveRequest)) {
                CaptureTimingTracker.getInstance().onSaveImageDone(imageSaveRequest.title);
            }
            Log.debug(TAG, "LabelUtil Save real Image");
            LabelUtil.setLabelS3(getPicturePath(imageSaveRequest.savePath, imageSaveRequest.title));
        }
    }

    /**
     * The save video task.
     */
    public class VideoSaveTask extends AsyncTask<Void, Void, Uri> {

        /**
         * The request supplies the file path, resolver, content values, optional pre-created URI,
         * duration, location and callbacks.
         */
        private final SaveRequest.VideoSaveRequest videoSaveRequest;

        /**
         * Set by updateVideoUri after it deletes the row on failure; storeVideo then reports no
         * URI instead of the deleted one.
         */
        private boolean isVideoUriDeleted;

        private VideoSaveTask(SaveRequest.VideoSaveRequest videoSaveRequest) {
            this.videoSaveRequest = videoSaveRequest;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            Log.debug(TAG, "Store video in background,duration = " + videoSaveRequest.getDuration());
            // The duration is re-probed only when the request already has a positive one, and the
            // probed value replaces it only when it is also positive.
            if (videoSaveRequest.getDuration() > 0) {
                //try auto update duration
                int duration = Util.getVideDuration(videoSaveRequest.getPath(), videoSaveRequest.getFileDescriptor());
                if (duration > 0) {
                    videoSaveRequest.setDuration(duration);
                }
            }
            Log.debug(TAG, "LabelUtil Save StorageVideo");
            LabelUtil.setLabelS3(videoSaveRequest.getPath());
            Optional<Uri> uri = storeVideo();
            uri.ifPresent(this::updateGalleryExtend);
            // Only when both app and system location are enabled is the saved URI added to the
            // trace list, with tracing switched on first.
            boolean isLocationEnable = AppUtil.isLocationEnable() && AppUtil.isSysLocationEnable();
            CameraLogHelper.logDebugWithFlag("isLocationEnable: ", isLocationEnable, TAG);
            if (isLocationEnable) {
                if (!AppUtil.isNeedTrace()) {
                    AppUtil.setIsNeedTrace(true);
                }
                uri.ifPresent(AppUtil::addNeedTraceList);
            }
            return uri.orElse(null);
        }

        /**
         * Insert the video into the media store.
         *
         * @param contentValues contentValues
         * @param resolver resolver
         * @return the inserted video uri, empty if the insert failed
         */
        @SuppressWarnings("unchecked")
        private Optional<Uri> insert(ContentValues contentValues, ContentResolver resolver) {
            // Inserts into the external video table, and returns empty when the insert yields
            // null. In freedom slow-creation mode the values are also stored in DataBaseUtil.
            Uri videoUri = DataBaseUtil.insert(resolver, Uri.parse("content://media/external/video/media"),
                    contentValues, true);
            if (ModeUtil.isFreedomSlowCreation()) {
                DataBaseUtil.setContentValues(contentValues);
            }
            return Optional.ofNullable(videoUri);
        }

        private void rename(String srcPath, String dstPath, File videoFile) {
            // Renames only when the destination is non-empty and different from the source; on
            // success the new path goes to MediaSaveManager, and a failed rename is silent.
            if (!TextUtils.isEmpty(dstPath) && !srcPath.equals(dstPath)
                    && videoFile.renameTo(new File(dstPath))) {
                Log.debug(TAG, "video file rename success.");
                MediaSaveManager.instance().setTempVideoFilePath(dstPath);
            }
        }

        /**
         * Returns true whenever the source file exists, even if the rename is skipped or fails;
         * false tells insertVideoUri to skip the insert.
         */
        private boolean renameFile(ContentValues values, String srcPath) {
            String finalName = values.getAsString(MediaStore.Video.Media.DATA);
            Log.debug(TAG, "LabelUtil finalName = " + finalName);
            File renamed = new File(srcPath);
            boolean success = false;
            if (renamed.exists()) {
                if (!TextUtils.isEmpty(finalName) && !srcPath.equals(finalName)) {
                    if (renamed.renameTo(new File(finalName))) {
                        Log.debug(TAG, "video file rename success.");
                        MediaSaveManager.instance().setTempVideoFilePath(finalName);
                    }
                }
                success = true;
            }
            Log.debug(TAG, "rename real video path" + success);
            LabelUtil.setLabelS3(finalName);
            return success;
        }

        @SuppressWarnings("unchecked")
        private Optional<Uri> update(ContentValues values, String videPath,
                ContentResolver resolver, Uri uri) {
            // Used on the insert-then-update path. A missing temp file deletes the inserted row
            // with "no_vdo_tmp_file", and any exception deletes it through handleException. Either
            // case returns empty rather than the dangling URI.
            boolean hasErrorCode = false;
            try {
                String finalName = values.getAsString(MediaStore.Video.Media.DATA);
                Log.debug(TAG, "LabelUtil finalName = " + finalName);
                File renamed = new File(videPath);
                if (renamed.exists()) {
                    rename(videPath, finalName, renamed);
                    DataBaseUtil.update(resolver, uri, values, null, null);
                } else {
                    deleteUriWhenVideoFail(resolver, uri, "no_vdo_tmp_file", "tmp video file " + renamed.getPath() + " not exists");
                    hasErrorCode = true;
                }
                Log.debug(TAG, "LabelUtil Save real video");
                LabelUtil.setLabelS3(finalName);
            } catch (IllegalArgumentException e) {
                hasErrorCode = true;
                handleException(resolver, uri, e);
            } catch (Exception e) {
                hasErrorCode = true;
                handleException(resolver, uri, e);
            } finally {
                Log.verbose(TAG, "Current video URI: " + uri);
            }
            if (hasErrorCode) {
                return Optional.empty();
            }
            return Optional.of(uri);
        }

        @SuppressWarnings("unchecked")
        private void updateVideoUri() {
            long start = System.currentTimeMillis();
            // A request without a file path stores its values in DataBaseUtil before the update.
            if (videoSaveRequest.getPath() == null) {
                DataBaseUtil.setContentValues(videoSaveRequest.values);
            }
            Uri videoUri = videoSaveRequest.getVideoUri();
            ContentResolver resolver = videoSaveRequest.getResolver();
            long duration = videoSaveRequest.getDuration();
            Log.debug(TAG, "updateVideoUri duration = " + duration);
            // A copy is used, so the size, duration and pending fields added here do not change
            // the request's own values.
            ContentValues values = new ContentValues(videoSaveRequest.getValues());
            try {
                String realVideoPath = MediaStoreUtil.picUri2Path(resolver, videoUri);
                File realVideo = new File(realVideoPath);
                values.put(MediaStore.Video.Media.SIZE, realVideo.length());
                if (duration > 0) {
                    values.put(MediaStore.Video.Media.DURATION, duration);
                }
                // Clearing IS_PENDING publishes the row, and nulling DATE_EXPIRES stops MediaStore
                // from expiring it as an abandoned pending item.
                values.put(MediaStore.Video.Media.IS_PENDING,0);
                values.putNull(MediaStore.Video.Media.DATE_EXPIRES);
                int results = DataBaseUtil.update(resolver, videoUri, values, null, null);
                Log.info(TAG, "update results " + results);
            } catch (Exception e) {
                Log.error(TAG, "failed to add video to media store." + CameraUtil.getExceptionMessage(e));
                // A failed update deletes the row and sets isVideoUriDeleted, so storeVideo
                // returns empty instead of this URI.
                deleteUriWhenVideoFail(resolver, videoUri, "rename_vdo_fail", CameraUtil.getExceptionMessage(e));
                isVideoUriDeleted = true;
            } finally {
                Log.verbose(TAG, "Current video URI: " + videoUri);
            }
            long end = System.currentTimeMillis();
            long cost = end - start;
            Log.info(TAG, Log.Domain.WKF, "storeVideo cost " + cost + " ms");
        }

        private void deleteUriWhenVideoFail(ContentResolver resolver, Uri uri, String errorMsg, String reason) {
            // Without a resolver, nothing is reported or deleted.
            if (resolver == null) {
                return;
            }
            CameraBusinessMonitor.reportSaveVideoFailEvent(errorMsg, reason);
            DataBaseUtil.delete(resolver, uri, null, null);
        }

        /**
         * Both catch blocks in update use this, so every exception type gets the same
         * "rename_vdo_fail" report and row deletion.
         */
        private void handleException(ContentResolver resolver, Uri uri, Exception e) {
            Log.error(TAG, "failed to add video to media store." + CameraUtil.getExceptionMessage(e));
            deleteUriWhenVideoFail(resolver, uri, "rename_vdo_fail", CameraUtil.getExceptionMessage(e));
        }

        /**
         * insert video
         *
         * @return uri
         */
        @SuppressWarnings("unchecked")
        private Optional<Uri> insertVideoUri() {
            // Used before Android R, or when no URI was pre-created; the size is taken from the
            // file at the request path.
            ContentValues values = new ContentValues(videoSaveRequest.getValues());
            String videPath = videoSaveRequest.getPath();
            ContentResolver resolver = videoSaveRequest.getResolver();
            long duration = videoSaveRequest.getDuration();
            Log.debug(TAG, "insertVideoUri duration = " + duration);
            values.put(MediaStore.Video.Media.SIZE, new File(videPath).length());
            if (duration > 0) {
                values.put(MediaStore.Video.Media.DURATION, duration);
            }
            long start = System.currentTimeMillis();
            Optional<Uri> uri;
            //if unique path is enabled, then this would require file rename, which is done here
            if (CameraUtil.isNeedRenameBeforeInsert()) {
                boolean exist = renameFile(values, videPath);
                if (exist) {
                    uri = insert(values, resolver);
                } else {
                    uri = Optional.empty();
                }
            } else {
                uri = insert(values, resolver);
                if (uri.isPresent()) {
                    uri = update(values, videPath, resolver, uri.get());
                }
            }
            long end = System.currentTimeMillis();
            long cost = end - start;
            Log.info(TAG, Log.Domain.WKF, "storeVideo cost " + cost + " ms");
            return uri;
        }

        @SuppressWarnings("unchecked")
        private Optional<Uri> storeVideo() {
            final ContentResolver resolver = videoSaveRequest.getResolver();
            if (resolver == null) {
                return Optional.empty();
            }
            final ContentValues values = videoSaveRequest.getValues();
            if (values == null) {
                return Optional.empty();
            }
            // On Android R and later, a pre-created URI is finalized in place and returned unless
            // the failure handling deleted it; otherwise a new row is inserted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && videoSaveRequest.getVideoUri() != null) {
                MessageLog.debugInt("upper than R version ", Build.VERSION.SDK_INT, TAG);
                updateVideoUri();
                if (isVideoUriDeleted) {
                    return Optional.empty();
                }
                return Optional.ofNullable(videoSaveRequest.getVideoUri());
            } else {
                return insertVideoUri();
            }
        }

        /**
         * Writes the extend data of the saved video to the gallery table.
         */
        public void updateGalleryExtend(Uri uri) {
            // The id is the URI's last path segment; the camera location, latitude and longitude
            // come straight from the request.
            if (uri == null || uri.getLastPathSegment() == null) {
                return;
            }
            if (videoSaveRequest.getResolver() == null) {
                return;
            }
            String id = uri.getLastPathSegment();
            Log videoTakenLog = Log.begin(TAG, MessageLog.builderOf("updateDatabaseForGallery, id: ", id, ", camera_location: ")
                    .append(videoSaveRequest.getCameraLocation()).toString());
            GalleryExtendData galleryExtendData = new GalleryExtendData(id,
                    videoSaveRequest.getCameraLocation(), videoSaveRequest.getLatitude(),
                    videoSaveRequest.getLongitude());
            int res = GalleryExtendData.updateGalleryExtendTable(videoSaveRequest.getResolver(), galleryExtendData);
            Log.info(TAG, "update " + res + " rows.");
            videoTakenLog.end();
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // The listener receives the URI, which may be null, with -1 as the video marker,
            // together with the bitmap release callback; without a listener the callback is
            // released here so it does not wait on an absent receiver.
            if (listener != null) {
                listener.onMediaSaved(uri, -1, videoSaveRequest.getBitmapReleaseCallback());
            } else {
                if (videoSaveRequest.getBitmapReleaseCallback() != null) {
                    videoSaveRequest.getBitmapReleaseCallback().release();
                }
            }
            // The URI-generated callback is invoked even when the save produced a null URI.
            if (videoSaveRequest.getUriGeneratedCallback() != null) {
                videoSaveRequest.getUriGeneratedCallback().onUriGenerated(uri);
            }
        }
    }

    /**
     * The save raw image task.
     */
    public class RawImageSaveTask extends AsyncTask<Void, Void, File> {

        /**
         * Directory under which the RAW subdirectory is created; it is joined with
         * rawPhotoStorePath and with the title plus ".dng" to form the output file.
         */
        private String path;
        private String title;
        private DngCreator dngCreator;
        /**
         * The captured raw buffer; finalize releases it and clears this reference after the write
         * attempt.
         */
        private CaptureImage raw;
        private ImageSavedCallback imageSavedCallback;

        public RawImageSaveTask(String path, String title,
                                DngCreator dngCreator, CaptureImage raw, ImageSavedCallback imageSavedCallback) {
            this.path = path;
            this.title = title;
            this.dngCreator = dngCreator;
            this.imageSavedCallback = imageSavedCallback;
            this.raw = raw;
        }

        /**
         * check dir
         */
        private void checkFileState() {
            // Ensures that path plus "RAW" is a directory. A missing one is created; an existing
            // directory is used as is; a plain file of that name is renamed to RAW_ followed by
            // the current millis, deleted and replaced by a new directory. Failures are only
            // logged, so the write that follows may fail instead.
            File rawPhotoStoreFile = new File(PathJoiner.join(new StringBuilder(), path, rawPhotoStorePath));
            if (!rawPhotoStoreFile.exists()) {
                Log.info(TAG, "The raw photo store file does not exist and create here.");
                if (rawPhotoStoreFile.mkdirs()) {
                    return;
                }
            } else {
                if (rawPhotoStoreFile.isDirectory()) {
                    Log.debug(TAG, "raw dir is exist ");
                    return;
                } else {
                    Log.info(TAG, "The raw photo store file exists but not a directory, "
                            + "we change the name of RAW file to RAW_TEMP.");
                    String temp = rawPhotoStorePath + "_" + String.valueOf(System.currentTimeMillis());
                    if (!rawPhotoStoreFile.renameTo(new File(PathJoiner.join(new StringBuilder(), path, temp)))) {
                        Log.info(TAG, "The raw photo store file rename failed.");
                    }
                    if (!rawPhotoStoreFile.delete()) {
                        Log.info(TAG, "The raw photo store file delete failed.");
                    }
                    if (rawPhotoStoreFile.mkdirs()) {
                        return;
                    }
                }
            }
            Log.info(TAG, "The raw photo store file create failed.");
        }

        /**
         * close output stream
         *
         * @param output outputstream
         */
        private void closeOutput(OutputStream output) {
            // Close errors are logged rather than thrown, so the finally block in doInBackground
            // continues past them.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.error(TAG, "closeOutput exception:" + e.getMessage());
                }
            }
        }
        @Override
        protected File doInBackground(Void... params) {
            // Returns the written file, or null when the raw image is missing, empty or fails to
            // write; onPostExecute uses null to skip the callback and the media scan.
            File file = null;
            FileOutputStream output = null;
            long start = SystemClock.elapsedRealtime();
            Log.debug(TAG, "Store raw photo in background.");
            if (raw == null) {
                Log.debug(TAG, "raw is null");
                return null;
            }
            if (raw.getData().length == 0) {
                Log.debug(TAG, "raw.getData().length is 0");
                return null;
            }
            checkFileState();
            file = new File(PathJoiner.join(new StringBuilder(), path, rawPhotoStorePath),
                    PathJoiner.join(new StringBuilder(), title, ".dng"));
            String filePath = null;
            try {
                filePath = file.getCanonicalPath();
                output = new FileOutputStream(file);
                Log writeLog = Log.begin(TAG, "write raw to file");
                // DngCreator writes the DNG from the raw bytes at offset 0, with dimensions taken
                // from the CaptureImage.
                dngCreator.writeByteBuffer(output, new Size(raw.getWidth(), raw.getHeight()),
                        ByteBuffer.wrap(raw.getData()), 0);
                writeLog.end();
            } catch (IOException e) {
                setError(filePath, e);
                // Clearing file on failure is what keeps onPostExecute from announcing a partial
                // DNG.
                file = null;
            } finally {
                // The raw buffer is released before the stream closes, whether or not the write
                // succeeded.
                finalize(filePath);
                closeOutput(output);
                Log.debug(TAG, "LabelUtil Save raw image");
                LabelUtil.setLabelS3(filePath);
            }
            long end = SystemClock.elapsedRealtime();
            Log.debug(TAG, "doInBackground cost " + (end - start) + "ms");
            return file;
        }

        private void setError(String filePath, IOException e) {
            Log.error(TAG, "doInBackground writeByteBuffer exception:" + e.getMessage());
            // Reports the failed save event with title, path and argument 2, and records a radar
            // entry that includes the path and title.
            CameraBusinessMonitor.reportSavePictureFailedEvent(title,
                path, 2, null);
            CameraBusinessRadar.saveRadarWithLog("103", "1101", "SS2013", 65, "save raw failed path("
                    + path + "),title(" + title + ")");
        }

        /**
         * Logs the path, releases the CaptureImage and drops the reference; called from the
         * finally block in doInBackground.
         */
        private void finalize(String filePath) {
            ValueUtil.debugLog("LabelUtil filePath = ", filePath, TAG);
            raw.release();
            raw = null;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                Log.debug(TAG, new StringBuilder().append("onPostExecute file is ")
                        .append(file == null ? "null" : file.getCanonicalPath())
                        .toString());
            } catch (IOException e) {
                Log.warn(TAG, "get canonical path failed");
            }
            // Only a successfully written file triggers the saved callback and a media scan; the
            // scan result is only logged.
            if (file != null) {
                imageSavedCallback.onImageSaved();
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath()}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {}
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.info(TAG, "Scanned " + path + ":");
                                Log.info(TAG, "-> uri=" + uri);
                            }
                        });
            }
        }
    }

    /**
     * image saved callback.
     */
    public interface ImageSavedCallback {
        /**
         * image save completed.
         */
        void onImageSaved();
    }

    /**
     * The callback for a saved picture.
     */
    public interface PictureSavedCallback {

        /**
         * Called when the media is saved successfully.
         *
         * @param uri the media uri
         */
        void onPictureSaved(Uri uri);
    }

    /**
     * The class to pass param
     */
    public static class PathMessage {

        /**
         * Either the caller-supplied save path or one resolved from the URI; it may be null, which
         * onPostExecute checks before the path-based callbacks.
         */
        private final String path;
        private final Uri uri;
        private Uri correspondingFinalUri = null;

        public PathMessage(String path, Uri uri) {
            this.path = path;
            this.uri = uri;
        }

        /**
         * Prefers the final picture URI set for staged captures and otherwise falls back to the
         * written URI.
         */
        public Uri getFinalUri() {
            if (correspondingFinalUri != null) {
                return correspondingFinalUri;
            }
            return uri;
        }

        public void setCorrespondingFinalUri(Uri correspondingFinalUri) {
            this.correspondingFinalUri = correspondingFinalUri;
        }
    }

    /**
     * Static and synchronized, shared across service instances: it maps a distributed JPEG name to
     * the location to embed, and updateDistributeInfo removes an entry once it is consumed.
     */
    private static Map<String, Location> distributedJpegList = Collections.synchronizedMap(new HashMap<String, Location>());

    public static void addDistributedJpegName(String distributedJpegName, Location location) {
        // An existing entry is kept, so registering the same name again does not replace its
        // location.
        if (!distributedJpegList.containsKey(distributedJpegName)) {
            distributedJpegList.put(distributedJpegName, location);
        }
    }

    /**
     * Returns the first registered name whose name + ".jpg" ends the path: "/DCIM/Camera/D1.jpg"
     * matches "D1". If several names match, HashMap iteration order decides; no match gives "".
     */
    private static String getDistributedJpegName(String path) {
        if (StringUtil.isEmptyString(path)) {
            return "";
        }

        for (String distributedJpegName : distributedJpegList.keySet()) {
            if (!path.endsWith(distributedJpegName + ".jpg")) {
                continue;
            }
            return distributedJpegName;
        }
        return "";
    }

    private static Location getDistributedJpgLocation(String distributedJpegName) {
        // Returns null both for unknown names and for names registered with a null location.
        return distributedJpegList.getOrDefault(distributedJpegName, null);
    }

    private static void rmvDistributedJpegName(String distributedJpegName) {
        distributedJpegList.remove(distributedJpegName);
    }

    private void allBurstSaveDone(boolean isPostBurstImage, StorageUri storageUri, Uri uri, UriPrepareThread uriPrepareThread) {
        // Runs only for post-burst images whose prepared StorageUri is a burst photo; a fresh
        // insert has no StorageUri and is skipped.
        if (storageUri == null) {
            return;
        }
        if (!isPostBurstImage || !storageUri.isBurstPhoto()) {
            return;
        }
        Map<String, String> burstList = Storage.getBurstList();
        if (burstList == null || burstList.size() <= 0) {
            Log.error(TAG, "allBurstSaveDone,Storage.getBurstList is empty.");
            return;
        }

        String title = storageUri.getBurstPhotoTag();
        String burstUris = burstList.get(title);
        if (StringUtil.isEmptyString(title) || StringUtil.isEmptyString(burstUris)) {
            return;
        }

        // Gallery notification waits until the last URI of this burst has been saved.
        if (!Storage.isLastBurstPhotoUri(uri, title)) {
            return;
        }

        try {
            // The burst record holds URIs joined by "-": "u1-u2-u3" splits into three entries,
            // while a record of just "-" splits into an empty array and takes the error branch.
            String[] uriStrings = burstUris.split("-");
            List<String> uriList = Arrays.asList(uriStrings);

            if (uriList.size() > 0) {
                GalleryBurstManager.getInstance().notifyBurstToGallery(getBaseContext(), title, uriList, false);
                Log.info(TAG, title + ",The burst last image is saved.");
                if (uriPrepareThread != null) {
                    // After the gallery has been told about the whole burst, the burst's
                    // StorageUri entries are cleared from the prepare thread.
                    uriPrepareThread.cleanBurstStorageUri(title);
                }
            } else {
                Log.error(TAG, title + ",burst uri record error.");
            }
        } catch (PatternSyntaxException e) {
            Log.error(TAG, "addBurstDeleteImageId,PatternSyntaxException.");
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "addBurstDeleteImageId,IndexOutOfBoundsException.");
        }
    }

    private void updateDistributeInfo(PathMessage pathMessage) {
        if (pathMessage == null) {
            Log.warn(TAG, "updateDistributeInfo pathMessage is null");
            return;
        }

        // Only saved paths matching a registered distributed name are processed; other images
        // return here unchanged.
        String name = getDistributedJpegName(pathMessage.path);
        if (StringUtil.isEmptyString(name)) {
            return;
        }

        Location location = getDistributedJpgLocation(name);
        // The entry is removed before the EXIF rewrite, so a failed rewrite is not retried for
        // that name.
        rmvDistributedJpegName(name);
        HwMnoteInfo hwMnoteInfo = new HwMnoteInfo(false,
                CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode"));
        try {
            ExifInterface exifInterface = new ExifInterface();
            // Reads the existing EXIF through the content resolver, then adds GPS tags when a
            // location was registered, and sets the model tag and the distributed-photo maker
            // note.
            exifInterface.readExif(getContentResolver(), pathMessage.uri);
            if (location != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                exifInterface.setTagValue(ExifInterface.TAG_GPS_LATITUDE, JpegHandler.locationValueToString(lat));
                exifInterface.setTagValue(ExifInterface.TAG_GPS_LONGITUDE, JpegHandler.locationValueToString(lon));
                exifInterface.setTagValue(ExifInterface.TAG_GPS_LATITUDE_REF, JpegHandler.latitudeValueToNorS(lat));
                exifInterface.setTagValue(ExifInterface.TAG_GPS_LONGITUDE_REF, JpegHandler.longitudeValueToEorW(lon));
            }
            exifInterface.setTagValue(ExifInterface.TAG_MODEL, JpegHandler.getMarketingOrModelName());

            ExifUtil.updateMakerNoteInfo(hwMnoteInfo, exifInterface);
            // A forced rewrite stores the changed tags back into the media entry; an IOException
            // here or while reading is swallowed.
            exifInterface.forceRewriteExif(getContentResolver(), pathMessage.uri);
        } catch (IOException e) {
            Log.pass();
        }
    }

}
