package com.huawei.camera.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.huawei.camera.model.storage.StorageService;

/*
 * 3rd party result data used to send picture to 3rd party
 * 
 */
public class ThirdPartyResultData {
    private byte[] mData;
    private Bitmap mThumbnail;
    private Uri mUri;
    private String mCropValue;
    private String mMimeType;
    private StorageService.ImageSaveInformation mSaveInfo;

    /**
     * third party result data constructor. {@link ThirdPartyResultData}
     * 
     * @param thumbnail the thumbnail
     * @param data the image data
     * @param uri the image save URI
     * @param cropValue crop value
     * @param mimeType mime type
     * @param saveInfo image information
     */
    public ThirdPartyResultData(Bitmap thumbnail, byte[] data, Uri uri, String cropValue, String mimeType,
            StorageService.ImageSaveInformation saveInfo) {
        // Every argument is stored as given, with no null checks. Any getter may therefore return
        // null.
        mThumbnail = thumbnail;
        mData = data;
        mUri = uri;
        mCropValue = cropValue;
        mMimeType = mimeType;
        mSaveInfo = saveInfo;
    }

    /**
     * get image data
     * 
     * @return byte array of image data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * get image save uri
     * 
     * @return the image save uri
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * get thumb nail data {@link Bitmap}
     * 
     * @return thumb nail data
     */
    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    /**
     * get crop value
     * 
     * @return crop value
     */
    public String getCropValue() {
        return mCropValue;
    }

    /**
     * get mime type
     * 
     * @return the mime type
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * get image information
     * 
     * @return {@link StorageService.ImageSaveInformation}
     */
    public StorageService.ImageSaveInformation getSaveInfo() {
        return mSaveInfo;
    }
}
