/*
 * Builds image save requests from captured JPEG, burst and raw data, and hands them to
 * MediaSaveManager, which stores them asynchronously and whose service binding is started and
 * ended here too. For normal JPEG saves, getSaveImageRequest parses the EXIF once and derives the
 * special file type, HDR type and orientation from it, then copies the caller's request into a new
 * one carrying those values. Storage roots come from reflective calls on StorageManager's volume
 * list: the primary volume is cached in a static field, while removable volumes are looked up on
 * every call. Camera sub-directories from the custom configuration are appended to those roots.
 * Separate helpers append model, build version and debug tag bytes to the end of a saved file.
 */
package com.huawei.camera2.storageservice;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.storageservice.SaveRequest.ImageSaveRequest;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.exif.ExifInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage Utility
 *
 */
public class StorageUtil {
    /**
     * Charset used to turn a single tag string into bytes before it is appended to a file.
     */
    public static final String JPEG_FILE_NAME_ENCODE_CHARSET = "UTF-8";
    /**
     * Used when the configured storage directory is empty; it already has leading and trailing
     * slashes, so a volume root plus this value gives "<root>/DCIM/Camera/".
     */
    static final String DEFAULT_CAMERA_SUB_DIR = "/DCIM/Camera/";

    private static final String TAG = "StorageUtil";

    /**
     * Four-character prefix that getHdrType checks with startsWith; it is longer than the three
     * characters getSpecialFileType compares.
     */
    private static final String IMAGE_TYPE_JPEG_HDR = "jhdr";
    /**
     * This and the next three prefixes are compared with exactly the first EXIF_TAG_LEN characters
     * of the EXIF image description.
     */
    private static final String IMAGE_TYPE_PORTRAIT_FRONT = "fpt";
    private static final String IMAGE_TYPE_PORTRAIT_REAR = "rpt";
    private static final String IMAGE_TYPE_BEAUTY_FRONT = "fbt";
    private static final String IMAGE_TYPE_BEAUTY_REAR = "rbt";
    /**
     * Format suffix for burst titles; the argument is the index plus one, zero-padded to three
     * digits, so index 4 gives "_BURST005".
     */
    private static final String FORMAT = "_BURST%03d";
    /**
     * Appended after the burst suffix only for index 0, marking the first frame of a burst.
     */
    private static final String COVER = "_COVER";
    /**
     * Value compared against the EXIF orientation lookup and treated as no orientation, which maps
     * to rotation 0.
     */
    private static final int TAG_INT_VALUE = -1;
    private static final int EXIF_TAG_LEN = 3;
    /**
     * Special file type codes; the four portrait and beauty values are paired by array position
     * with the prefixes in getSpecialFileType.
     */
    private static final int IMAGE_TYPE_VALUE_BEAUTY_FRONT = 40;
    private static final int IMAGE_TYPE_VALUE_BEAUTY_REAR = 41;
    private static final int IMAGE_TYPE_VALUE_PORTRAIT_FRONT = 30;
    private static final int IMAGE_TYPE_VALUE_PORTRAIT_REAR = 31;
    private static final int IMAGE_TYPE_VALUE_SMART_CAPTURE = 51;
    private static final int IMAGE_TYPE_VALUE_TWO_PICTURES = 53;
    /**
     * Slot of the three-int array filled by ExifUtil.getJpegExifForPost whose bit value 2 marks an
     * HDR master frame.
     */
    private static final int HDR_INDEX = 2;

    /**
     * Lazily filled cache of the primary volume path; a null lookup is not stored, so the lookup
     * runs again on the next call. Access is not synchronized.
     */
    private static String internalStoragePath;

    private StorageUtil() {
    }

    /**
     * <p>Save Burst Image</p>
     *
     * @param context for get context
     * @param dataWrap parameter CaptureDataWrap
     * @param title PhotoTitle
     * @param storagePath save path, internal storage path is used when null
     * @param count burst photo index
     */
    public static void saveBurstImage(Context context, CaptureDataWrap dataWrap, String title, String storagePath, int count) {
        // Width, height and the length field of the wrap are copied into the request as given; the
        // data is the wrap's own copy of the caller's bytes.
        byte[] jpegData = dataWrap.data;
        int width = dataWrap.width;
        int height = dataWrap.height;
        int type = dataWrap.length;
        String cameraDir = storagePath;
        // With no storage path the volume root itself is used, not the camera sub-directory that
        // getSaveImageRequest falls back to.
        if (cameraDir == null) {
            cameraDir = StorageUtil.getInternalStoragePath(context);
            Log.warn(TAG, "save path is null,use default camera storage path : " + cameraDir);
        }
        Log.debug(TAG, "save burst image CAMERA_DIR " + cameraDir);
        Log.debug(TAG, "save burst image start");
        // Burst frames are queued with frame number -1.
        SaveRequest.ImageSaveRequest captureImageSaveRequest = new SaveRequest.ImageSaveRequest(-1);
        // Title comes from the base title and count, so "IMG" with count 0 becomes
        // "IMG_BURST001_COVER" and count 2 becomes "IMG_BURST003". Date, orientation and special
        // file type are zero, location and callback are null, and the mode is TYPE_NORMAL.
        captureImageSaveRequest.setJpeg(jpegData).setThumbnailMatchJpeg(false).setDate(0).
                setTitle(StorageUtil.getBurstPhotoTitle(title, count)).setSavePath(cameraDir).setWidth(width)
                .setHeight(height).setLocation(null).setOrientation(0).setAddToMediaStore(true)
                .setPictureSavedCallback(null).setSpecialFileType(0).setJpegLength(type).setCaptureModeType(CaptureModeType.TYPE_NORMAL);
        // Queues the request and returns at once; the file is written later by the media save
        // service.
        MediaSaveManager.instance().storeImageAync(captureImageSaveRequest);
    }

