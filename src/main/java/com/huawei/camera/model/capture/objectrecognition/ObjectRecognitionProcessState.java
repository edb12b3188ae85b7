/*
 * Holds the result of one object-recognition capture. The constructor decodes a downsampled
 * thumbnail from the JPEG bytes and wraps it, together with the full bytes, in a
 * ThirdPartyResultData that getResultData returns. Both stopCapture and onStop tell the mode that
 * capture finished; stopCapture also switches the mode back to preview.
 */
package com.huawei.camera.model.capture.objectrecognition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.ThirdPartyResultData;
import com.huawei.camera.util.Util;

public class ObjectRecognitionProcessState extends AbstractCaptureState {

    /**
     * Built once in the constructor. Its thumbnail is null when any lookup in create3rdThumbnail
     * fails, and its last four constructor arguments are null.
     */
    private ThirdPartyResultData mResultData;

    public ObjectRecognitionProcessState(CaptureMode captureMode, byte[] data) {
        super(captureMode);
        Bitmap first3rdThumbnail = create3rdThumbnail(data);
        mResultData = new ThirdPartyResultData(first3rdThumbnail, data, null, null, null, null);
    }

    @Override
    public boolean stopCapture() {
        mCaptureMode.notifyCaptureFinished();
        mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("OR", "call ObjectRecognitionProcessState.notifyCaptureFinished");
        mCaptureMode.notifyCaptureFinished();
    }

    /**
     * Returns null rather than throwing when the screen-nail or picture-size parameter is missing,
     * or when the size string does not parse.
     */
    private Bitmap create3rdThumbnail(byte[] data) {
        Bitmap thumbnail = null;
        CameraScreenNailParameter screenNailParameter = getCurrentMode().getCurrentParameter(
                CameraScreenNailParameter.class);
        if (screenNailParameter == null) {
            return thumbnail;
        }
        Parameter pictureSizeParameter = getCurrentMode().getCurrentParameter(
                PictureSizeParameter.class);
        if (pictureSizeParameter == null) {
            return thumbnail;
        }
        String pictureSizeString = (String) pictureSizeParameter.get();
        Size pictureSize = Util.convertSizeStringToSize(pictureSizeString);
        if (pictureSize == null) {
            return thumbnail;
        }
        // Ratio of picture width to preview layout width, rounded up and then down to a power of
        // two for inSampleSize. For example, 4160/1080 = 3.85 gives ceil 4 and sample size 4,
        // while 3000/1080 = 2.78 gives ceil 3 and highestOneBit 2.
        double scaleHeight = (double) pictureSize.mWidth
                / screenNailParameter.getPreviewLayoutWidth();
        scaleHeight = Math.ceil(scaleHeight);
        int inSampleSize = Integer.highestOneBit((int) scaleHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // BitmapFactory returns null if the bytes cannot be decoded, which leaves the result with
        // a null thumbnail.
        thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return thumbnail;
    }

    public ThirdPartyResultData getResultData() {
        return mResultData;
    }

}
