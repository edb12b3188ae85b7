package com.huawei.camera2.api.plugin.core;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.io.FileDescriptor;
import java.util.List;

/**
 * CaptureData
 *
 * This model is used to save the information of a picture or a video.
 */
public class CaptureData {
    /**
     * Tag for log output from this class.
     */
    private static final String TAG = "CaptureData";

    /**
     * The default image width
     */
    private int width = 0;
    /**
     * The default image Height
     */
    private int height = 0;
    /**
     * The is in post view thumbnail
     */
    private boolean isInPostViewThumbnail = false;
    /**
     * The Jpeg Orientation
     */
    private int jpegOrientation;
    /**
     * The Capture image data
     */
    private byte[] data = new byte[0];
    /**
     * The thumbnail Bitmap
     */
    private Bitmap thumbnailBitmap;
    /**
     * The special file type
     */
    private int specialFileType = 0;
    /**
     * The is should mirror the image
     */
    private boolean isShouldMirror;
    /**
     * The values to be stored in the media store
     */
    @NonNull
    private ContentValues mediaStoreValues = new ContentValues();
    /**
     * The frame number
     */
    private int frameNum;
    /**
     * The video duration
     */
    private long duration = INVALID_DURATION;
    /**
     * The is document recognition mode
     */
    private String isInDocRecog;
    /**
     * The video camcorder profile
     */
    private CamcorderProfile profile;
    /**
     * The debug information
     */
    private List<byte[]> debugInfo;
    /**
     * The filedescriptor to indicate the video file.
     */
    private FileDescriptor fd;
    /**
     * The image orientation
     */
    private int orientation;
    /**
     * The jpeg image file name
     */
    private String jpegFileName = null;
    /**
     * The {@link Image}
     */
    private Image image;
    /**
     * The sticker animation orientation
     */
    private int stickerOrientation;
    /**
     * The video or image saved path
     */
    private String path;
    /**
     * The image to be stored filename
     */
    private String storagePath;
    /**
     * The image file date modify
     */
    private long dateModified = INVALID_DATE_MODIFIED;

    /**
     * Pool of reusable instances, holding at most 20.
     */
    private static final Pools.SynchronizedPool<CaptureData> OBJECT_POOL = new Pools.SynchronizedPool<>(20);
    /**
     * The invalid of date
     */
    public static final long INVALID_DATE_MODIFIED = -1L;
    /**
     * The invalid of duration
     */
    public static final int INVALID_DURATION = -2;

    /**
     * Sets the thumbnail Bitmap.
     *
     * @param thumbnailBitmap
     */
    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    /**
     * Sets CaptureData {@link Image}
     *
     * @param image
     * @param duration
     */
    public CaptureData(Image image, long duration) {
        // This constructor does not reset the thumbnail or other fields; they keep their declared
        // defaults.
        this.image = image;
        this.duration = duration;
    }

    /**
     * Creates an empty CaptureData with an invalid duration.
     */
    public CaptureData() {
        // The field initializer already sets INVALID_DURATION, so this repeats it for the
        // no-argument path used by obtain().
        duration = INVALID_DURATION;
        thumbnailBitmap = null;
    }

    /**
     * Returns the thumbnail Bitmap.
     *
     * @return bitmap
     */
    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    /**
     * Checks if the image is a postView.
     *
     * @return If this is postView image,
     *       true will be returned, otherwise false.
     */
    public boolean isInPostViewThumbnail() {
        return isInPostViewThumbnail;
    }

    /**
     * Sets whether the image is a postView.
     *
     * @param inPostViewThumbnail
     * @return {@link CaptureData}
     */
    public CaptureData setInPostViewThumbnail(boolean inPostViewThumbnail) {
        isInPostViewThumbnail = inPostViewThumbnail;
        return this;
    }