    /**
     * <p>Get Save Image Request.</p>
     *
     * @param context        for get context
     * @param captureData parameter CaptureData
     * @param captureImageSaveRequest parameter ImageSaveRequest
     * @return ImageSaveRequest
     */
    public static ImageSaveRequest getSaveImageRequest(Context context, ImageSaveRequest captureImageSaveRequest,
                                                       CaptureData captureData) {
        // A null request yields null, which makes saveImage(Context, ImageSaveRequest,
        // CaptureData) return without queuing anything.
        if (captureImageSaveRequest == null) {
            Log.error(TAG, "imageSaveRequest is null");
            return null;
        }
        boolean isThumbnailMatchJpeg = captureImageSaveRequest.isThumbnailMatchJpeg;
        String title = captureImageSaveRequest.title;
        String cameraDir = captureImageSaveRequest.savePath;
        CaptureModeType bufferCaptureMode = captureImageSaveRequest.getCaptureModeType();
        boolean isBufferSnapshot = bufferCaptureMode == CaptureModeType.TYPE_VIDEO_BUFFER_SNAPSHOT;
        Log.debug(TAG, "saveImage start");
        // A missing save path falls back to the primary volume plus the configured camera
        // directory.
        cameraDir = cameraDir == null ? StorageUtil.getCameraInternalStoragePath(context) : cameraDir;
        // The caller's title is kept only when the thumbnail matches the JPEG or the capture is a
        // video buffer snapshot. Otherwise a new name is built from the current time.
        title = (isThumbnailMatchJpeg || isBufferSnapshot) ? title : StorageUtil.getPhotoTitle();
        // The chosen title is pushed into captureData only when it has no file name yet, so an
        // existing name is never overwritten.
        if (captureData != null && StringUtil.isEmptyString(captureData.getJpegFileName())) {
            captureData.setJpegFileName(title);
        }
        Log.debug(TAG, "saveImage, name is " + title + " path is " + cameraDir);
        byte[] jpegData = captureImageSaveRequest.jpeg;
        // EXIF is parsed once here and reused for the description, which feeds the special file
        // type and HDR type, and for the orientation.
        ExifInterface exifInterface = StorageUtil.getExifInterface(jpegData);
        String exifDescription = StorageUtil.getExifDescription(exifInterface);
        int specialFileType = StorageUtil.getSpecialFileType(exifDescription);
        int hdrType = StorageUtil.getHdrType(jpegData, exifDescription);
        // Any positive HDR type, either 1 from the EXIF bit or 2 from the "jhdr" description
        // prefix, selects HDR_MODE.
        CaptureResultMode captureResultMode = (hdrType > 0) ? CaptureResultMode.HDR_MODE : CaptureResultMode.NORMAL_MODE;
        // Buffer snapshots keep the mode already on the request. Other captures are classified by
        // CameraUtil from the JPEG, result mode, HDR type and the final picture path, so the title
        // and directory must be settled before this point.
        CaptureModeType captureModeType = !isBufferSnapshot
                ? CameraUtil.getCaptureModeType(jpegData, captureResultMode, hdrType, CameraUtil.getPicturePath(cameraDir, title))
                : bufferCaptureMode;
        Log.debug(TAG, "saveImage, captureModeType is " + captureModeType);
        int frameNum = captureImageSaveRequest.frameNum;
        int orientation = getOrientation(exifInterface);
        ImageSaveRequest request = new ImageSaveRequest(frameNum);
        // The date is carried over only for buffer snapshots; for other captures it is 0. Size,
        // location, callback, JPEG length and media store values come from the incoming request,
        // while orientation, special file type, mode and description are the values derived above.
        request.setJpeg(jpegData).setThumbnailMatchJpeg(isThumbnailMatchJpeg).
                setDate(isBufferSnapshot ? captureImageSaveRequest.getDate() : 0).setTitle(title).
                setSavePath(cameraDir).setWidth(captureImageSaveRequest.width)
                .setHeight(captureImageSaveRequest.height).setLocation(captureImageSaveRequest.location).setOrientation(orientation)
                .setAddToMediaStore(true).setPictureSavedCallback(captureImageSaveRequest.pictureSavedCallback).setSpecialFileType(specialFileType).
                setJpegLength(captureImageSaveRequest.jpegLength).setCaptureModeType(captureModeType).setExifDescription(exifDescription).
                setMediaStoreValues(captureImageSaveRequest.mediaStoreValues);
        return request;
    }

