/*
 * Groups the two request objects that carry a capture's data to the saving code: ImageSaveRequest
 * for a still picture and VideoSaveRequest for a recording. Both are built with chained setters
 * that return this and read back through getters. Their fields are package-private, so classes in
 * this package can also read them directly, and that is the only access here to an image request's
 * JPEG bytes and media store values. Neither class checks its input, and only the JPEG array is
 * copied.
 */
package com.huawei.camera2.storageservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;

import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.functionbase.OnUriGeneratedCallback;

import java.io.FileDescriptor;
import java.util.Arrays;

public class SaveRequest {

    /**
     * Describes one still image to save: the encoded bytes and their declared length, dimensions,
     * orientation, quality, title, path, media store handling, and the PictureSavedCallback to
     * notify.
     */
    public static class ImageSaveRequest {
        ContentResolver cr;
        String title;
        String savePath;
        String isInDocRecog;
        String imageId;
        int imageQuality;
        long date;
        Location location;
        int orientation;
        byte[] jpeg;
        int width;
        int height;
        /**
         * Both flags default to false, so a request that never calls setAddToMediaStore is not
         * marked for media store insertion.
         */
        boolean isAddToMediaStore;
        boolean isThumbnailMatchJpeg;
        CaptureModeType captureModeType;
        RealStorageService.PictureSavedCallback pictureSavedCallback;
        int specialFileType;
        /**
         * Set on its own by setJpegLength and never derived from jpeg, so it can differ from
         * jpeg.length.
         */
        int jpegLength;
        ContentValues mediaStoreValues;
        /**
         * Defaults to 0 when setCloudPhotoAlgoParam is not called; cameraLocation below behaves
         * the same way.
         */
        int cloudPhotoAlgoParam = 0;
        /**
         * Has no setter or getter in this class, so only same-package code can set or read it; it
         * starts false.
         */
        boolean isSkipSave;
        /**
         * Final and set only by the constructor, so every request is tied to one frame number from
         * creation.
         */
        final int frameNum;
        boolean isStageCapture;
        int cameraLocation = 0;
        String exifDescription;

        public ImageSaveRequest(int frameNum) {
            this.frameNum = frameNum;
        }

        /**
         * Setters store references as given, with no null or range checks, and return this for
         * chaining.
         */
        public ImageSaveRequest setCr(ContentResolver cr) {
            this.cr = cr;
            return this;
        }

        public ImageSaveRequest setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImageSaveRequest setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public ImageSaveRequest setIsInDocRecog(String isInDocRecog) {
            this.isInDocRecog = isInDocRecog;
            return this;
        }

        public ImageSaveRequest setImageId(String imageId) {
            this.imageId = imageId;
            return this;
        }

        public ImageSaveRequest setImageQuality(int imageQuality) {
            this.imageQuality = imageQuality;
            return this;
        }

        public ImageSaveRequest setDate(long date) {
            this.date = date;
            return this;
        }

        public ImageSaveRequest setLocation(Location location) {
            this.location = location;
            return this;
        }

        public ImageSaveRequest setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Stores a copy of the array, so later changes to the caller's buffer do not reach the
         * request. A null argument leaves any earlier bytes in place instead of clearing them.
         */
        public ImageSaveRequest setJpeg(byte[] jpeg) {
            if (jpeg != null) {
                this.jpeg = jpeg.clone();
            }

            return this;
        }

        public ImageSaveRequest setWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageSaveRequest setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageSaveRequest setAddToMediaStore(boolean addToMediaStore) {
            isAddToMediaStore = addToMediaStore;
            return this;
        }

        public ImageSaveRequest setThumbnailMatchJpeg(boolean thumbnailMatchJpeg) {
            isThumbnailMatchJpeg = thumbnailMatchJpeg;
            return this;
        }

        public ImageSaveRequest setCaptureModeType(CaptureModeType captureModeType) {
            this.captureModeType = captureModeType;
            return this;
        }

        public ImageSaveRequest setPictureSavedCallback(RealStorageService.PictureSavedCallback pictureSavedCallback) {
            this.pictureSavedCallback = pictureSavedCallback;
            return this;
        }

        public ImageSaveRequest setSpecialFileType(int specialFileType) {
            this.specialFileType = specialFileType;
            return this;
        }

        public ImageSaveRequest setJpegLength(int jpegLength) {
            this.jpegLength = jpegLength;
            return this;
        }

        /**
         * Keeps the caller's ContentValues object itself, not a copy, so later edits by the caller
         * are visible here.
         */
        public ImageSaveRequest setMediaStoreValues(ContentValues values) {
            this.mediaStoreValues = values;
            return this;
        }

        public ImageSaveRequest setStageCapture(boolean stageCapture) {
            isStageCapture = stageCapture;
            return this;
        }

        public ImageSaveRequest setCameraLocation(int cameraLocation) {
            this.cameraLocation = cameraLocation;
            return this;
        }

        public ImageSaveRequest setCloudPhotoAlgoParam(int cloudPhotoAlgoParam) {
            this.cloudPhotoAlgoParam = cloudPhotoAlgoParam;
            return this;
        }

        public ImageSaveRequest setExifDescription(String description) {
            this.exifDescription = description;
            return this;
        }

        public int getFrameNum() {
            return frameNum;
        }

        public ContentResolver getCr() {
            return cr;
        }

        public boolean isAddToMediaStore() {
            return isAddToMediaStore;
        }

        public CaptureModeType getCaptureModeType() {
            return captureModeType;
        }

        public RealStorageService.PictureSavedCallback getPictureSavedCallback() {
            return pictureSavedCallback;
        }

