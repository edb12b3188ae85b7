/*
 * Capture state entered after a picture is taken. It holds the JPEG bytes, a downsampled thumbnail
 * and the save information in a ThirdPartyResultData, which is built only when a
 * CameraEntryParameter is present. stopCapture tells the mode that capture finished and hands
 * control back to a new PreviewState.
 */
package com.huawei.camera.model.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.ThirdPartyResultData;
import com.huawei.camera.util.Util;

/**
 * In this state, the captured picture and its thumbnail are kept as the
 * result data for a third-party caller.
 */
public class PhotoReviewState extends AbstractCaptureState {

    private ThirdPartyResultData mResultData;
    /**
     * Field initializers run after super(captureMode) returns and before the constructor body, so
     * this lookup is already done when the null check below runs.
     */
    private CameraEntryParameter mCameraEntryParameter = getCurrentMode()
            .getCurrentParameter(CameraEntryParameter.class);

    public PhotoReviewState(CaptureMode captureMode, byte[] jpegData, StorageService.ImageSaveInformation saveInformation) {
        super(captureMode);
        // Without an entry parameter mResultData stays null, and getResultData then returns null.
        if (mCameraEntryParameter != null) {
            mResultData = new ThirdPartyResultData(create3rdThumbnail(jpegData), jpegData,
                    mCameraEntryParameter.getExtraOutput(), mCameraEntryParameter.getCropValue(), null, saveInformation);
        }
    }

    @Override
    public boolean stopCapture() {
        mCaptureMode.notifyCaptureFinished();
        // Leaving review always goes to a new preview state and always reports true.
        mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
        return true;
    }

    private Bitmap create3rdThumbnail(byte[] jpegData) {

        CameraScreenNailParameter screenNailParameter = getCurrentMode().getCurrentParameter(
                CameraScreenNailParameter.class);
        // Each missing input (screen nail, picture size, or a size string that does not convert)
        // returns null, so the result data can carry a null thumbnail.
        if (screenNailParameter == null) {

            return null;
        }
        Parameter pictureSizeParameter = getCurrentMode().getCurrentParameter(PictureSizeParameter.class);
        if (pictureSizeParameter == null) {

            return null;
        }

        Size pictureSize =Util.convertSizeStringToSize((String) pictureSizeParameter.get());
        if (pictureSize == null) {
            return null;
        }

        // Downsample so the decoded width roughly matches the preview layout width.
        int screenNailWidth = screenNailParameter.getPreviewLayoutWidth();
        // The width ratio is rounded up, then cut down to a power of two by highestOneBit. For
        // example, 4160 / 1080 = 3.85 gives ceil 4 and a sample size of 4, while a ratio of 3
        // gives 2. A picture no wider than the layout gives 1, so it is not downsampled.
        int inSampleSize = Integer.highestOneBit((int) Math.ceil(((double) pictureSize.mWidth / screenNailWidth)));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
    }

    public ThirdPartyResultData getResultData() {
        return mResultData;
    }


}
