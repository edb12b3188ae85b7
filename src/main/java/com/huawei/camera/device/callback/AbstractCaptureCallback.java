/*
 * Base capture callback that keeps a list of file titles, a location read once at construction,
 * and chains of processors for each captured JPEG. The constructor creates title 0 and registers
 * either the given async processor or a default one that hands the JPEG to MediaSaveManager for
 * asynchronous storing. onProcessCaptureData posts work to the device manager's async callback
 * handler, where async processors run in order and post processors then see the final bytes.
 * Preprocessors run synchronously on the caller's thread. Most other hooks are no-ops or fixed
 * answers that subclasses override.
 */
package com.huawei.camera.device.callback;

import android.graphics.Bitmap;
import android.location.Location;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.SaveThumbnailParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.MediaNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * implement interface of icapturecallback.
 */
public abstract class AbstractCaptureCallback implements ICaptureCallback {
    /**
     * Registered by the constructor only when it receives a null async processor, so a capture
     * always has at least one processor that stores the picture.
     */
    private DefaultPictureSaveAsynProcessor mDefaultPictureSaveAsynProcessor = new DefaultPictureSaveAsynProcessor();
    /**
     * Only stored and returned here; its meaning is left to callers.
     */
    private int mInterruptMode = 0;
    /**
     * Created lazily on the first add; processors run in the order they were added.
     */
    public List<AsynProcessor> mAsynProcessors;
    private CameraContext mCameraContext;
    private List<PostProcessor> mPostProcessors;
    private List<PreProcessor> mPreProcessors;
    private Location mLocation;
    private List<String> mTitleList;

    /**
     * parameter of the context of camera.
     *
     * @param cameraContext the context of the camera
     * @param asynProcessor asyn processor
     */
    protected AbstractCaptureCallback(CameraContext cameraContext, AsynProcessor asynProcessor) {
        mCameraContext = cameraContext;
        // Read once, so getLocation returns this same value for every picture of the capture.
        mLocation = cameraContext.getParameter(LocationParameter.class).getCurrentLocation();
        mTitleList = new ArrayList<>();
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers; the base version makes title index 0.
        generateTitle(); // generate title
        if (asynProcessor == null) {
            addAsynProcessor(mDefaultPictureSaveAsynProcessor);
        } else {
            addAsynProcessor(asynProcessor);
        }
    }

    /**
     * parameter is the context of the camera.
     *
     * @param cameraContext the context of the camera
     */
    protected AbstractCaptureCallback(CameraContext cameraContext) {
        this(cameraContext, null);
    }

    /**
     * Title is derived from the current time in milliseconds.
     */
    protected void generateTitle() {
        mTitleList.add(MediaNameUtil.createJpegName(System.currentTimeMillis()));
    }

    /**
     * Null is ignored and duplicates are kept, so the same processor added twice runs twice.
     */
    public void addAsynProcessor(AsynProcessor asynProcessor) {
        if (asynProcessor != null) {
            if (mAsynProcessors == null) {
                mAsynProcessors = new ArrayList<>();
            }
            mAsynProcessors.add(asynProcessor);
        }
    }

    @Override
    public void addPostProcessor(PostProcessor postProcessor) {
        if (postProcessor != null) {
            if (mPostProcessors == null) {
                mPostProcessors = new ArrayList<>();
            }
            mPostProcessors.add(postProcessor);
        }
    }

    @Override
    public boolean finishOnPause() {
        return false;
    }

    @Override
    public boolean onProcessCaptureData(final StorageService.ImageSaveInformation imageSaveInformation) {
        // Returns true at once; processing happens later on the async callback handler, not on the
        // calling thread.
        DeviceManager.instance().getCameraAsynCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                // photo process. AsynProcessor can be used to implement special process function.
                // for special process mode
                if (!CollectionUtil.isEmptyCollection(mAsynProcessors)) {
                    for (AsynProcessor processor : mAsynProcessors) {
                        // Each processor's return value replaces mJpegData, so the next processor
                        // works on its output; the default processor returns the bytes unchanged.
                        imageSaveInformation.mJpegData = processor.onProcess(imageSaveInformation);
                    }
                }
                // for special postprocess mode
                if (!CollectionUtil.isEmptyCollection(mPostProcessors)) {
                    // Post processors get the bytes left after every async processor has run;
                    // their return values are discarded.
                    for (PostProcessor postProcessor : mPostProcessors) {
                        postProcessor.onPostProcess(imageSaveInformation.mJpegData);
                    }
                }

            }
        });
        return true;
    }

    @Override
    public byte[] onPreprocessCaptureData(byte[] jpegData) {
        // With a null or empty list the input array is returned unchanged.
        if (!CollectionUtil.isEmptyCollection(mPreProcessors)) {
            for (PreProcessor preProcessor : mPreProcessors) {
                jpegData = preProcessor.onPreProcess(jpegData);
            }
        }
        return jpegData;
    }

    @Override
    public void onFakeDataReport(int currentNum, int totalNum) {
    }

    @Override
    public void onBestPhotoIndex(int bestPhotoIndex) {
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onThumbnail(Bitmap bitmap) {
    }

    @Override
    public Bitmap postProcessThumbnail(Bitmap bitmap) {
        // The bitmap and the full title list go to SaveThumbnailParameter when it exists; the
        // bitmap itself is returned unchanged.
        SaveThumbnailParameter saveThumbnailParameter = mCameraContext.getParameter(SaveThumbnailParameter.class);
        if (saveThumbnailParameter != null) {
            saveThumbnailParameter.set(bitmap, mTitleList);
        }
        return bitmap;
    }

    @Override
    public String getSavePath() {
        return StorageLocationManager.instance().getCurrentDirectory();
    }

    @Override
    public String getTitle(int pictureNum) {
        // Out-of-range indexes yield null instead of throwing; with only title 0 present,
        // getTitle(1) returns null.
        if (pictureNum < 0 || pictureNum >= mTitleList.size()) {
            return null;
        } else {
            return mTitleList.get(pictureNum);
        }
    }

    @Override
    public void addTitle(String title) {
        // Appended, so the new title takes the next index after the existing ones.
        mTitleList.add(title);
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public boolean isAddToMediaStore() {
        return true;
    }

    @Override
    public boolean isInterrupt() {
        return false;
    }

    @Override
    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    @Override
    public int getInterruptMode() {
        return mInterruptMode;
    }

    @Override
    public void setInterruptMode(int interruptMode) {
        mInterruptMode = interruptMode;
    }

    /**
     * Static nested class, so it holds no reference to the enclosing callback and works only from
     * the save information it receives.
     */
    private static class DefaultPictureSaveAsynProcessor implements ICaptureCallback.AsynProcessor {
        @Override
        public byte[] onProcess(StorageService.ImageSaveInformation saveInformation) {
            MediaSaveManager.instance().storeImageAync(
                    saveInformation.mJpegData, 0, saveInformation.mTitle, saveInformation.mSavePath,
                    saveInformation.mWidth, saveInformation.mHeight, saveInformation.mIsHdr,
                    saveInformation.mHasDepthInfo, saveInformation.mLocation, 0,
                    saveInformation.mIsAddToMediaStore, saveInformation.mPictureSavedCallback);
            // Returning the input bytes lets any later processor in the chain see the same JPEG.
            return saveInformation.mJpegData;
        }
    }
}
