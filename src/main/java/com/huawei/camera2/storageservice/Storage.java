/*
 * Saves camera JPEGs and videos into the Android media store and keeps their database rows in step
 * with the files on disk. A typical photo goes through addAndWriteImage: addImageToMediaStore
 * inserts the row (pending on newer platforms), the bytes are written through its uri, and the
 * pending flag is then cleared. writeAndUpdateImage instead fills a row whose uri already exists,
 * and can fall back to internal storage when the external write fails. Burst shots share
 * BURSTLIST_MAP, guarded by SYNC_OBJECT, which maps a burst title prefix to the dash-joined ids of
 * its saved frames. Location tracing runs apart from saving: setNeedTraceTag queues images taken
 * without a usable fix, and traceLocation later writes GPS EXIF tags and coordinates into them,
 * retrying rows that were not yet updated.
 */
package com.huawei.camera2.storageservice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.TwoPicturesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.jalravik.utils.multimedia.JpegHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import camera.service.StagedCaptureImpl;

import app.shortcut.CaptureTimingTracker;

public class Storage {
    private static final String TAG = "MediaStorage";
    /**
     * Marker in burst titles. The part of a title before it is the key of BURSTLIST_MAP, and
     * titles containing it are recorded as burst frames and treated differently on insert.
     */
    private static final String BURST = "_BURST";
    /**
     * Marks the first frame of a burst; recordBurstUri starts a fresh id list when a title
     * contains it.
     */
    private static final String COVER = "_COVER";
    /**
     * Frame number given to the requests built by addImage.
     */
    private static final int FRAME_NUMBER_DEFAULT = -1;
    private static final int IMG_CONTENT_VALUES_SIZE = 14;
    private static final int QUERY_COUNT = 0;
    /**
     * Results of updateLocationInfo. For JPEG and MP4 rows the result is the row count of the
     * provider update, so one updated row equals TRACE_SUCCESS and none equals NEED_TRACE_AGAIN,
     * which traceLocation retries; NO_NEED_TRACE_AGAIN drops the id for good.
     */
    private static final int NO_NEED_TRACE_AGAIN = -1;
    private static final int NEED_TRACE_AGAIN = 0;
    private static final int TRACE_SUCCESS = 1;
    /**
     * Milliseconds traceLocation sleeps before each retry pass. With MAX_RETRY_TIMES of 5 and a
     * first call at count 0, an id can be tried in up to six passes, with 1500 ms of sleeping in
     * all.
     */
    private static final int RETRY_INTERVAL = 300;
    private static final int MAX_RETRY_TIMES = 5;
    /**
     * How many earlier burst frames rescanRecentSavedFiles asks the media scanner to scan again.
     */
    private static final int RESCAN_RECENT_FILE_DEPTH = 5;
    /**
     * Number of trailing characters of a burst file name that are parsed as its frame index.
     */
    private static final int BURST_INDEX_COUNT = 3;
    private static final int SIZE_2 = 2;
    /**
     * Pause before the first burst resave after a deleted uri, in milliseconds.
     */
    private static final long WAIT_MEDIA_SCANNER_CLEAN_MS = 3000L;
    /**
     * Bytes subtracted from jpegLength to get the rectify offset of document-recognition images.
     */
    private static final int RECTIFY_TAG_LENGTH = 20;
    /**
     * IS_PENDING values: one hides a media store row while its file is written, zero publishes it.
     */
    private static final int IS_PENDING_ONE = 1;
    private static final int IS_PENDING_ZERO = 0;
    public static final String CONNECT_FORMAT = "-";
    /**
     * Shared burst record. The key is the title prefix before _BURST and the value is a
     * dash-joined list of picture ids; as a LinkedHashMap it keeps insertion order. The writers in
     * this class lock SYNC_OBJECT.
     */
    public static final HashMap<String, String> BURSTLIST_MAP = new LinkedHashMap<String, String>();
    private static final Object SYNC_OBJECT = new Object();
    /**
     * Set by the first deleted-uri burst resave so the three-second wait and the rescan happen
     * only once; nothing in this class sets it back to false.
     */
    private static boolean sEncounterBurstUriDeleted = false;
    /**
     * Single listener for the external-write fallback; setFileWriteCallback replaces it, and null
     * silences both callbacks.
     */
    private static StorageWriteFileCallback fileWriteCb = null;

    /**
     * Called around the fallback to internal storage: onWriteFileToExternalFail before the
     * internal write is tried, onResaveToInternalSuccess once it has succeeded.
     */
    public interface StorageWriteFileCallback {
        void onWriteFileToExternalFail();

        void onResaveToInternalSuccess();
    }

    /**
     * No instances; every member is static.
     */
    private Storage() {
    }

    /**
     * Writes a JPEG and adds it to the media store, from the request's values given one by one.
     *
     * @return the image uri, null when it was not added
     */
    public static Uri addImage(ContentResolver cr, String title, String savePath, long date, Location location,
        int orientation, byte[] jpeg, int width, int height, boolean isAddToMediaStore, int specialFileType,
        int jpegLength, CaptureModeType captureModeType, boolean isFromRapid) {
        // Only the listed values are set here; image id, staged-capture flag, EXIF description and
        // media store values are not passed on.
        return addAndWriteImage(new SaveRequest.ImageSaveRequest(FRAME_NUMBER_DEFAULT).setCr(cr).setTitle(title)
            .setSavePath(savePath).setDate(date).setLocation(location).setOrientation(orientation).setJpeg(jpeg)
            .setWidth(width).setHeight(height).setAddToMediaStore(isAddToMediaStore)
            .setSpecialFileType(specialFileType).setJpegLength(jpegLength).setCaptureModeType(captureModeType),
            isFromRapid);
    }

