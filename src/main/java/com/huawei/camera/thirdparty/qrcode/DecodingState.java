/*
 * Runs one decode of a captured preview frame off the main thread, then moves the activity on. A
 * result that matches the requested type leads to the detail state, and anything else leads back
 * to idle. Both exits go through the activity, which hands them to its current state, which is
 * this one.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.huawei.camera.controller.QRcode.QRCodeDecodeController;
import com.huawei.camera.util.Log;

/**
 * The state indicates qr code is decoding.
 */
public class DecodingState extends QrCodeState {

    public DecodingState(final QrCodeActivity activity, final QrCodePreview preview, final byte[] data) {
        Log.d(TAG, "enter DecodingState");
        mActivity = activity;
        mPreview = preview;
        // The fields must be set before this call, because the task reads mPreview and mActivity
        // once it runs.
        new DecodeTask().execute(data);
    }

    @Override
    public boolean showDetail(final Object result) {
        mActivity.onQrCodeStateChanged(new ShowingDetailState(mActivity, mPreview, result));
        return true;
    }

    @Override
    public boolean goToIdle() {
        mActivity.onQrCodeStateChanged(new IdleState(mActivity, mPreview));
        return true;
    }

    /**
     * Decode qr code in background.
     */
    private class DecodeTask extends AsyncTask<byte[], Void, Object> {

        @Override
        protected Object doInBackground(final byte[]... params) {
            Camera.Size size = mPreview.getPreviewSize();
            Rect rect = mActivity.getValidQrCodeRect();
            // The activity supplies the crop rect in preview-frame coordinates, scaled against the
            // current preview size.
            Object result = QRCodeDecodeController.getDecodeResult(params[0], size.width, size.height, rect);
            return result;
        }

        @Override
        protected void onPostExecute(final Object result) {
            Log.d(TAG, "decode result = " + result);
            if (result == null) {
                mActivity.goToIdle();
            } else {
                String type = QRCodeDecodeController.parseType(result);
                Log.d(TAG, "decode type = " + type);
                
                String target = mActivity.getIntent().getStringExtra("type");
                // With no type extra on the launching intent, any result is accepted. Otherwise, a
                // decoded type that differs or is unknown sends the scanner back to idle.
                if ((type != null && type.equals(target)) || target == null) {
                    mActivity.showDetail(result);
                } else {
                    Log.d(TAG, String.format("target type: %s, decoded type: %s", target, type));
                    mActivity.goToIdle();
                }
            }

        }

    }

}