    /**
     * <p>Save Image.</p>
     *
     * @param context        for get context
     * @param imageSaveRequest parameter ImageSaveRequest
     * @param captureData parameter CaptureData
     */
    public static void saveImage(Context context, ImageSaveRequest imageSaveRequest, CaptureData captureData) {
        // Builds the enriched request and queues it asynchronously.
        ImageSaveRequest request = getSaveImageRequest(context, imageSaveRequest, captureData);
        if (request == null) {
            return;
        }
        MediaSaveManager.instance().storeImageAync(request);
    }

    /**
     * <p>StartService for save image.</p>
     *
     * @param activity for get bind service.
     */
    public static void startService(Activity activity) {
        // Binds the media save service through an activity; endService unbinds it.
        MediaSaveManager.instance().bindMediaSaveService(activity);
    }

    /**
     * <p>StartService for save image from a context that is not an activity.</p>
     *
     * @param context for get bind service.
     */
    public static void startService(Context context) {
        // Same binding through a plain context, for callers that have no activity.
        MediaSaveManager.instance().bindMediaSaveService(context);
    }

    /**
     * <p>EndService for save image.</p>
     */
    public static void endService() {
        MediaSaveManager.instance().unbindMediaSaveService();
    }

    /**
     * save image jpeg as byte[].
     *
     * @param title             name of the image
     * @param imageSaveRequest  parameters for save image
     */
    public static void saveImage(String title, ImageSaveRequest imageSaveRequest) {
        // A null request is ignored without logging.
        if (imageSaveRequest == null) {
            return;
        }
        boolean isThumbnailMatchJpeg = imageSaveRequest.isThumbnailMatchJpeg;
        byte[] jpegData = imageSaveRequest.jpeg;
        int width = imageSaveRequest.width;
        int height = imageSaveRequest.height;
        boolean addToMediaStore = imageSaveRequest.isAddToMediaStore;
        int orientation = imageSaveRequest.orientation;
        String cameraDir = imageSaveRequest.savePath;
        Location location = imageSaveRequest.location;
        RealStorageService.PictureSavedCallback pictureSavedCallback = imageSaveRequest.pictureSavedCallback;
        int frameNum = imageSaveRequest.frameNum;
        int length = imageSaveRequest.jpegLength;
        int specialFileType = imageSaveRequest.specialFileType;
        CaptureModeType captureModeType = imageSaveRequest.captureModeType;
        Log.debug(TAG, "saveImage, name is " + title + ", path is " + cameraDir + " and captureModeType : " + captureModeType);
        // Smart capture overrides whatever special file type the request carried with code 51;
        // every other mode keeps the request's value.
        if (CaptureModeType.TYPE_SMART_CAPTURE == captureModeType) {
            Log.debug(TAG, "SMART_CAPTURE_ENTRY specialFileType is: " + IMAGE_TYPE_VALUE_SMART_CAPTURE);
            specialFileType = IMAGE_TYPE_VALUE_SMART_CAPTURE;
        }
        // The copy uses the given title in place of the request's title and resets the date to 0.
        // It also carries the staged-capture fields: image quality, image id, stage flag and cloud
        // algorithm parameter.
        ImageSaveRequest request = new ImageSaveRequest(frameNum);
        request.setJpeg(jpegData).setThumbnailMatchJpeg(isThumbnailMatchJpeg)
                .setDate(0).setTitle(title).setSavePath(cameraDir)
                .setWidth(width).setHeight(height).setLocation(location)
                .setOrientation(orientation).setAddToMediaStore(addToMediaStore)
                .setPictureSavedCallback(pictureSavedCallback).setSpecialFileType(specialFileType)
                .setJpegLength(length).setImageQuality(imageSaveRequest.getImageQuality()).
                setImageId(imageSaveRequest.getImageId()).setStageCapture(imageSaveRequest.isStageCapture());
        request.setCloudPhotoAlgoParam(imageSaveRequest.getCloudPhotoAlgoParam())
                .setExifDescription(imageSaveRequest.getExifDescription())
                .setCaptureModeType(captureModeType);
        Log.info(TAG, "stagedCapture imageSaveRequest.getImageQuality(), " + imageSaveRequest.getImageQuality());
        Log.info(TAG, "stagedCapture imageSaveRequest.getImageId(), " + imageSaveRequest.getImageId());
        MediaSaveManager.instance().storeImageAync(request);
    }

    /**
     * Saves a raw image under the title made from its capture time and format, as
     * {@link #getRawImageTitle(long, String)} gives it.
     *
     * @param context the caller's context.
     * @param captureImage the raw image.
     * @param dngCreator the DNG creator of the image.
     * @param storagePath the folder to save in.
     * @param format the raw format, such as "dng".
     * @param dateTaken the capture time.
     * @param imageSavedCallback called when the image is saved.
     */
    public static void saveRawImage(Context context, CaptureImage captureImage, DngCreator dngCreator,
                                    String storagePath, String format, long dateTaken,
                                    RealStorageService.ImageSavedCallback imageSavedCallback) {
        // The title is built from the capture time and format by MediaNameUtil before delegating.
        saveRawImage(captureImage, dngCreator, storagePath, getRawImageTitle(dateTaken, format), imageSavedCallback);
    }