    /**
     * Order matters: the row is inserted first so the bytes can be written through its uri, and
     * IS_PENDING is cleared only after the write. A null result means the directory check, the
     * write or the pending update failed, or that the caller did not ask for a media store entry;
     * in that last case the row is still inserted.
     */
    public static Uri addAndWriteImage(SaveRequest.ImageSaveRequest request, boolean isFromRapid) {
        // savePath is a directory here; a null request or directory returns null before anything
        // is touched.
        if (request == null || request.savePath == null) {
            return null;
        }
        ContentResolver cr = request.cr;
        String title = request.title;
        String path = request.savePath;
        byte[] jpeg = request.jpeg;

        Log.verbose(TAG, "addAndWriteImage");
        if (!FileUtil.makeAndCheckDirectory(path)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", path));
            return null;
        }
        // Concatenates without a separator, so savePath must end with one: "/sdcard/DCIM/Camera/"
        // and title "IMG_1" give "/sdcard/DCIM/Camera/IMG_1.jpg".
        path = generateFilepath(title, path);
        boolean isAddToMediaStore = request.isAddToMediaStore;
        // The copy always has isAddToMediaStore true and the full file path, so the row is
        // inserted even when the caller only wants the file; the caller's own flag was read just
        // before, for the return value.
        SaveRequest.ImageSaveRequest imageSaveRequest = getImageSaveRequest(request, cr, title, jpeg, path);
        boolean supportPendingStatus = false;
        // A pending insert is used on R and later unless Util.isAlgoArch1() holds, and for video
        // buffer snapshots on any level. The same R condition decides between RELATIVE_PATH and
        // DATA in putContentValues.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Util.isAlgoArch1())
            || request.getCaptureModeType() == CaptureModeType.TYPE_VIDEO_BUFFER_SNAPSHOT) {
            supportPendingStatus = true;
        }
        // Above R a two-picture wide photo is written as a file only and no row is created, so
        // null is returned whatever the write result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && TwoPicturesUtil.isTwoPictureWidePhoto(request)) {
            Log.debug(TAG, "In the S version, /.hidden files are written only and not saved to the database.");
            FileUtil.writeFileWithCheck(jpeg, path, IS_PENDING_ONE);
            return null;
        }
        Uri uri = addImageToMediaStore(imageSaveRequest, 0, isFromRapid, supportPendingStatus);
        // With isSkipSave the inserted uri is handed back without writing the bytes or clearing
        // the pending flag; both are left to the caller.
        if (request.isSkipSave) {
            return uri;
        }
        if (!writeFileAndSaveRadar(cr, uri, path, jpeg, title)) {
            return null;
        }
        // Clearing IS_PENDING publishes the row; updatePendingStatus deletes the row when the
        // update does not hit exactly one row.
        if (supportPendingStatus && !updatePendingStatus(uri, cr)) {
            return null;
        }
        return isAddToMediaStore ? uri : null;
    }

    public static Uri addImageToMediaStore(SaveRequest.ImageSaveRequest request, int rectifyOffset,
        boolean isFromRapid) {
        // Inserts without the pending flag.
        return addImageToMediaStore(request, rectifyOffset, isFromRapid, false);
    }

    /**
     * Add the image to db after picture is saved.
     *
     * @param request The information of request which will save image.
     * @param rectifyOffset The offset of rectify mode.
     * @param isFromRapid Is from rapid.
     * @param isPendingStatusOnInsert when Build.VERSION.SDK_INT >= Build.VERSION_CODES.R,
     *            if set true, the file will be generated in the ‘hidden’ state.
     * @return The image uri.
     */
    @SuppressWarnings("AvoidStringBufferField")
    @Nullable
    public static Uri addImageToMediaStore(SaveRequest.ImageSaveRequest request, int rectifyOffset,
        boolean isFromRapid, boolean isPendingStatusOnInsert) {
        if (request == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        ContentValues v = prepareContentValues(request, rectifyOffset, isFromRapid, isPendingStatusOnInsert);
        ContentResolver cr = request.cr;
        // DataBaseUtil.insert gets false for burst titles, video buffer snapshots and two-picture
        // wide photos, and true for everything else.
        boolean deleteJpegAfterInsert = !request.title.contains(BURST) && request.captureModeType
            != CaptureModeType.TYPE_VIDEO_BUFFER_SNAPSHOT && !TwoPicturesUtil.isTwoPictureWidePhoto(request);
        Uri result = DataBaseUtil.insert(cr, request.savePath, v, deleteJpegAfterInsert);
        long endTime = System.currentTimeMillis();
        Log.info(TAG, Log.Domain.WKF, "addImageToMediaStore cost=" + (endTime - startTime) + "ms");
        // Every insert, successful or not, is offered to setNeedTraceTag so that images without a
        // usable location can be traced later; the uri passed may be null.
        setNeedTraceTag(request.location, result, request.date, request.isStageCapture());
        return result;
    }

    /**
     * Failure cleanup for updateUri. Below R the file itself is deleted by path; on R and later
     * only the row is removed, through handImageSaveFailed. The quick thumbnail cached under the
     * title is dropped in both cases.
     */
    private static void deleteFileInformation(Uri uri, ContentResolver cr, String title, String path, String msg) {
        Log.error(TAG, msg);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            FileUtil.deleteFile(path);
        }
        handImageSaveFailed(uri, cr, msg);
        StorageQuickThumbnailManager.getInstance().deleteCache(cr, title);
    }

    /**
     * Cleans up after a uri whose file path could not be resolved: it reports the failure, deletes
     * the row when a uri exists, and drops the cached thumbnail when a title exists.
     */
    private static void deleteUriAndCache(ContentResolver cr, Uri uri, String title) {
        Log.error(TAG, "updateImage path not Available, uri:" + uri);
        CameraBusinessRadar.saveRadarWithLog(
            "100",
            "1101",
            65,
            "query uri failed:" + title + " uri:" + uri);

        if (uri != null) {
            DataBaseUtil.delete(cr, uri);
        }
        if (!StringUtil.isEmptyString(title)) {
            StorageQuickThumbnailManager.getInstance().deleteCache(cr, title);
        }
    }

    private static String generateFilepath(String title, String path) {
        return path + title + ".jpg";
    }

    /**
     * Returns the shared map itself, not a copy. The lock covers only the reading of the
     * reference, so callers read its contents outside SYNC_OBJECT.
     */
    public static HashMap<String, String> getBurstList() {
        HashMap<String, String> map;
        synchronized (SYNC_OBJECT) {
            map = BURSTLIST_MAP;
        }
        return map;
    }

    /**
     * Get the {@link SaveRequest.ImageSaveRequest}.
     *
     * @param request The original {@link SaveRequest.ImageSaveRequest}.
     * @param cr The ContentResolver.
     * @param title The title.
     * @param jpeg The jpeg.
     * @param path The saving path.
     * @return The {@link SaveRequest.ImageSaveRequest}.
     */
    public static SaveRequest.ImageSaveRequest getImageSaveRequest(SaveRequest.ImageSaveRequest request,
        ContentResolver cr, String title, byte[] jpeg, String path) {
        // Builds the insert request used by addAndWriteImage. The path is the full file path,
        // isAddToMediaStore is forced true, and the saved callback and document-recognition flag
        // are cleared.
        return new SaveRequest.ImageSaveRequest(-1).setCr(cr)
            .setThumbnailMatchJpeg(false)
            .setTitle(title)
            .setSavePath(path)
            .setDate(request.date)
            .setLocation(request.location)
            .setOrientation(request.orientation)
            .setJpeg(jpeg)
            .setWidth(request.width)
            .setHeight(request.height)
            .setImageId(request.getImageId())
            .setStageCapture(request.isStageCapture())
            .setCloudPhotoAlgoParam(request.getCloudPhotoAlgoParam())
            .setAddToMediaStore(true)
            .setPictureSavedCallback(null)
            .setSpecialFileType(request.specialFileType)
            .setJpegLength(request.jpegLength)
            .setExifDescription(request.exifDescription)
            .setCaptureModeType(request.captureModeType)
            .setIsInDocRecog(null)
            .setMediaStoreValues(request.mediaStoreValues);
    }

    @Nullable
    private static Uri getImgUri(String path, SaveRequest.ImageSaveRequest request) {
        if (request == null) {
            return null;
        }
        String oldPath = request.savePath;
        Location location = request.location;
        int orientation = request.orientation;
        byte[] jpeg = request.jpeg;
        int width = request.width;
        int height = request.height;
        int specialFileType = request.specialFileType;
        int jpegLength = request.jpegLength;
        CaptureModeType captureModeType = request.captureModeType;
        if (isValidPathAndSpace(path)) {
            if (fileWriteCb != null) {
                fileWriteCb.onWriteFileToExternalFail();
            }
            // A new date and title, so the internal copy does not reuse the failed file's name.
            long dateTaken = System.currentTimeMillis();
            Uri uri = addAndWriteImage(
                new SaveRequest.ImageSaveRequest(-1).setThumbnailMatchJpeg(false)
                    .setTitle(StorageUtil.getPhotoTitle(dateTaken))
                    .setSavePath(StorageUtil.generateInternalStoragePath(oldPath))
                    .setDate(dateTaken)
                    .setLocation(location)
                    .setOrientation(orientation)
                    .setJpeg(jpeg)
                    .setWidth(width)
                    .setHeight(height)
                    .setAddToMediaStore(true)
                    .setPictureSavedCallback(null)
                    .setSpecialFileType(specialFileType)
                    .setJpegLength(jpegLength)
                    .setCaptureModeType(captureModeType)
                    .setIsInDocRecog(null),
                false);
            // A failed resave is only reported; the null uri is still returned.
            if (uri == null) {
                CameraBusinessRadar.saveRadarWithLog(
                    "100",
                    "1101",
                    "SS2012",
                    65,
                    "resave to internal failed, path("
                        + StorageUtil.generateInternalStoragePath(oldPath)
                        + "), title("
                        + request.title
                        + ")");

            } else {
                if (fileWriteCb != null) {
                    fileWriteCb.onResaveToInternalSuccess();
                }
            }
            return uri;
        } else {
            return null;
        }
    }

    private static SaveRequest.ImageSaveRequest getSaveRequest(ContentResolver cr,
        SaveRequest.ImageSaveRequest request, String path) {
        // Update request for updateUri: no jpeg and isAddToMediaStore false. Unlike the other
        // builders in this class it carries imageQuality and isInDocRecog, which updateUri and
        // saveImageInfoInContentValue read.
        return new SaveRequest.ImageSaveRequest(-1).setCr(cr)
            .setThumbnailMatchJpeg(false)
            .setTitle(request.title)
            .setSavePath(path)
            .setDate(request.date)
            .setLocation(request.location)
            .setOrientation(request.orientation)
            .setJpeg(null)
            .setWidth(request.width)
            .setHeight(request.height)
            .setAddToMediaStore(false)
            .setPictureSavedCallback(null)
            .setImageId(request.getImageId())
            .setImageQuality(request.imageQuality)
            .setStageCapture(request.isStageCapture())
            .setCloudPhotoAlgoParam(request.getCloudPhotoAlgoParam())
            .setSpecialFileType(request.specialFileType)
            .setJpegLength(request.jpegLength)
            .setExifDescription(request.exifDescription)
            .setCaptureModeType(request.captureModeType)
            .setIsInDocRecog(request.isInDocRecog);
    }

    private static SaveRequest.ImageSaveRequest getSaveRequestWrap(ContentResolver cr,
        SaveRequest.ImageSaveRequest request, byte[] jpegData, String title) {
        // Carries the jpeg into getImgUri with date 0. getImgUri reads the path, location,
        // orientation, jpeg, sizes, file type, length, mode and title from it but not the date.
        return new SaveRequest.ImageSaveRequest(-1).setCr(cr)
            .setThumbnailMatchJpeg(false)
            .setTitle(title)
            .setSavePath(request.savePath)
            .setDate(0L)
            .setLocation(request.location)
            .setOrientation(request.orientation)
            .setJpeg(jpegData)
            .setWidth(request.width)
            .setHeight(request.height)
            .setAddToMediaStore(false)
            .setPictureSavedCallback(null)
            .setSpecialFileType(request.specialFileType)
            .setJpegLength(request.jpegLength)
            .setExifDescription(request.exifDescription)
            .setCaptureModeType(request.captureModeType)
            .setIsInDocRecog(null);
    }

    /**
     * Request for writing a fresh image when the original row has vanished: a new timestamp title
     * and date, with isAddToMediaStore true.
     */
    private static SaveRequest.ImageSaveRequest getTempImageSaveRequest(ContentResolver cr,
        SaveRequest.ImageSaveRequest request, byte[] jpegData) {
        long currentTimeMills = System.currentTimeMillis();
        return new SaveRequest.ImageSaveRequest(-1).setCr(cr)
            .setThumbnailMatchJpeg(false)
            .setTitle(StorageUtil.getPhotoTitle(currentTimeMills))
            .setSavePath(request.savePath)
            .setDate(currentTimeMills)
            .setLocation(request.location)
            .setOrientation(request.orientation)
            .setJpeg(jpegData)
            .setImageId(request.getImageId())
            .setStageCapture(request.isStageCapture())
            .setCloudPhotoAlgoParam(request.getCloudPhotoAlgoParam())
            .setWidth(request.width)
            .setHeight(request.height)
            .setAddToMediaStore(true)
            .setPictureSavedCallback(null)
            .setSpecialFileType(request.specialFileType)
            .setJpegLength(request.jpegLength)
            .setExifDescription(request.exifDescription)
            .setCaptureModeType(request.captureModeType)
            .setIsInDocRecog(null);
    }

    /**
     * Removes the row of a failed save, then reports the message.
     */
    private static void handImageSaveFailed(Uri uri, ContentResolver cr, String msg) {
        DataBaseUtil.delete(cr, uri);
        CameraBusinessRadar.saveRadarWithLog(
            "100",
            "1101",
            65,
            msg);
    }

    /**
     * Judge the photo is the last burst photo taken.
     *
     * @param photoUri the uri of the picture waiting for judgment
     * @param title the title of the picture waiting for judgment
     * @return true if the photo is the last burst photo
     */
    public static boolean isLastBurstPhotoUri(Uri photoUri, String title) {
        // title must be the burst prefix used as the map key. The stored ids are split on "-" and
        // the last one is compared with the uri's last path segment: with "41-42-43" stored, a uri
        // ending in 43 gives true and one ending in 42 gives false.
        if (getBurstList().size() > 0 && null != photoUri) {
            String uriSetString = getBurstList().get(title);
            if (StringUtil.isEmptyString(title) || StringUtil.isEmptyString(uriSetString)) {
                return false;
            }
            try {
                List<String> uriSet = Arrays.asList(uriSetString.split(CONNECT_FORMAT));
                return uriSet.size() > 0 && photoUri.getLastPathSegment().equals(uriSet.get(uriSet.size() - 1));
            } catch (PatternSyntaxException e) {
                Log.error(TAG, "isLastBurstPhoto,PatternSyntaxException");
            } catch (IndexOutOfBoundsException e) {
                Log.error(TAG, "isLastBurstPhoto,IndexOutOfBoundsException");
            }
        }
        return false;
    }

    /**
     * True when the path is on external storage and internal storage has room, which is the
     * condition for resaving there.
     */
    private static boolean isValidPathAndSpace(String path) {
        return StorageUtil.isExternalStoragePath(path) && StorageUtil.isInternalStorageHasEnoughStorageSpace();
    }

    @SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    public static Uri newImage(ContentResolver cr, PendingProcessThumbnail thumbnail) {
        if (thumbnail == null) {
            return null;
        }
        String title = thumbnail.getTitle();
        String path = thumbnail.getSavePath();
        long dateTaken = thumbnail.getDataTaken();
        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();
        Location location = thumbnail.getLocation();
        Log.debug(TAG, "newImage, title: " + title + " savePath: " + path + " width: " + width + " height: " + height
            + " date: " + dateTaken + " location = null: " + (location == null));
        if (!FileUtil.makeAndCheckDirectory(path)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", path));
            return null;
        }
        // Reserves a row from the thumbnail's metadata alone, before any JPEG bytes exist. On R
        // and later, unless Util.isAlgoArch1() holds, the row is pending under DCIM/Camera;
        // otherwise it points at the full file path through DATA.
        ContentValues values = new ContentValues(14);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        // DATE_MODIFIED is in seconds, so a date taken of 12345678 ms stores 12345.
        values.put(Images.Media.DATE_MODIFIED, dateTaken / 1000L);
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
        // From here path is the full file name; it is used for DATA and for the burst record.
        path = generateFilepath(title, path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Util.isAlgoArch1()) {
            values.put(Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            values.put(Images.Media.IS_PENDING, IS_PENDING_ONE);
            // Burst frames get the description "burst" only on this pending path.
            if (title.contains(BURST)) {
                values.put(Images.Media.DESCRIPTION, "burst");
            }
        } else {
            values.put(Images.ImageColumns.DATA, path);
        }
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        setImageSize(values, width, height);
        // Non-burst titles pass true to DataBaseUtil.insert and bursts pass false, as in
        // addImageToMediaStore.
        Uri result = DataBaseUtil.insert(cr, path, values, !title.contains(BURST));
        // Burst frames have their id appended to BURSTLIST_MAP; recordBurstUri returns at once for
        // other titles or for a null result.
        recordBurstUri(title, result, path, values);
        return result;
    }

    /**
     * Insert video info to MediaColumn database.
     *
     * @param cr The ContentResolver.
     * @param title The video title.
     * @param path The video save path.
     * @return The video uri.
     */
    public static Uri newVideo(ContentResolver cr, String title, String path) {
        // Inserts a pending MP4 row under DCIM/Camera whatever the platform level. DATE_ADDED and
        // DATE_MODIFIED are in seconds and DATE_TAKEN is in milliseconds; path goes only to
        // DataBaseUtil.insert, not into the values.
        ContentValues values = new ContentValues();
        values.put(Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
        values.put(Video.Media.DISPLAY_NAME, title);
        values.put(Video.Media.IS_PENDING, IS_PENDING_ONE);
        long timeStamp = System.currentTimeMillis();
        values.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Video.Media.DATE_ADDED, timeStamp / 1000L);
        values.put(Video.Media.DATE_MODIFIED, timeStamp / 1000L);
        values.put(Video.Media.MIME_TYPE, "video/mp4");
        values.put(Video.Media.DATE_EXPIRES, 1000L * 60 * 60 * 24);
        Uri uri = DataBaseUtil.insert(cr, path, values, false);
        Log.info(TAG, "videoUri " + uri);
        return uri;
    }

    @NonNull
    private static ContentValues prepareContentValues(SaveRequest.ImageSaveRequest request, int rectifyOffset,
        boolean isFromRapid, boolean isPendingStatusOnInsert) {
        // Starts from the request's mediaStoreValues. Any key also set below is overwritten by the
        // request's own field, and keys set only by mediaStoreValues pass through unchanged.
        ContentValues v = new ContentValues(IMG_CONTENT_VALUES_SIZE);
        if (request.mediaStoreValues != null) {
            v.putAll(request.mediaStoreValues);
        }
        v.put(Images.Media.TITLE, request.title);
        v.put(Images.Media.DISPLAY_NAME, request.title + ".jpg");
        v.put(Images.Media.DATE_TAKEN, request.date);
        // keep consistent with sync provider.
        v.put(Images.Media.DATE_MODIFIED, request.date / 1000L);
        putContentValues(v, request, isPendingStatusOnInsert);
        v.put(Images.Media.ORIENTATION, request.orientation);
        // is_from_rapid, special_file_type, photo_id and photo_quality are written by column name.
        v.put("is_from_rapid", isFromRapid);
        Log.info(TAG, "Storage addImageToMediaStore orientation = " + request.orientation);
        // SIZE is taken from jpegLength, not measured from the file.
        v.put(MediaColumns.SIZE, request.jpegLength);
        if (request.specialFileType != 0) {
            v.put("special_file_type", request.specialFileType);
        }
        setImageInfo(v, request.captureModeType);
        setImageSize(v, request.width, request.height);
        // A rectify offset is written only when it is positive.
        if (rectifyOffset > 0) {
            setImageRectify(v, rectifyOffset);
        }
        if (request.location != null) {
            v.put(Images.Media.LATITUDE, request.location.getLatitude());
            v.put(Images.Media.LONGITUDE, request.location.getLongitude());
        }
        Log.info(TAG, "stagedCapture imageid," + request.imageId);
        Log.info(TAG, "stagedCapture  quality, " + request.imageQuality);
        // Staged captures also carry their image id and quality, which updateUri later updates in
        // place.
        if (request.isStageCapture()) {
            v.put("photo_id", request.imageId);
            v.put("photo_quality", request.imageQuality);
        }
        return v;
    }

    /**
     * Returns two strings in GMT: the time as HH:mm:ss at index 0 and the date as yyyy-MM-dd at
     * index 1. The formatter uses the default zone, so subtracting that zone's offset plus any
     * daylight offset makes it print GMT. In a zone eight hours ahead with no daylight saving, a
     * local 10:30:00 becomes 02:30:00, and a local 03:00:00 becomes 19:00:00 on the previous date.
     */
    private static List<String> prepareGpsInfo(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        // transform the time from the format of default time zone to GMT based format
        long millisZone = calendar.get(Calendar.ZONE_OFFSET);
        long millisSummerTime = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.MILLISECOND, -((int) (millisZone + millisSummerTime)));
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("HH:mm:ss");
        List<String> list = new ArrayList<>();
        list.add(dateFormat.format(calendar.getTime()));
        dateFormat.applyPattern("yyyy-MM-dd");
        list.add(dateFormat.format(calendar.getTime()));
        return list;
    }

    /**
     * The MIME type is always JPEG. On R and later, unless Util.isAlgoArch1() holds, the row is
     * placed by RELATIVE_PATH and DATA is not set; otherwise DATA carries the full path.
     * IS_PENDING is set only when asked, and only to one.
     */
    private static void putContentValues(ContentValues values, SaveRequest.ImageSaveRequest request,
        boolean isPendingStatusOnInsert) {
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Util.isAlgoArch1()) {
            values.put(Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        } else {
            values.put(Images.ImageColumns.DATA, request.savePath);
        }
        if (isPendingStatusOnInsert) {
            values.put(Images.Media.IS_PENDING, IS_PENDING_ONE);
        }
    }

    private static void recordBurstUri(String title, Uri photoUri, String path, ContentValues v) {
        if (StringUtil.isEmptyString(path) || StringUtil.isEmptyString(title) || photoUri == null) {
            Log.error(TAG, "recordBurstUri,some data is error.");
            return;
        }
        if (!title.contains(BURST)) {
            return;
        }
        // The base uri for this path is used to strip the collection prefix from the inserted uri.
        Uri baseUri = DataBaseUtil.getUrlFromPath(path, v);
        if (baseUri == null) {
            Log.error(TAG, "recordBurstUri,urlFromPath is null.");
            return;
        }
        try {
            String pictureId = photoUri.toString().substring(baseUri.toString().length() + 1);
            if (StringUtil.isEmptyString(pictureId)) {
                Log.error(TAG, "recordBurstUri,pictureId is empty.");
                return;
            }
            synchronized (SYNC_OBJECT) {
                // uriList[0] is the title part before the first _BURST. A cover title starts a new
                // list and replaces any earlier one for that prefix; other frames append "-" and
                // their id. A cover with id 41 followed by frames 42 and 43 leaves "41-42-43".
                String[] uriList = title.split(BURST);
                if (title.contains(COVER)) {
                    BURSTLIST_MAP.put(uriList[0], pictureId);
                } else {
                    BURSTLIST_MAP.put(uriList[0], BURSTLIST_MAP.get(uriList[0]) + CONNECT_FORMAT + pictureId);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "recordBurstUri,IndexOutOfBoundsException.");
        } catch (PatternSyntaxException e) {
            Log.error(TAG, "recordBurstUri,PatternSyntaxException.");
        }
    }

    /**
     * Remove burst photo record from list.
     *
     * @param burstPhotoName if this name is burstPhoto, it will be removed from list.
     */
    public static void removeBurstRecord(String burstPhotoName) {
        if (StringUtil.isEmptyString(burstPhotoName)) {
            return;
        }
        String uriSetString;
        synchronized (SYNC_OBJECT) {
            // Removes the whole id list for the prefix; the removed value is only logged.
            uriSetString = BURSTLIST_MAP.remove(burstPhotoName);
        }
        Log.debug(TAG, "removeBurstRecord burstPhotoName = " + burstPhotoName + "; result = " + uriSetString);
    }

    /**
     * Reports only successful single-row traces with a non-empty path, and passes on only the file
     * name.
     */
    private static void reportUpdateLocation(String path, int updateResult) {
        if (StringUtil.isEmptyString(path) || updateResult != TRACE_SUCCESS) {
            Log.warn(TAG, "reportUpdateLocation path is null or updateResult is not TRACE_SUCCESS");
            return;
        }
        String fileName = FileUtil.getFileName(path);
        ReporterWrap.reportUpdateLocationInfo(fileName);
    }

    private static void rescanRecentSavedFiles(StorageUri uri) {
        // scan files in the same series recently generated to ensure the index created for burst photo is correct
        String uriFileName = uri.getFileName();
        // The last three characters of the file name are the frame index: a name ending in 008
        // gives 8.
        int burstCount = SecurityUtil.parseInt(uriFileName.substring(uriFileName.length() - BURST_INDEX_COUNT));
        if (burstCount > 1) {
            List<String> scannedPaths = new ArrayList<>();
            // The loop runs only while index stays between zero and burstCount, so it starts only
            // when burstCount minus 5 is positive. For 8, index runs from 3 to 7 and baseIndex
            // from 2 to 6, giving five earlier titles; for 5 or less the first check fails and an
            // empty array is scanned.
            for (int index = burstCount - RESCAN_RECENT_FILE_DEPTH; index < burstCount && index > 0; ++index) {
                int baseIndex = index - 1;
                // Each title is rebuilt from the prefix before the last _BURST and the zero-based
                // baseIndex through StorageUtil.getBurstPhotoTitle, in the directory of the
                // StorageUri.
                String title = StorageUtil.getBurstPhotoTitle(
                    uriFileName.substring(0, uriFileName.lastIndexOf(BURST)), baseIndex);
                scannedPaths.add(generateFilepath(title, uri.getSavePath()));
            }
            String[] scannedPaths2 = new String[scannedPaths.size()];
            scannedPaths.toArray(scannedPaths2);
            Log.debug(TAG, "rescanRecentSavedFiles " + Arrays.toString(scannedPaths2));
            // The scan is asynchronous; the lambda only logs each finished path and uri.
            MediaScannerConnection.scanFile(
                AppUtil.getApplicationContext(), scannedPaths2, null, (path, scannedUri) ->
                    Log.info(TAG, "rescanRecentSavedFiles completed uri=" + scannedUri + ", path=" + path));
        }
    }

    /**
     * Logs a finished media scan of a rescanned file; the uri is null when the scan failed.
     *
     * @param uri the uri the scanner gave the file
     * @param path the scanned path
     */
    static void logScanCompleted(Uri uri, String path) {
        Log.info(TAG, "rescanRecentSavedFiles completed uri=" + uri + ", path=" + path);
    }

    private static Uri saveBurstWhenUriDeleted(SaveRequest.ImageSaveRequest request, StorageUri uri) {
        // Only burst frames are resaved here; for any other frame null is returned.
        if (!uri.isBurstPhoto()) {
            return null;
        }

        // Only the first such resave in the process waits 3000 ms for the media scanner and
        // rescans earlier frames. The flag is set before the wait, and the calling thread is
        // blocked while it sleeps.
        if (!sEncounterBurstUriDeleted) {
            sEncounterBurstUriDeleted = true;
            // wait media scanner clean complete when uri deleted
            Log loge = Log.begin(TAG, "wait mediaScanner clean finish");
            try {
                Thread.sleep(WAIT_MEDIA_SCANNER_CLEAN_MS);
            } catch (InterruptedException e) {
                Log.warn(TAG, "wait mediaScanner clean finish interrupted.");
            }
            loge.end();
            rescanRecentSavedFiles(uri);
        }
        // The frame keeps its original title, directory and date from the StorageUri, so
        // addAndWriteImage writes it again under the same name.
        long dataTaken = uri.getDateTaken();
        String title = uri.getFileName();
        String savePath = uri.getSavePath();
        Log.info(TAG, "saveUriBurst, title=" + title);
        return addAndWriteImage(
            new SaveRequest.ImageSaveRequest(-1).setCr(request.cr)
                .setThumbnailMatchJpeg(false)
                .setTitle(title)
                .setSavePath(savePath)
                .setDate(dataTaken)
                .setLocation(request.location)
                .setOrientation(request.orientation)
                .setJpeg(request.jpeg)
                .setWidth(request.width)
                .setHeight(request.height)
                .setAddToMediaStore(true)
                .setPictureSavedCallback(null)
                .setSpecialFileType(request.specialFileType)
                .setJpegLength(request.jpegLength)
                .setExifDescription(request.exifDescription)
                .setCaptureModeType(request.captureModeType)
                .setIsInDocRecog(null),
            false);
    }

    private static void saveImageInfoInContentValue(ContentValues values, SaveRequest.ImageSaveRequest request) {
        if (values == null || request == null) {
            return;
        }
        // Document-recognition images get a rectify offset of jpegLength minus 20, so a
        // 300000-byte JPEG gives 299980. Only the exact string "true" counts.
        if ("true".equals(request.isInDocRecog)) {
            Log.debug(TAG, "updateUri: isInDocRecog!");
            // need substract the length of the rectify tag in jpeg
            setImageRectify(values, request.jpegLength - RECTIFY_TAG_LENGTH);
        }
        // DATE_MODIFIED is the time of this update in seconds, not the capture date.
        values.put(Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
        // Staged captures keep the MIME type already stored in their row.
        if (!request.isStageCapture()) {
            values.put(Images.Media.MIME_TYPE, "image/jpeg");
        }
        values.put(Images.ImageColumns.ORIENTATION, request.orientation);
        values.put(MediaColumns.SIZE, request.jpegLength);
        // On R and later the update also clears IS_PENDING, publishing a row written with the
        // pending flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put(Images.Media.IS_PENDING, IS_PENDING_ZERO);
        }
        // A missing fix, or one with latitude or longitude exactly 0.0, leaves the stored
        // coordinates untouched.
        if (request.location == null
            || request.location.getLatitude() == 0.0d || request.location.getLongitude() == 0.0d) {
            /* do nothing here now */
        } else {
            values.put(Images.Media.LATITUDE, request.location.getLatitude());
            values.put(Images.Media.LONGITUDE, request.location.getLongitude());
        }
        if (request.specialFileType != 0) {
            values.put("special_file_type", request.specialFileType);
        }
        setImageSize(values, request.width, request.height);
        setImageInfo(values, request.captureModeType);
    }

    /**
     * Extended aperture gives 4 and its WestAlgo form gives 8; any other mode goes on to the HDR
     * check.
     */
    private static void setExtendedOrExtendedWestAlgoAperture(ContentValues values, CaptureModeType captureModeType) {
        if (captureModeType == CaptureModeType.TYPE_EXTENED_APERTURE
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "set extended aperture mode");
            values.put("hw_image_refocus", 4);
        } else if (captureModeType == CaptureModeType.TYPE_EXTENED_WESTALGO_APERTURE
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "set extended WestAlgo_aperture mode");
            values.put("hw_image_refocus", 8);
        } else {
            setNormalHdrOrJpegHdr(values, captureModeType);
        }
    }

    /**
     * Fair light gives 6 and video bokeh spot shape gives 7; any other mode goes on to the last
     * check.
     */
    private static void setFairLightOrVideoBokehSpotShape(ContentValues values, CaptureModeType captureModeType) {
        if (captureModeType == CaptureModeType.TYPE_FAIR_LIGHT
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "CaptureModeType is TYPE_FAIR_LIGHT ");
            values.put("hw_image_refocus", 6);
        } else if (captureModeType == CaptureModeType.TYPE_VIDEO_BOKEH_SPOT_SHAPE
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "CaptureModeType is TYPE_VIDEO_BOKEH_SPOT_SHAPE ");
            values.put("hw_image_refocus", 7);
        } else {
            setFairLightV2OrFoto(values, captureModeType);
        }
    }

    /**
     * End of the chain: only fair light v2 or foto writes a value, 12. Every other mode is only
     * logged, including a listed mode whose column flag was off.
     */
    private static void setFairLightV2OrFoto(ContentValues values, CaptureModeType captureModeType) {
        if (captureModeType == CaptureModeType.TYPE_FAIR_V2_OR_FOTO_LIGHT
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "CaptureModeType is TYPE_FAIR_V2_OR_FOTO_LIGHT ");
            values.put("hw_image_refocus", 12);
        } else {
            Log.debug(TAG, "invalid capture mode type is " + captureModeType);
        }
    }

    /**
     * The field is static, so the last callback set serves every later save.
     */
    public static void setFileWriteCallback(StorageWriteFileCallback callback) {
        fileWriteCb = callback;
    }

    /**
     * Writes at most one mode marker by walking a chain of helpers, each testing its own modes and
     * passing the rest on. Beauty fair light gives 9, refocus 1, aperture 2, extended aperture 4,
     * its WestAlgo form 8, then IS_HDR 1 or 2 for normal or JPEG HDR, fair light 6, video bokeh
     * spot shape 7, and fair light v2 or foto 12. Each hw_image_refocus value needs
     * ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS and each HDR value needs
     * ReflectClass.hasHdrColumns().
     */
    private static void setImageInfo(ContentValues values, CaptureModeType captureModeType) {
        Log.debug(TAG, "setImageInfo get captureModeType : " + captureModeType);
        if (captureModeType == CaptureModeType.TYPE_BEAUTY_FAIR_LIGHT
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            values.put("hw_image_refocus", 9);
        } else {
            setPrimaryRefocusOrAperture(values, captureModeType);
        }
    }

    /**
     * Writes hw_rectify_offset only when ReflectClass.IS_MEDIA_COLUMNS_HW_RECTIFY_OFFSET holds and
     * the values are not null.
     */
    private static void setImageRectify(ContentValues v, int rectifyOffset) {
        if (ReflectClass.IS_MEDIA_COLUMNS_HW_RECTIFY_OFFSET) {
            Log.debug(TAG, "setImageRectify " + rectifyOffset);
            if (v != null) {
                v.put("hw_rectify_offset", rectifyOffset);
            }
        }
    }

    /**
     * Null values are ignored; width and height are stored as given.
     */
    private static void setImageSize(ContentValues v, int width, int height) {
        if (v != null) {
            v.put(MediaColumns.WIDTH, width);
            v.put(MediaColumns.HEIGHT, height);
        }
    }

    public static void setNeedTraceTag(Location location, Uri uri, long dataTaken, boolean isStageCapture) {
        Context context = AppUtil.getApplicationContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // The gps_switch secure setting is copied into the location_extension preference whenever
        // the setting is non-null and differs, so the preference follows the setting.
        String onOff = Settings.Secure.getString(resolver, "gps_switch");
        String spValue = PreferencesUtil.readString("persist_forever", "location_extension", "off");
        ValueUtil.debugLog("settings gps_switch: ", onOff, TAG);
        if (onOff != null && !onOff.equals(spValue)) { // after Settings transmitted GPS: ON to SP file
            PreferencesUtil.writeString("persist_forever", "location_extension", onOff);
            Log.debug(TAG, "gps_switch synchronization");
        }
        // this variable can only be triggered by Settings;
        boolean isManualSwitchGPSOn = "on".equals(onOff);
        Log.info(TAG, "take picture timestamp is : " + dataTaken);
        // An image is queued only if the switch reads "on" and system location is enabled. In
        // addition, either its location must be invalid or its capture time must be positive and
        // no later than the CaptureTimingTracker base time; a dataTaken of zero never passes the
        // time test.
        if ((AppUtil.isLocationInvalid(location) || (dataTaken > 0 && dataTaken <= CaptureTimingTracker.getInstance()
            .getCaptureBaseTime())) && isManualSwitchGPSOn && AppUtil.isSysLocationEnable()) {
            // The global need-trace flag is raised once and is not cleared here.
            if (!AppUtil.isNeedTrace()) {
                AppUtil.setIsNeedTrace(true);
            }
            // Staged captures are queued by numeric row id with StagedCaptureImpl. All others go
            // to AppUtil's list as the uri itself, and so does a staged capture whose uri is null.
            if (isStageCapture && uri != null) {
                StagedCaptureImpl.getInstance().addNeedTraceList(ContentUris.parseId(uri));
            } else {
                AppUtil.addNeedTraceList(uri);
            }
        }
    }

    private static void setNormalHdrOrJpegHdr(ContentValues values, CaptureModeType captureModeType) {
        if (captureModeType == CaptureModeType.TYPE_NORMAL_HDR
            && ReflectClass.hasHdrColumns()) {
            values.put("IS_HDR", 1);
        } else if (captureModeType == CaptureModeType.TYPE_JPEG_HDR
            && ReflectClass.hasHdrColumns()) {
            values.put("IS_HDR", 2);
        } else {
            setFairLightOrVideoBokehSpotShape(values, captureModeType);
        }
    }

    private static void setPrimaryRefocusOrAperture(ContentValues values, CaptureModeType captureModeType) {
        if (captureModeType == CaptureModeType.TYPE_REFOCUS && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "set refocus mode");
            values.put("hw_image_refocus", 1);
        } else if (captureModeType == CaptureModeType.TYPE_APERTURE
            && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "set aperture mode");
            values.put("hw_image_refocus", 2);
        } else {
            setExtendedOrExtendedWestAlgoAperture(values, captureModeType);
        }
    }

    /**
     * Trace location.
     *
     * @param cr content resolver.
     * @param uri ids of the media to trace.
     * @param loc location.
     * @param curRetryCount trace retry current times.
     */
    public static void traceLocation(@NonNull ContentResolver cr, @NonNull List<Long> uri, @NonNull Location loc,
        int curRetryCount) {
        Log.info(TAG, "traceLocation: retryTimes=" + curRetryCount);

        // Rows are looked up in the external Files collection, so one id serves both images and
        // videos. The column list includes special_file_type and hw_rectify_offset for
        // updateLocationInfo.
        Uri baseUri = MediaStore.Files.getContentUri("external");
        String[] queryColumn =
            { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, Images.Media.DATE_TAKEN,
                MediaStore.Files.FileColumns.MIME_TYPE, "special_file_type",
                "hw_rectify_offset", };
        int traceCount = 0;
        try {
            List<Long> retryTraceUriList = new ArrayList<>(10);
            // Ids are processed from last to first. An id whose update touched no row is collected
            // for another pass; ids that failed for good are dropped.
            for (int i = uri.size() - 1; i >= 0; i--) {
                int result = updateLocationInfo(cr, uri.get(i), loc, baseUri, queryColumn);
                if (result == TRACE_SUCCESS) {
                    traceCount++;
                }
                if (result == NEED_TRACE_AGAIN) {
                    retryTraceUriList.add(uri.get(i));
                }
            }

            // Retries recurse on the caller's thread after a 300 ms sleep, with only the pending
            // ids. Once curRetryCount reaches 5 the remaining ids are dropped and the success log
            // below is skipped.
            if (!retryTraceUriList.isEmpty()) {
                if (curRetryCount >= MAX_RETRY_TIMES) {
                    return;
                }
                Thread.sleep(RETRY_INTERVAL);
                traceLocation(cr, retryTraceUriList, loc, curRetryCount + 1);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException : " + CameraUtil.getExceptionMessage(e));
            return;
        } catch (InterruptedException e) {
            Log.error(TAG, "InterruptedException : " + CameraUtil.getExceptionMessage(e));
            return;
        } catch (Exception e) {
            Log.error(TAG, "trace location got exception : " + CameraUtil.getExceptionMessage(e));
            return;
        } finally {
            // traceCount covers only this pass, not the recursive retries.
            Log.debug(TAG, "totalCount = " + uri.size() + " traceCount = " + traceCount);
            FileUtil.closeSilently(null);
        }
        Log.info(TAG, "traceLocation success");
    }

    /**
     * Mirrors the coordinates into the gallery extension data, keyed by the id as a string;
     * updateLocationInfo ignores the result.
     */
    private static int updateGalleryExtendTable(ContentResolver cr, long id, Location loc) {
        GalleryExtendData data = new GalleryExtendData(String.valueOf(id), null, loc.getLatitude(), loc.getLongitude());
        return GalleryExtendData.updateGalleryExtendTable(cr, data);
    }

    /**
     * Copies DATE_TAKEN into the request only when the values hold it as a Long; otherwise the
     * request date stays as it was.
     */
    private static void updateImageRequest(ContentValues values, SaveRequest.ImageSaveRequest request) {
        Object dateTakenValue = values.get(Images.Media.DATE_TAKEN);
        if (dateTakenValue instanceof Long) {
            long dateTaken = (Long) dateTakenValue;
            request.setDate(dateTaken);
        }
    }

    /**
     * Wraps updateUri with timing. curTime is the start time taken in writeAndUpdateImage, so the
     * logged cost includes the file write.
     */
    private static boolean updateImageUri(SaveRequest.ImageSaveRequest request, Uri uri, long curTime) {
        Log begin = Log.begin(TAG, "updateImage, update to MediaStore");
        if (request == null) {
            return false;
        }
        if (!updateUri(request, uri)) {
            return false;
        }
        long endTime = System.currentTimeMillis();
        Log.info(TAG, Log.Domain.WKF,
            "updateImage cost=" + (endTime - curTime) + "ms, orientation=" + request.orientation);
        begin.end();
        return true;
    }

    /**
     * Update location.
     *
     * @param cr The current ContentResolver.
     * @param baseId The query uri id.
     * @param needUpdateLoc The location.
     * @param baseUri The query uri.
     * @param columns The columns.
     * @return The trace result.
     */
    private static int updateLocationInfo(ContentResolver cr, long baseId, Location needUpdateLoc, Uri baseUri,
        String[] columns) {
        long curTime = System.currentTimeMillis();
        int result = NO_NEED_TRACE_AGAIN;
        // The id is appended to the Files collection uri. A query that throws is only logged and
        // then handled like a deleted row.
        Uri uri = ContentUris.withAppendedId(baseUri, baseId);
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, null, null, null);
        } catch (Exception e) {
            Log.error(TAG, "query error");
        }
        if (cursor == null) {
            Log.error(TAG, "The image is delete , no need trace again");
            return result;
        }
        // An empty result means the row is gone, so it is not traced again.
        if (!cursor.moveToFirst()) {
            FileUtil.closeSilently(cursor);
            return result;
        }
        long dateMilliSeconds = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
        // Images whose DATE_TAKEN lies two minutes or more before now are no longer traced: with
        // now at 500000 ms, DATE_TAKEN 380000 is skipped and 380001 is traced.
        if (dateMilliSeconds <= (curTime - 120000L)) {
            FileUtil.closeSilently(cursor);
            Log.error(TAG, "The time is more than 120000ms , no need to trace again");
            return result;
        }
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        // Coordinates go to the gallery provider's update_gps_info endpoint, matched by file path,
        // and its update count becomes the result.
        Uri contentUri = Uri.parse("content://com.huawei.gallery.provider/open_api/camera/update_gps_info");
        if ("image/jpeg".equals(mimeType)) {
            // The file size is read before and after the EXIF rewrite because adding GPS tags can
            // change the JPEG length, and that change shifts a stored rectify offset.
            long oldFileSize = FileUtil.getFileSize(filePath);
            boolean writeExifResult = writeExifInfo(cr, uri, cursor, needUpdateLoc);
            if (!writeExifResult) {
                FileUtil.closeSilently(cursor);
                Log.error(TAG, "The image is delete,no need to trace again");
                return NO_NEED_TRACE_AGAIN;
            }
            long newFileSize = FileUtil.getFileSize(filePath);
            result = updateLocationContentValues(cr, contentUri, needUpdateLoc, filePath);
            updateGalleryExtendTable(cr, baseId, needUpdateLoc);
            long rectifyOffSet = 0;
            if (ReflectClass.IS_MEDIA_COLUMNS_HW_RECTIFY_OFFSET) {
                rectifyOffSet = cursor.getLong(cursor.getColumnIndex("hw_rectify_offset"));
            }
            // Example: an offset of 5000 and a file grown from 2000000 to 2000064 bytes store
            // 5064. An offset of zero is left alone.
            updateRectOffSet(cr, uri, rectifyOffSet, newFileSize - oldFileSize);
        } else if ("video/mp4".equals(mimeType)) {
            result = updateLocationContentValues(cr, contentUri, needUpdateLoc, filePath);
        } else {
            Log.debug(TAG, "invalid mime type");
        }
        FileUtil.closeSilently(cursor);
        Log.debug(TAG, "updateLocationInfo: result = " + result);

        reportUpdateLocation(filePath, result);
        return result;
    }

    private static boolean updatePendingStatus(Uri uri, ContentResolver cr) {
        if (uri == null || cr == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(Images.Media.IS_PENDING, IS_PENDING_ZERO);
            int count = DataBaseUtil.update(cr, uri, values, null, null);
            Log.debug(TAG, "update pending" + count);
            // Anything but exactly one updated row removes the row and returns false; a thrown
            // exception returns false without deleting.
            if (count != 1) {
                DataBaseUtil.delete(cr, uri, null, null);
                return false;
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, "updatePendingStatus IllegalStateException," + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.error(TAG, "updatePendingStatus failed," + e.getMessage());
            return false;
        }
        return true;
    }

    private static int updateLocationContentValues(ContentResolver cr, Uri uri, Location needUpdateLoc,
        String filePath) {
        Log begine = Log.begin(TAG, "updateLocationContentValues");
        // The provider's update count is returned, or 0 when the location is null or invalid.
        // traceLocation reads 1 as success and 0 as a retry, so an invalid location is retried
        // until the retry limit.
        int updateResult = 0;
        // location save to the content provider of Gallery.
        if (needUpdateLoc != null && !AppUtil.isLocationInvalid(needUpdateLoc)) {
            ContentValues values = new ContentValues(2);
            values.put(Images.Media.LATITUDE, needUpdateLoc.getLatitude());
            values.put(Images.Media.LONGITUDE, needUpdateLoc.getLongitude());
            updateResult = DataBaseUtil.update(cr, uri, values, "_data= ?", new String[] { filePath });
        }
        begine.end();
        return updateResult;
    }

    private static void updateRectOffSet(ContentResolver cr, Uri uri, long rectifyOffset, long deviation) {
        if (rectifyOffset != 0) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("hw_rectify_offset", rectifyOffset + deviation);
            DataBaseUtil.update(cr, uri, contentValues, null, null);
        }
    }

    /**
     * Update the uri which will save image.
     *
     * @param request The information of request which will save image.
     * @param uri The uri which will save image.
     * @return True: update success.
     *         False: update error.
     */
    public static boolean updateUri(SaveRequest.ImageSaveRequest request, Uri uri) {
        if (request == null) {
            return false;
        }
        ContentResolver cr = request.cr;
        String title = request.title;
        String path = request.savePath;
        // The initial capacity is only a size hint for the values map.
        ContentValues values = new ContentValues(14);
        Log.info(TAG, "update photo imageId with uri :" + uri);
        // photo_id is always written, even for requests that are not staged captures;
        // photo_quality is written only when the cloud algorithm parameter is 101.
        values.put("photo_id", request.imageId);
        if (request.cloudPhotoAlgoParam == 101) {
            Log.info(TAG, "update cloud 101-grades photo:" + uri);
            values.put("photo_quality", request.getImageQuality());
        }

        try {
            saveImageInfoInContentValue(values, request);
            updateImageRequest(values, request);
            // For ordinary captures the file's last-modified time is set to the request date in
            // milliseconds; a failure is only logged.
            if (!request.isStageCapture()) { // only set last modified
                Log st = Log.begin(TAG, "storage image update modified time");
                File file = new File(request.getSavePath());
                boolean result = file.setLastModified(request.getDate());
                Log.info(TAG, "non-stagedCapture image last modified "
                    + (result ? "succeed " + request.getDate() : " failed"));
                st.end();
            }
            Log be = Log.begin(TAG, "update by uri");
            // If no row was updated, the record is inserted again from the same request by
            // addImageToMediaStore, and that result is not checked.
            if (DataBaseUtil.update(cr, uri, values, null, null) <= 0) {
                addImageToMediaStore(request, 0, false);
            }
            be.end();
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "failed to update 80grade photo, contentValue:" + values);
            deleteFileInformation(uri, cr, title, path, "IllegalArgumentException : " + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (Exception e) {
            deleteFileInformation(uri, cr, title, path, "update uri got exception : " + CameraUtil.getExceptionMessage(e));
            return false;
        }
        // A quality of 100 drops the title's quick thumbnail from the cache after a successful
        // update.
        if (request.getImageQuality() == 100) {
            StorageQuickThumbnailManager.getInstance().deleteCache(cr, title);
        }
        return true;
    }

    /**
     * Write the jpeg to the uri and update its media store record.
     */
    public static Uri writeAndUpdateImage(SaveRequest.ImageSaveRequest request, StorageUri uri) {
        if (request == null || uri == null) {
            return null;
        }
        ContentResolver cr = request.cr;
        byte[] jpeg = request.jpeg;
        Uri updatePictureUri = uri.getUri();
        long curTimeMillis = System.currentTimeMillis();
        Log.debug(TAG, "updateImage, api2, uri: " + updatePictureUri);

        // The file path is resolved from the existing uri and stored back into the caller's
        // request, which the later steps read.
        String path = MediaStoreUtil.picUri2Path(cr, updatePictureUri);
        request.setSavePath(path);
        String title = request.getTitle();

        // An empty path means the row no longer resolves. Burst frames are resaved under their own
        // name; anything else has its row and cached thumbnail removed and is saved as a new image
        // with a fresh title through getTempImageSaveRequest.
        if (StringUtil.isEmptyString(path)) {
            Uri result = saveBurstWhenUriDeleted(request, uri);
            if (result != null) {
                return result;
            }
            deleteUriAndCache(cr, updatePictureUri, title);
            return addAndWriteImage(getTempImageSaveRequest(cr, request, jpeg), false);
        }
        // Staged captures pass -1 to the write and all others pass IS_PENDING_ONE. On failure the
        // row is deleted and getImgUri may resave to internal storage; it returns null when that
        // fallback does not apply.
        if (!FileUtil.writeByUriWithCheck(
            cr, updatePictureUri, path, jpeg, uri.isStagedCapture() ? -1 : IS_PENDING_ONE)) {
            Log.error(TAG, Log.Domain.WKF, "Image save Failed, path=" + path);
            handImageSaveFailed(updatePictureUri, cr, "save image failed:" + title + " path:" + path);
            return getImgUri(path, getSaveRequestWrap(cr, request, jpeg, title));
        }

        // The bytes are on disk by now, so the update request drops the jpeg and carries the
        // resolved path.
        SaveRequest.ImageSaveRequest saveRequest = getSaveRequest(cr, request, path);
        Log.info(TAG, "stagedCapture imageSaveRequest, " + request.getImageId() + ", " + request.getImageQuality());
        Log.info(TAG, "stagedCapture saveRequest, " + saveRequest.getImageId() + ", " + saveRequest.getImageQuality());
        if (updateImageUri(saveRequest, updatePictureUri, curTimeMillis)) {
            // Tracing is tagged with the StorageUri's final picture uri, not the uri just updated,
            // and the label goes to the written path.
            setNeedTraceTag(saveRequest.location, uri.getFinalPicUri(), saveRequest.date, saveRequest.isStageCapture());
            Log.debug(TAG, "LabelUtil set burstMode");
            LabelUtil.setLabelS3(path);
            return updatePictureUri;
        } else {
            // When the update fails only burst frames get a second chance through a resave; any
            // other frame returns null.
            return saveBurstWhenUriDeleted(request, uri);
        }
    }

    /**
     * Trace location.
     *
     * @param cr The current ContentResolver.
     * @param uri The query uri which need trace.
     * @param cursor The cursor positioned on the image row.
     * @param loc The location.
     * @return True: success.
     * False: failed.
     */
    @SuppressWarnings("squid:S2093")
    public static boolean writeExifInfo(ContentResolver cr, Uri uri, Cursor cursor, Location loc) {
        if (cursor == null || loc == null || cr == null || uri == null) {
            return false;
        }
        // The path and capture time come from the caller's cursor, which must be on the image row
        // and hold DATA and DATE_TAKEN.
        String filePath = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
        long dateMilliSeconds = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
        ValueUtil.debugLog("write gps exif info to ", filePath, TAG);
        // From R on, the tags are rewritten through the uri by the app's own ExifInterface; the
        // stream path below serves older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return writeExifInfoAfterAospR(cr, uri, dateMilliSeconds, loc);
        }
        OutputStream stream = null;
        try {
            stream = MediaStoreUtil.picUri2OutputStream(cr, uri, "rw");
            if (stream == null) {
                Log.error(TAG, "fileDescriptor cannot be null");
                return false;
            }
            // Only a FileOutputStream exposes the descriptor that ExifInterface needs; any other
            // stream skips the write and still returns true.
            if (stream instanceof FileOutputStream) {
                ExifInterface ei = new ExifInterface(((FileOutputStream) stream).getFD());
                String latVal = JpegHandler.locationValueToString(loc.getLatitude());
                String lonVal = JpegHandler.locationValueToString(loc.getLongitude());
                // The references follow the sign, and zero counts as S or W: latitude -33.9 gives
                // S and 48.8 gives N.
                String latRef = loc.getLatitude() > 0 ? "N" : "S";
                String lonRef = loc.getLongitude() > 0 ? "E" : "W";
                ei.setAttribute("GPSLatitude", latVal);
                ei.setAttribute("GPSLatitudeRef", latRef);
                ei.setAttribute("GPSLongitude", lonVal);
                ei.setAttribute("GPSLongitudeRef", lonRef);
                // GPS time and date are written in GMT as prepareGpsInfo returns them, time at
                // index 0 and date at index 1.
                List<String> gpsInfo = prepareGpsInfo(dateMilliSeconds);
                if (gpsInfo.size() > 1) {
                    Log.info(TAG, "writeExifInfo , GPSDateStamp=" + gpsInfo.get(1) + ";GPSTimeStamp=" + gpsInfo.get(0)
                        + ";uri=" + uri.toString());
                    ei.setAttribute("GPSDateStamp", gpsInfo.get(1));
                    ei.setAttribute("GPSTimeStamp", gpsInfo.get(0));
                }
                // saveAttributes rewrites the file in place through the descriptor opened in "rw"
                // mode.
                ei.saveAttributes();
            }
        } catch (IOException e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "trace location got exception : %s",
                CameraUtil.getExceptionMessage(e)));
            return false;
        } catch (Exception e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "trace location got exception : %s",
                CameraUtil.getExceptionMessage(e)));
            return false;
        } finally {
            FileUtil.closeSilently(stream);
        }
        return true;
    }

    /**
     * Reads the existing EXIF through the uri and creates GPS tags from the location when latitude
     * or longitude is absent. It then overwrites values and references the same way as the older
     * path and forces a rewrite. Only IOException is caught here; other exceptions reach the
     * caller.
     */
    private static boolean writeExifInfoAfterAospR(ContentResolver cr, Uri uri, long dateMilliSeconds, Location loc) {
        List<String> gpsInfo = prepareGpsInfo(dateMilliSeconds);
        try {
            com.huawei.camera2.utils.exif.ExifInterface exif = new com.huawei.camera2.utils.exif.ExifInterface();
            exif.readExif(cr, uri);
            if (exif.getTagStringValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LATITUDE) == null || exif.getTagStringValue(
                com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LONGITUDE) == null) {
                Log.error(TAG, "writeExifInfoAfterAospR is null so init");
                exif.addGpsTags(loc.getLatitude(), loc.getLongitude());
            }
            exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LATITUDE,
                JpegHandler.locationValueToString(loc.getLatitude()));
            exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LATITUDE_REF,
                loc.getLatitude() > 0 ? "N" : "S");
            exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LONGITUDE,
                JpegHandler.locationValueToString(loc.getLongitude()));
            exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_LONGITUDE_REF,
                loc.getLongitude() > 0 ? "E" : "W");
            if (gpsInfo.size() > 1) {
                Log.info(TAG, "writeExifInfoAfterAospR , TAG_GPS_DATE_STAMP=" + gpsInfo.get(1)
                    + ";TAG_GPS_TIME_STAMP=" + gpsInfo.get(0) + ";uri=" + uri.toString());
                exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_DATE_STAMP, gpsInfo.get(1));
                exif.setTagValue(com.huawei.camera2.utils.exif.ExifInterface.TAG_GPS_TIME_STAMP, gpsInfo.get(0));
            }
            exif.forceRewriteExif(cr, uri);
        } catch (IOException e) {
            Log.error(TAG, "writeExif got exception :" + e.getMessage());
            return false;
        }
        return true;
    }

    private static boolean writeFileAndSaveRadar(
        ContentResolver cr, Uri uri, String path, byte[] jpegData, String title) {
        // A null jpeg skips writing and counts as success. A failed write through the uri falls
        // back to internal storage only for external paths with internal room; otherwise false is
        // returned.
        if (jpegData != null && !FileUtil.writeByUriWithCheck(cr, uri, path, jpegData, IS_PENDING_ONE)) {
            if (isValidPathAndSpace(path)) {
                if (fileWriteCb != null) {
                    fileWriteCb.onWriteFileToExternalFail();
                }
                // From here path is the internal one, so the label below goes to the file that was
                // actually written.
                path = StorageUtil.generateInternalStoragePath(path);
                if (!FileUtil.writeFileWithCheck(jpegData, path, IS_PENDING_ONE)) {
                    CameraBusinessRadar.saveRadarWithLog(
                        "100",
                        "1101",
                        "SS2012",
                        65,
                        "resave to internal failed, path("
                            + StorageUtil.generateInternalStoragePath(path)
                            + "), title("
                            + title
                            + ")");
                    return false;
                }
                if (fileWriteCb != null) {
                    fileWriteCb.onResaveToInternalSuccess();
                }
            } else {
                return false;
            }
        }
        Log.debug(TAG, "LabelUtil Save Image");

        // file has been written to path successfully
        LabelUtil.setLabelS3(path);
        return true;
    }

}
