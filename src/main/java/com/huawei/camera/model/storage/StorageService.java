package com.huawei.camera.model.storage;

import android.location.Location;

/**
 * Types the camera1 capture path uses to hand a taken picture to storage: what to save and who to
 * tell once the file is written.
 */
public interface StorageService {

    /**
     * Told the file path of a picture once it has been saved.
     */
    interface PictureSavedCallback {
        /**
         * Called when the picture is on disk.
         *
         * @param filepath path of the saved file
         */
        void onPictureSaved(String filepath);
    }

    /**
     * Everything needed to save one JPEG: its bytes, name, folder, size, flags, location and
     * orientation, and the callback to tell when it is saved. Processors read and replace the
     * fields before the picture is stored.
     */
    class ImageSaveInformation {
        /**
         * The fields are public and non-final so processors can replace them in place before the
         * picture is stored.
         */
        public byte[] mJpegData;
        public String mTitle;
        public String mSavePath;
        public int mWidth;
        public int mHeight;
        public boolean mIsHdr;
        public boolean mHasDepthInfo;
        public Location mLocation;
        public int mOrientation;
        public boolean mIsAddToMediaStore;
        public PictureSavedCallback mPictureSavedCallback;

        /**
         * Holds the details of one picture to save.
         *
         * @param jpegData the JPEG bytes
         * @param title file title without extension
         * @param savePath folder to save in
         * @param width picture width
         * @param height picture height
         * @param isHdr whether it was taken in HDR
         * @param hasDepthInfo whether the JPEG carries depth data
         * @param location where it was taken, or null
         * @param orientation orientation in degrees
         * @param isAddToMediaStore whether to add it to the media store
         * @param pictureSavedCallback told when it is saved, or null
         */
        public ImageSaveInformation(byte[] jpegData, String title, String savePath, int width, int height,
                boolean isHdr, boolean hasDepthInfo, Location location, int orientation, boolean isAddToMediaStore,
                PictureSavedCallback pictureSavedCallback) {
            // References are kept as given: the JPEG array is not copied, so later changes to the
            // caller's array show here. Location and callback may be null.
            mJpegData = jpegData;
            mTitle = title;
            mSavePath = savePath;
            mWidth = width;
            mHeight = height;
            mIsHdr = isHdr;
            mHasDepthInfo = hasDepthInfo;
            mLocation = location;
            mOrientation = orientation;
            mIsAddToMediaStore = isAddToMediaStore;
            mPictureSavedCallback = pictureSavedCallback;
        }
    }
}