    /**
     * Returns the width of the image.
     *
     * @return the width of the image
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of the image.
     *
     * @return the height of the image
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the orientation of the image.
     *
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation of the image.
     *
     * @param orientation the orientation
     * @return {@link CaptureData}
     */
    public CaptureData setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Resets all fields to their defaults and returns this instance to the object pool.
     *
     * @see CaptureData#thumbnailBitmap
     */
    public void recycle() {
        // Every field is reset before pooling, so nothing survives into the next obtain().
        width = 0;
        height = 0;
        isInPostViewThumbnail = false;
        jpegOrientation = 0;
        data = new byte[0];
        thumbnailBitmap = null;
        specialFileType = 0;
        isShouldMirror = false;
        mediaStoreValues = new ContentValues();
        frameNum = 0;
        duration = INVALID_DURATION;
        isInDocRecog = null;
        profile = null;
        debugInfo = null;
        fd = null;
        orientation = 0;
        jpegFileName = null;
        image = null;
        stickerOrientation = 0;
        path = null;
        storagePath = null;
        dateModified = INVALID_DATE_MODIFIED;
        // The caller must not use this instance after recycle, because a later obtain() may hand
        // it to someone else.
        CaptureData.OBJECT_POOL.release(this);
    }

    /**
     * Returns the byte array of the image.
     *
     * @return image byte array
     */
    public byte[] getData() {
        return data;
    }

    /**
     *  Returns the path of the file saving the image.
     *
     * @return the path string
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the file descriptor of the video file.
     *
     * @param fd
     * @return {@link CaptureData}
     */
    public CaptureData setFd(FileDescriptor fd) {
        this.fd = fd;
        return this;
    }

    /**
     * Returns the {@link CaptureData#fd}
     *
     * @return
     */
    public FileDescriptor getFd() {
        return fd;
    }

    /**
     * Returns the length of the video recording.
     *
     * @return
     */
    public long getDuration() {
        // Returns INVALID_DURATION (-2) unless a duration was given through the constructor or
        // setImage.
        return duration;
    }

    /**
     * Sets whether the thumbnail is in document recognition mode.
     *
     * @param isInDocRecog whether in document recognition mode
     * @return  {@link CaptureData}
     */
    public CaptureData setInDocmentRecog(String isInDocRecog) {
        // Stored as a string rather than a boolean, so null, empty and other values all pass
        // through unchanged.
        this.isInDocRecog = isInDocRecog;
        return this;
    }

    /**
     * Returns whether it is in document recognition mode.
     *
     * @return
     */
    public String getInDocmentRecog() {
        return isInDocRecog;
    }