    /**
     * Queues the raw image asynchronously with the given title; the DNG creator and image are
     * passed through unchanged for the save service to write.
     */
    public static void saveRawImage(CaptureImage captureImage, DngCreator dngCreator,
                                    String storagePath, String title,
                                    RealStorageService.ImageSavedCallback imageSavedCallback) {
        Log.debug(TAG, "save raw image ,name is " + title);
        Log.debug(TAG, "save raw image ,path is " + storagePath);
        MediaSaveManager.instance().storeRawImageAync(storagePath, title, dngCreator, captureImage, imageSavedCallback);
    }


    /**
     * append special file type tag to the end of the file
     *
     * @param path         destination file path.
     * @param outputStream destination file output stream.
     * @param tag          string to be appended.
     */
    public static void addSpecialFileType(String path, OutputStream outputStream, String tag) {
        // Needs at least one destination and a non-null tag; otherwise it logs and returns.
        if ((path == null && outputStream == null) || tag == null) {
            Log.error(TAG, "path or tag is null!");
            return;
        }
        ValueUtil.debugLog("addSpecialFileType path:", path, TAG);
        DataOutputStream dataOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A non-null path wins: the file is opened in append mode and the given output stream
            // is not written to.
            if (path == null) {
                dataOutputStream = new DataOutputStream(outputStream);
            } else {
                fileOutputStream = new FileOutputStream(path, true);
                dataOutputStream = new DataOutputStream(fileOutputStream);
            }
            // The tag is written as UTF-8 bytes after the existing file contents.
            dataOutputStream.write(tag.getBytes(JPEG_FILE_NAME_ENCODE_CHARSET));
            dataOutputStream.flush();
        } catch (IOException e) {
            // IO failures are logged and not rethrown, so callers cannot tell whether the tag was
            // written.
            Log.error(TAG, e.getMessage());
        } finally {
            // The caller's output stream is closed as well, even when the path was used instead,
            // so it cannot be reused after this call.
            FileUtil.closeSilently(fileOutputStream);
            FileUtil.closeSilently(outputStream);
            FileUtil.closeSilently(dataOutputStream);
        }
    }

    /**
     * Appends the debug info strings, each encoded as UTF-8, to the end of the file, as
     * {@link #addSpecialFileType(String, OutputStream, List)} does for byte tags.
     *
     * @param path         destination file path.
     * @param outputStream destination file output stream.
     * @param infos        debug info strings to be appended.
     * @param context      the caller's context.
     */
    public static void addSpecialFileType(String path, OutputStream outputStream, List<String> infos,
                                          Context context) {
        // A null list writes nothing, not even the model and build header.
        if (infos == null) {
            return;
        }
        // Null entries stay null and are skipped by the byte-list overload, which also writes the
        // model, build version and marker header before them.
        List<byte[]> tags = new ArrayList<>(infos.size());
        for (String info : infos) {
            tags.add(info == null ? null : info.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        addSpecialFileType(path, outputStream, tags);
    }

    /**
     * add model name, build version and debug info to dng file
     *
     * @param path         Destination file path.
     * @param outputStream destination file output stream.
     * @param tags         string to be added to dng.
     */
    public static void addSpecialFileType(String path, OutputStream outputStream, List<byte[]> tags) {
        // Returns silently, without logging, when there is no destination or no tag list.
        if ((path == null && outputStream == null) || tags == null) {
            return;
        }
        DataOutputStream dataOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Timing log; end is reached only when every write succeeds.
            Log log = Log.begin(TAG, "addSpecialFileType " + tags.size());
            Log.debug(TAG, "addSpecialFileType path:" + path);
            // As in the single-tag overload, a path takes precedence and opens the file in append
            // mode.
            if (path == null) {
                dataOutputStream = new DataOutputStream(outputStream);
            } else {
                fileOutputStream = new FileOutputStream(path, true);
                dataOutputStream = new DataOutputStream(fileOutputStream);
            }
            // Writes "model" followed by the model name with hyphens removed, so "AB-12" becomes
            // "modelAB12". DataOutputStream.writeBytes keeps only the low byte of each char.
            String mode = Build.MODEL;
            if (mode != null) {
                dataOutputStream.writeBytes("model" + mode.replace("-", ""));
            }
            String systemVersionCode = CustomConfigurationUtilHelper.getSystemVersionCode();
            // The version is written without a null check, so a null code appears as the text
            // "buildVersionnull".
            dataOutputStream.writeBytes("buildVersion" + systemVersionCode);
            // The fixed marker "debugVideoInfo" separates the header from the raw tag bytes that
            // follow, which are written in list order.
            dataOutputStream.writeBytes("debugVideoInfo");
            for (byte[] tag : tags) {
                if (tag == null) {
                    continue;
                }
                dataOutputStream.write(tag);
            }
            dataOutputStream.flush();
            log.end();
        } catch (IOException e) {
            Log.error(TAG, "IO error with add tag");
        } finally {
            // As above, the caller's stream is closed in every case, including after an IO error.
            FileUtil.closeSilently(fileOutputStream);
            FileUtil.closeSilently(outputStream);
            FileUtil.closeSilently(dataOutputStream);
        }
    }

    /**
     * get special file type from jpeg exif description
     *
     * @param exifDescription Jpeg exif description, to get photographic plugin type
     *                               fpt means front portrait, rpt rear portrait,
     *                               fbt front beauty, rbt rear beauty
     * @return       integer jpegTag
     */
    public static int getSpecialFileType(String exifDescription) {
        ValueUtil.debugLog("exifDescription : ", exifDescription, TAG);
        int specialFileType = 0;
        String[] imageTypes = new String[] {IMAGE_TYPE_PORTRAIT_FRONT, IMAGE_TYPE_PORTRAIT_REAR, IMAGE_TYPE_BEAUTY_FRONT,
        IMAGE_TYPE_BEAUTY_REAR
        };
        int[] imageTypeValues = new int[] {IMAGE_TYPE_VALUE_PORTRAIT_FRONT, IMAGE_TYPE_VALUE_PORTRAIT_REAR,
        IMAGE_TYPE_VALUE_BEAUTY_FRONT, IMAGE_TYPE_VALUE_BEAUTY_REAR
        };
        String[] tags = new String[] {"front portrait", "rear portrait", "front beauty jpeg", "rear beauty jpeg"};
        // Null descriptions and those shorter than three characters give type 0 without logging.
        if ((exifDescription != null) && exifDescription.length() >= EXIF_TAG_LEN) {
            String tag = exifDescription.substring(0, EXIF_TAG_LEN);
            // Only the first three characters are compared, so "rpt_anything" maps to 31 and
            // "fbt..." to 40; the first match ends the loop.
            for (int index = 0; index < imageTypes.length; ++index) {
                if (imageTypes[index].equals(tag)) {
                    specialFileType = imageTypeValues[index];
                    Log.info(TAG, "" + tags[index] + " jpeg picture with image description tag");
                    break;
                }
            }
            boolean getIllegal = specialFileType == 0;
            if (getIllegal) {
                Log.debug(TAG, "Portrait tag illegal.");
            }
            // Any description containing "_cuva" adds 1000 to the result, even when no prefix
            // matched, so "fbt_cuva" gives 1040 and "xyz_cuva" gives 1000.
            specialFileType = exifDescription.contains("_cuva")
                    ? (1000 + specialFileType) : specialFileType;
            IntLog.debugInt("SpecialFileType : ", specialFileType, TAG);
        }

        return specialFileType;
    }

    /**
     * Fixed special file type code 53, kept apart from the EXIF-derived codes.
     */
    public static int getTwoPicturesSpecialFileType() {
        return IMAGE_TYPE_VALUE_TWO_PICTURES;
    }

    /**
     * <p>Get photo's Name.</p>
     *
     * @return the image's Name
     */
    public static String getPhotoTitle() {
        // Name is based on the current wall-clock time, so two calls in the same millisecond get
        // the same title.
        String title = MediaNameUtil.createJpegName(System.currentTimeMillis());
        return title;
    }

    /**
     * <p>Get photo's Name.</p>
     *
     * @param date for get name.
     * @return the image's Name
     */
    public static String getPhotoTitle(long date) {
        String title = MediaNameUtil.createJpegName(date);
        return title;
    }

    /**
     * <p>Get Raw Image's Name.</p>
     *
     * @param date for get name.
     * @return the image's Name
     */
    public static String getRawImageTitle(long date, String format) {
        // Delegates to MediaNameUtil with the capture time and the raw format string.
        String title = MediaNameUtil.createRawImageName(date, format);
        return title;
    }

    /**
     * <p>Get Exif Description.Exif is a standard for a camera file system.</p>
     *
     * @param exifInterface This class provides methods and constants for reading and writing Exif tags in a file.
     * @return the image description
     */
    public static String getExifDescription(@NonNull ExifInterface exifInterface) {
        // Returns the image description tag. Callers here accept a null result and treat it as "no
        // tag".
        return exifInterface.getTagStringValue(ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    /**
     * <p>Get Exif Interface.</p>
     *
     * @param jpegData byte[] of image data
     * @return ExifInterface  This class provides methods and constants for reading and writing Exif tags in a file.
     */
    public static ExifInterface getExifInterface(byte[] jpegData) {
        // Same as getExif: a parse failure is logged, and the instance created before the read is
        // still returned.
        return getExif(jpegData);
    }

    public static int getHdrType(byte[] jpegData, String exifDescription) {
        // Three slots filled in place by ExifUtil; only the HDR slot is read here.
        int[] exifInfo = {0, 0, 0};
        ExifUtil.getJpegExifForPost(jpegData, exifInfo);
        // Bit value 2 of the HDR slot gives type 1, so a slot value of 3 gives 1 and a value of 1
        // gives 0.
        int hdrPlusMasterType = ((exifInfo[HDR_INDEX] & 2) == 2) ? 1 : 0;
        if (exifDescription == null) {
            return hdrPlusMasterType;
        }
        // A description starting with "jhdr" overrides the EXIF bit and gives type 2.
        hdrPlusMasterType = exifDescription.startsWith(IMAGE_TYPE_JPEG_HDR) ? 2 : hdrPlusMasterType;
        return hdrPlusMasterType;
    }

    public static ExifInterface getExif(byte[] jpegData) {
        ExifInterface exifInterface = null;
        // The instance is created before readExif, so when reading throws, the exception is logged
        // and that instance is still returned instead of null.
        try {
            exifInterface = new ExifInterface();
            exifInterface.readExif(jpegData);
        } catch (IOException e) {
            CameraLogHelper.logException(e, new StringBuilder("Failed to read EXIF data."), TAG);
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("Could not read exif from jpegData: "), TAG);
        }
        return exifInterface;
    }

    public static int getOrientation(@NonNull ExifInterface exif) {
        // A missing orientation tag gives -1, which maps to 0. Other values are cast to short and
        // converted by ExifInterface.getRotationForOrientationValue.
        int orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
        return orientation == TAG_INT_VALUE ? 0 : ExifInterface.getRotationForOrientationValue((short) orientation);
    }

    /**
     * <p> Get InternalStorage Path.InternalStorage </p>
     *
     * @param context for get file path
     * @return the internalStoragePath
     */
    public static String getInternalStoragePath(Context context) {
        // Only the first non-null lookup is cached. Volume changes after that are not seen by this
        // method.
        if (internalStoragePath == null) {
            internalStoragePath = getStoragePath(context, true);
        }
        return internalStoragePath;
    }

    /**
     * <p> Get External Storage Path.ExternalStorage </p>
     *
     * @param context for get file path
     * @return the externalStoragePath
     */
    public static String getExternalStoragePath(Context context) {
        // Looked up on every call. When no removable volume is mounted, the primary volume path is
        // returned instead.
        String externalStoragePath = getStoragePath(context, false);
        return (externalStoragePath == null) ? getInternalStoragePath(context) : externalStoragePath;
    }

    /**
     * <p>Is External Storage Path.ExternalStorage </p>
     *
     * @return if current path is ExternalStorage.
     */
    public static boolean isExternalStoragePath(String storagePath) {
        if (storagePath == null) {
            return false;
        }
        boolean isExternalStorage = false;
        // Uses the application context. With no removable volume mounted the result is false, and
        // any path under that volume root counts as external.
        String externalStoragePath = getStoragePath(AppUtil.getContext(), false);
        if (externalStoragePath != null) {
            isExternalStorage = storagePath.startsWith(externalStoragePath);
        }
        Log.debug(TAG, "isExternalStoragePath path=" + storagePath + ", is external path: " + isExternalStorage);
        return isExternalStorage;
    }

    /**
     * <p> Is Internal Storage has enough storage space</p>
     *
     * @return if internal storage has more than 100 MB available.
     */
    public static boolean isInternalStorageHasEnoughStorageSpace() {
        long storageSpaceBytes = FileUtil.getAvailableSpace(getInternalStoragePath(AppUtil.getContext()));
        // The threshold is 100 MiB (100 × 1024 × 1024 bytes). Exactly that amount counts as not
        // enough.
        if (storageSpaceBytes > 104857600L) {
            Log.debug(TAG, "internal storage has enough storage space:" + storageSpaceBytes);
            return true;
        } else {
            Log.debug(TAG, "internal storage has not enough storage space:" + storageSpaceBytes);
            return false;
        }
    }

    /**
     * <p> Is InternalStorage Path.InternalStorage </p>
     *
     * @return if current path is InternalStorage.
     */
    public static boolean isInternalStoragePath(String filePath) {
        if (filePath == null) {
            return false;
        }
        // A plain prefix test against the cached primary volume root.
        String internalStoragePath = getInternalStoragePath(AppUtil.getContext());
        boolean isInternalStorage = filePath.startsWith(internalStoragePath);
        Log.debug(TAG, "isInternalStoragePath path=" + filePath + ", is internal path: " + isInternalStorage);
        return isInternalStorage;
    }

    /**
     * <p>Generate internal storage path.</p>
     *
     * @return the path moved from external storage to internal storage.
     */
    public static String generateInternalStoragePath(String path) {
        // When no removable volume is mounted, the external path equals the internal one, so a
        // path under the internal root comes back unchanged.
        String internalStoragePath = getInternalStoragePath(AppUtil.getContext());
        String externalStoragePath = getExternalStoragePath(AppUtil.getContext());
        if (path == null) {
            return internalStoragePath;
        } else if (!path.startsWith(externalStoragePath)) {
            return path;
        }
        // Replaces the external root with the internal one, so with roots "/ext" and "/int",
        // "/ext/DCIM/a.jpg" becomes "/int/DCIM/a.jpg".
        internalStoragePath += path.substring(externalStoragePath.length());
        Log.debug(TAG, "old path=" + path + ", generateInternalStoragePath=" + internalStoragePath);
        return internalStoragePath;
    }

    /**
     * <p>Camera Storage Dir.get Storage Dir</p>
     *
     * @return custom Storage Dir
     */
    public static String getCameraStorageDir() {
        // Falls back to the default camera directory and then forces a trailing slash, so a
        // configured "/Pictures/Cam" becomes "/Pictures/Cam/". A leading slash is not added.
        String storgeDir = CustomConfigurationUtilHelper.getStorageDir();
        if (TextUtils.isEmpty(storgeDir)) {
            storgeDir = DEFAULT_CAMERA_SUB_DIR;
        }
        if (!storgeDir.endsWith("/")) {
            storgeDir += "/";
        }
        return storgeDir;
    }

    /**
     * Generate custom common directory
     *
     * @return common storage directory path
     */
    public static String getExternalDirectory(Context context) {
        // Appends the configured directory as-is, with neither the default fallback nor the
        // trailing slash that getCameraStorageDir adds.
        return getExternalStoragePath(context) + CustomConfigurationUtilHelper.getStorageDir();
    }



    /**
     * Get the custom directory under internal storage
     *
     * @return internal storage directory path
     */
    public static String getInternalDirectory(Context context) {
        // Like getExternalDirectory but rooted at the cached primary volume.
        return getInternalStoragePath(context) + CustomConfigurationUtilHelper.getStorageDir();
    }

    /**
     * Get external sdcard(not local sdcard) storage path
     *
     * @return external sdcard storage path
     */
    public static String getCameraExternalStoragePath(Context context) {
        // External volume root, or the primary one when none is mounted, plus the slash-terminated
        // camera directory.
        return getExternalStoragePath(context) + getCameraStorageDir();
    }

    /**
     * Get local sdcard storage path
     *
     * @return local sdcard storage path
     */
    public static String getCameraInternalStoragePath(Context context) {
        // Primary volume root plus the slash-terminated camera directory; getSaveImageRequest uses
        // this when no save path is given.
        return getInternalStoragePath(context) + getCameraStorageDir();
    }

    /**
     * <p>Get CameraSDcard Storage Path list.</p>
     *
     * @return List derived from camera file sd card path
     */
    public static List<String> getCameraSdcardStoragePathList(Context context) {
        // A null context gives an empty list, never null.
        List<String> sdcardPaths = new ArrayList<String>();
        if (context == null) {
            return sdcardPaths;
        }
        String methodName = null;
        try {
            // StorageVolume methods are resolved by name through reflection, and the volume list
            // comes from StorageManager.getVolumeList.
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> mStorageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Object[] mStorageVolume = (Object[]) getVolumeList.invoke(mStorageManager);
            Method getPath = mStorageVolumeClass.getMethod("getPath");
            Method isRemovable = mStorageVolumeClass.getMethod("isRemovable");
            Method getState = mStorageVolumeClass.getMethod("getState");
            Method getDescription = mStorageVolumeClass.getMethod("getDescription", Class.forName("android.content.Context"));
            for (int i = 0; i < mStorageVolume.length; i++) {
                // Only removable, mounted volumes are listed. Unlike getStoragePath, primary
                // status and UUID are not checked. isRemovable is invoked twice: once for the type
                // check and once for the cast.
                if ((isRemovable.invoke(mStorageVolume[i]) instanceof Boolean) && (boolean) isRemovable.invoke(mStorageVolume[i])
                        && getState.invoke(mStorageVolume[i]).equals(Environment.MEDIA_MOUNTED)) {
                    String storagePath = (String) getPath.invoke(mStorageVolume[i]);
                    String description = (String) getDescription.invoke(mStorageVolume[i], context);
                    Log.debug(TAG, "find sdcard storage path is " + storagePath + ",description is " + description);
                    if (!TextUtils.isEmpty(storagePath)) {
                        // The camera directory is appended without a trailing slash, so a volume
                        // "/sd" gives "/sd/DCIM/Camera/" with the default or "/sd/Pictures/Cam"
                        // with a configured "/Pictures/Cam".
                        String camerDirForBucketID = getCameraStorageDirForBucketId();
                        if (!TextUtils.isEmpty(camerDirForBucketID)) {
                            sdcardPaths.add(storagePath + camerDirForBucketID);
                        } else {
                            sdcardPaths.add(storagePath);
                        }
                        Log.debug(TAG, "camera sdcard storage path is " + storagePath + camerDirForBucketID);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            methodName = "NoSuchMethodException";
            Log.error(TAG, methodName + e.getMessage());
        } catch (InvocationTargetException e) {
            methodName = "InvocationTargetException";
            Log.error(TAG, methodName + e.getMessage());
        } catch (IllegalAccessException e) {
            methodName = "IllegalAccessException";
            Log.error(TAG, methodName + e.getMessage());
        } catch (ClassNotFoundException e) {
            methodName = "ClassNotFoundException";
            Log.error(TAG, methodName + e.getMessage());
        }
        return sdcardPaths;
    }

    /**
     * Camera Storage Dir for the sdcard storage path list, without an added trailing slash.
     * @return custom Storage Dir for BucketId
     */
    public static String getCameraStorageDirForBucketId() {
        // Same fallback as getCameraStorageDir, but the configured value keeps its own ending with
        // no slash forced.
        String storgeDir = CustomConfigurationUtilHelper.getStorageDir();
        if (TextUtils.isEmpty(storgeDir)) {
            storgeDir = DEFAULT_CAMERA_SUB_DIR;
        }
        return storgeDir;
    }

    /**
     * <p>Get jpeg Name</p>
     *
     * @param jpegFilePath images save path.
     * @return Name of jpg.
     */
    public static String jpegPath2Name(String jpegFilePath) {
        // Takes the text between the last separator and the last dot, so "/a/b/IMG_1.jpg" gives
        // "IMG_1". A null path, or one with no separator after index 0 or no dot after index 0,
        // gives an empty string.
        if (jpegFilePath != null) {
            int start = jpegFilePath.lastIndexOf(File.separator);
            int end = jpegFilePath.lastIndexOf(".");
            if (start > 0 && end > 0) {
                return jpegFilePath.substring(start + 1, end);
            }
        }
        return "";
    }

    /**
    * Get internal file path.
    */
    public static String getInternalPath(String originalPath) {
        // Null or empty input gives null. Otherwise java.io.File normalizes the path, so "a//b/"
        // becomes "a/b".
        if (TextUtils.isEmpty(originalPath)) {
            return null;
        }
        File file = new File(originalPath);
        return file.getPath();
    }


    /**
     * <p>Get BurstPhoto Title.</p>
     *
     * @param baseTitle BaseTitle of BasePhoto
     * @param index Burst Photo Index
     * @return Burst Photo Title
     */
    public static String getBurstPhotoTitle(String baseTitle, int index) {
        // The base title is used as the format string, with the burst suffix and, for index 0, the
        // cover marker appended before formatting.
        String temp = baseTitle + FORMAT;
        if (index == 0) {
            temp = temp + COVER;
        }
        // Formats with Locale.ENGLISH so the digits stay ASCII in every locale, and one is added
        // to make burst numbering start at 1.
        return String.format(Locale.ENGLISH, temp, index + 1);
    }

    /**
     * <p>class For burst capture which save the imageData, width,height.</p>
     */
    public static class CaptureDataWrap {
        /**
         * Package-private fields read directly by saveBurstImage; length is passed on as the JPEG
         * length.
         */
        byte[] data;
        int width;
        int height;
        int length;

        public CaptureDataWrap(byte[] data, int width, int height, int length) {
            // Keeps its own copy of the bytes so later changes to the caller's array do not reach
            // the queued save.
            this.data = data != null ? copyBytes(data) : data;
            this.width = width;
            this.height = height;
            this.length = length;

        }

        /**
         * Suppresses the FindBugs warning about returning null instead of an empty array.
         */
        @SuppressFBWarnings("PZLA_PREFER_ZERO_LENGTH_ARRAYS")
        private byte[] copyBytes(byte[] origin) {
            byte[] sensorData = origin;
            if (origin == null) {
                return null;
            }
            int sensorDataLength = sensorData.length;
            byte[] copy = new byte[sensorDataLength];
            System.arraycopy(sensorData, 0, copy, 0, sensorDataLength);
            return copy;
        }
    }

    /**
     * Returns the first primary volume when internal is true. Otherwise it returns the first
     * volume that is non-primary, removable, has a UUID and is mounted.
     */
    private static String getStoragePath(Context context, boolean internal) {
        String path = null;
        if (context == null) {
            return null;
        }
        String methodName = "getStoragePath ";
        try {
            // The volume list and StorageVolume methods are reached by reflection through
            // getVolumeList and method names.
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Object[] storageVolume = (Object[]) getVolumeList.invoke(storageManager);
            Method isPrimary = storageVolumeClass.getMethod("isPrimary");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method isRemovable = storageVolumeClass.getMethod("isRemovable");
            Method getUuid = storageVolumeClass.getMethod("getUuid");
            Method getState = storageVolumeClass.getMethod("getState");
            for (int i = 0; i < storageVolume.length; i++) {
                if (internal) {
                    // The loop stops at the first match, so the order of the volume list decides
                    // which volume is chosen.
                    if ((Boolean) isPrimary.invoke(storageVolume[i])) {
                        path = (String) getPath.invoke(storageVolume[i]);
                        break;
                    }
                } else {
                    if (!(Boolean) isPrimary.invoke(storageVolume[i])
                            && ((Boolean) isRemovable.invoke(storageVolume[i]))
                            && (getUuid.invoke(storageVolume[i]) != null)
                            && (getState.invoke(storageVolume[i])).equals(Environment.MEDIA_MOUNTED)) {
                        path = (String) getPath.invoke(storageVolume[i]);
                        break;
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            methodName += "NoSuchMethodException";
            Log.error(TAG, methodName + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            methodName += "InvocationTargetException";
            Log.error(TAG, methodName + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            methodName += "IllegalAccessException";
            Log.error(TAG, methodName + CameraUtil.getExceptionMessage(e));
        } catch (ClassNotFoundException e) {
            methodName += "ClassNotFoundException";
            Log.error(TAG, methodName + CameraUtil.getExceptionMessage(e));
        }
        // Blank or whitespace-only paths are reported as null, so callers only need to test for
        // null.
        return path != null && !"".equals(path.trim()) ? path : null;
    }
}