        public int getSpecialFileType() {
            return specialFileType;
        }

        public int getJpegLength() {
            return jpegLength;
        }

        public boolean isThumbnailMatchJpeg() {
            return isThumbnailMatchJpeg;
        }

        public boolean isStageCapture() {
            return isStageCapture;
        }

        public int getCameraLocation() {
            return cameraLocation;
        }

        public int getCloudPhotoAlgoParam() {
            return cloudPhotoAlgoParam;
        }

        public String getTitle() {
            return title;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getIsInDocRecog() {
            return isInDocRecog;
        }

        public String getImageId() {
            return imageId;
        }

        public int getImageQuality() {
            return imageQuality;
        }

        public long getDate() {
            return date;
        }

        public Location getLocation() {
            return location;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getExifDescription() {
            return exifDescription;
        }

        @Override
        public String toString() {
            return "ImageSaveRequest{" +
                    "frameNum=" + frameNum +
                    ", cr=" + cr +
                    ", title='" + title + '\'' +
                    ", savePath='" + savePath + '\'' +
                    ", isInDocRecog='" + isInDocRecog + '\'' +
                    ", imageId='" + imageId + '\'' +
                    ", imageQuality=" + imageQuality +
                    ", date=" + date +
                    ", location=" + location +
                    ", orientation=" + orientation +
                    ", jpeg=" + Arrays.toString(jpeg) +
                    ", width=" + width +
                    ", height=" + height +
                    ", isAddToMediaStore=" + isAddToMediaStore +
                    ", isThumbnailMatchJpeg=" + isThumbnailMatchJpeg +
                    ", pictureSavedCallback=" + pictureSavedCallback +
                    ", specialFileType=" + specialFileType +
                    ", jpegLength=" + jpegLength +
                    ", captureModeType=" + captureModeType +
                    ", mediaStoreValues=" + mediaStoreValues +
                    '}';
        }
    }

    /**
     * Describes one recording to register: the resolver, file path and directory, content URI and
     * values, open descriptor, duration, optional latitude and longitude, and callbacks for URI
     * creation and bitmap release.
     */
    public static class VideoSaveRequest {
        /**
         * No constructor is declared, so every field starts at its Java default until a setter
         * runs.
         */
        ContentResolver resolver;
        /**
         * Becomes true as soon as either coordinate setter runs and never goes back to false.
         */
        private boolean isLocationSet = false;
        String path;
        String outFileStorageDir;
        Uri videoUri;
        OnUriGeneratedCallback uriGeneratedCallback;
        ContentValues values;
        /**
         * Stored as given; this class neither opens nor closes the descriptor.
         */
        FileDescriptor fileDescriptor;
        long duration;
        private double latitude;
        private double longitude;
        /**
         * Starts at 0 until setCameraLocation is called, as in the image request.
         */
        private int cameraLocation = 0;
        BitmapReleaseService.BitmapReleaseCallback bitmapReleaseCallback;

        public VideoSaveRequest setResolver(ContentResolver resolver) {
            this.resolver = resolver;
            return this;
        }

        public VideoSaveRequest setPath(String path) {
            this.path = path;
            return this;
        }

        public VideoSaveRequest setOutFileStorageDir(String outFileStorageDir) {
            this.outFileStorageDir = outFileStorageDir;
            return this;
        }

        public VideoSaveRequest setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            return this;
        }

        public VideoSaveRequest setUriGeneratedCallback(OnUriGeneratedCallback uriGeneratedCallback) {
            this.uriGeneratedCallback = uriGeneratedCallback;
            return this;
        }

        public VideoSaveRequest setValues(ContentValues values) {
            this.values = values;
            return this;
        }

        public VideoSaveRequest setFileDescriptor(FileDescriptor fileDescriptor) {
            this.fileDescriptor = fileDescriptor;
            return this;
        }

        /**
         * Stored as a raw long with no unit conversion or check.
         */
        public VideoSaveRequest setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Calling only setLatitude(48.8) still sets isLocationSet, so getLongitude then returns
         * the default 0.0 alongside it.
         */
        public VideoSaveRequest setLatitude(double latitude) {
            this.isLocationSet = true;
            this.latitude = latitude;
            return this;
        }

        public VideoSaveRequest setLongitude(double longitude) {
            this.isLocationSet = true;
            this.longitude = longitude;
            return this;
        }

        public VideoSaveRequest setCameraLocation(int cameraLocation) {
            this.cameraLocation = cameraLocation;
            return this;
        }

        public VideoSaveRequest setBitmapReleaseCallback(BitmapReleaseService.BitmapReleaseCallback
                                                                 bitmapReleaseCallback) {
            this.bitmapReleaseCallback = bitmapReleaseCallback;
            return this;
        }

        public BitmapReleaseService.BitmapReleaseCallback getBitmapReleaseCallback() {
            return bitmapReleaseCallback;
        }

        public int getCameraLocation() {
            return cameraLocation;
        }

        public boolean isLocationSet() {
            return isLocationSet;
        }

        public String getPath() {
            return path;
        }

        public String getOutFileStorageDir() {
            return outFileStorageDir;
        }

        public ContentResolver getResolver() {
            return resolver;
        }

        public Uri getVideoUri() {
            return videoUri;
        }

        public OnUriGeneratedCallback getUriGeneratedCallback() {
            return uriGeneratedCallback;
        }

        public ContentValues getValues() {
            return values;
        }

        public FileDescriptor getFileDescriptor() {
            return fileDescriptor;
        }

        public long getDuration() {
            return duration;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