    /**
     * Sets the byte array of the image.
     *
     * @param data  image byte array
     * @param width
     * @param height
     * @return {@link CaptureData}
     */
    public CaptureData setData(byte[] data, int width, int height) {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getData().
        this.data = data;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Sets the video camcorder profile.
     *
     * @param profile
     * @return {@link CaptureData}
     */
    public CaptureData setProfile(CamcorderProfile profile) {
        this.profile = profile;
        return this;
    }

    /**
     * @see CaptureData#profile
     *
     * @return
     */
    public CamcorderProfile getProfile() {
        return profile;
    }

    /**
     * Returns whether the image needs to be mirrored.
     *
     * @return the result:
     */
    public boolean isShouldMirror() {
        return isShouldMirror;
    }

    /**
     * Sets whether to mirror the image.
     *
     * @param mirror to set the image mirroring
     * @return {@link CaptureData}
     */
    public CaptureData mirror(boolean mirror) {
        isShouldMirror = mirror;
        return this;
    }

    /**
     * Sets the path of the file saving the image.
     *
     * @param path the path string
     * @return {@link CaptureData}
     */
    public CaptureData setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Returns the media store values.
     *
     * @return the media store values
     */
    @NonNull
    public ContentValues getMediaStoreValues() {
        // Never null: it is created with the instance and has no setter, so callers add values to
        // it in place.
        return mediaStoreValues;
    }

    /**
     * Sets the date of the file modify.
     *
     * @param dateModified
     * @return {@link CaptureData}
     */
    public CaptureData setDateModified(long dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    /**
     * Return the date of the file modify.
     *
     * @return
     */
    public long getDateModified() {
        // Returns INVALID_DATE_MODIFIED (-1) until a date has been set.
        return this.dateModified;
    }

    /**
     * Sets the special image type.
     *
     * @param specialFileType
     * @return {@link CaptureData}
     */
    public CaptureData setSpecialFileType(int specialFileType) {
        this.specialFileType = specialFileType;
        return this;
    }

    /**
     * Returns the special image type.
     *
     * @return {@link CaptureData#specialFileType}
     */
    public int getSpecialFileType() {
        return specialFileType;
    }

    /**
     * Sets the storage path of the file saving the image.
     *
     * @param storagePath the path string
     * @return {@link CaptureData}
     */
    public CaptureData setFileStoragePath(String storagePath) {
        this.storagePath = storagePath;
        return this;
    }

    /**
     * @see CaptureData#storagePath
     *
     * @return
     */
    public String getFileStoragePath(){
        return this.storagePath;
    }

    /**
     * Returns the frame number.
     *
     * @return
     */
    public int getFrameNum() {
        return frameNum;
    }

    /**
     * Sets the frame number.
     *
     * @param frameNum
     * @return {@link CaptureData}
     */
    public CaptureData setFrameNum(int frameNum) {
        this.frameNum = frameNum;
        return this;
    }

    /**
     * Sets CaptureData {@link Image}
     *
     * @param image
     * @param duration
     * @return {@link CaptureData}
     */
    public CaptureData setImage(Image image, long duration) {
        // Image and duration are always set together; passing INVALID_DURATION marks a still image
        // with no duration.
        this.image = image;
        this.duration = duration;
        return this;
    }

    /**
     * @see CaptureData#image
     *
     * @return
     */
    public Image getImage() {
        return this.image;
    }

    /**
     * Sets the JPEG image orientation.
     *
     * @param jpegOrientation jpeg image orientation
     * @return {@link CaptureData}
     */
    public CaptureData setJpegOrientation(int jpegOrientation) {
        this.jpegOrientation = jpegOrientation;
        return this;
    }

    /**
     * Returns the JPEG image orientation.
     *
     * @return jpeg image orientation
     */
    public int getJpegOrientation() {
        return jpegOrientation;
    }

    /**
     * Sets the debugInfo.
     *
     * @param debugInfo the debug information
     * @return {@link CaptureData}
     */
    public CaptureData setDebugInfo(List<byte[]> debugInfo) {
        this.debugInfo = debugInfo;
        return this;
    }

    /**
     * Returns the debug information
     *
     * @return debug info
     */
    public List<byte[]> getDebugInfo() {
        return debugInfo;
    }

    /**
     * Returns a pooled {@link CaptureData}, or a new one if the pool is empty.
     *
     * @return
     */
    public static CaptureData obtain() {
        // The pool may be empty, so a fresh instance is created; a pooled instance has had every
        // field reset by recycle.
        CaptureData ppData = CaptureData.OBJECT_POOL.acquire();
        if (ppData == null) {
            ppData = new CaptureData();
        }
        return ppData;
    }

    /**
     * Sets the sticker orientation.
     *
     * @param stickerOrientation
     * @return
     */
    public CaptureData setStickerOrientation(int stickerOrientation) {
        this.stickerOrientation = stickerOrientation;
        return this;
    }

    public int getStickerOrientation() {
        return this.stickerOrientation;
    }

    /**
     * Sets the jpeg file name
     *
     * @param jpegFileName on the filesystem
     * @return {@link CaptureData}
     */
    public CaptureData setJpegFileName(String jpegFileName) {
        this.jpegFileName = jpegFileName;
        return this;
    }

    public String getJpegFileName() {
        return jpegFileName;
    }


}
