package com.huawei.camera.controller.QRcode;

import android.graphics.Rect;
import android.hardware.Camera;

import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.QrCodeParameter;
import com.huawei.camera.util.Log;

/**
 * QRCode decoding state  class, recognize the QRCode in the preview data.
 */
public class DecodingState extends BaseState {

    private static final String TAG = "CAMERA3_" + DecodingState.class.getSimpleName();

    /**
     * Up to this many re-registrations after a failed decode before giving up, so at most three
     * decode passes per scan.
     */
    private static final int MAX_DECODE_CNT = 2;

    /**QRCode re-decode count */
    private int mReDecodeCount = 0;

    /**Number of times in the process of decoding QRCode, before the start of the scanning process, this value automatically add 1.*/
    private int mTicks = 0;

    private PreviewSizeParameter mPreviewSizeParameter;

    private QrCodeParameter mQrCodeParameter;

    private boolean mPaused = false;

    /**
     * Preview data callback in the process of decoding QRCode.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        /**
         * Decodes the QR code area of a preview frame.
         *
         * @param data preview frame data.
         * @param camera the camera delivering the frame.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Frames that arrive after onPause are ignored, because cancelling the callback may
            // not stop one already in flight.
            if (!mPaused) {
                int previewWidth = mPreviewSizeParameter.get().width;

                int previewHeight = mPreviewSizeParameter.get().height;

                Rect decodeRect = mQRCodeDecodeController.getQRCodeDecodeRect(previewWidth, previewHeight);

                // mTicks goes with the frame so that a late failure from an earlier scan can be
                // told apart and ignored.
                mQRCodeDecodeController.decode(data, previewWidth, previewHeight, decodeRect, mTicks);

            }
        }
    };

    /**
     * DecodeState Construction method.
     *
     * @param controller The QRCode recognition controller.
     */
    public DecodingState(QRCodeDecodeController controller) {
        super(controller);
        mPreviewSizeParameter = mCameraContext.getParameter(PreviewSizeParameter.class);
        mQrCodeParameter = mCameraContext.getParameter(QrCodeParameter.class);
    }

    /**
     * Activity pause callback, stops receiving preview data.
     */
    @Override
    public void onPause() {
        mPaused = true;
        unregisterPreviewCallBack();
    }
    /**
     * Activity resume callback, starts receiving preview data again.
     */
    @Override
    public void onResume() {
        mPaused = false;
        registerPreviewCallBack();

    }

    /**
     * Set preview the data callback, and start get preview data used to recognition.
     */
    private void registerPreviewCallBack() {
        int preViewStatus = mCameraContext.getParameter(
                UiDisplayEventParameter.class).get();
        // Frames are asked for only when the UI display event is not 1 and the QR code setting is
        // "on"; otherwise nothing is requested and the state stays as it is.
        if (preViewStatus != 1 &&
                "on".equals(mQrCodeParameter.get())) {
            if (!mCameraContext.requestQRCodePreviewFrame(mPreviewCallback)) {
                Log.d(TAG, "QRCode,requestPreviewFrame failed");
                // If the frame request fails, scanning is abandoned by going back to idle.
                mQRCodeDecodeController.onDecodeStateChanged(new IdleState(mQRCodeDecodeController));
            }
        }
    }

    /**
     * Cancel the preview callback.
     */
    private void unregisterPreviewCallBack() {
        mCameraContext.cancelQRCodePreviewFrame(mPreviewCallback);
    }

    /**
     * Successfully decoded QRCode.
     *
     * @param data decoded QRCode result.
     * @param decodedResultType type of the decoded result.
     */
    @Override
    public void onDecodeSuccess(Object data, int decodedResultType) {
        mQRCodeDecodeController.onDecodeStateChanged(new ShowingResultState(mQRCodeDecodeController,
                data, decodedResultType));
    }

    /**
     * Failed to decoded QRCode.
     *
     * @param ticks tick of the scan that failed.
     */
    @Override
    public void onDecodeFail(final int ticks) {
        // Failures from an older scan (stale ticks) are dropped. With MAX_DECODE_CNT 2, the first
        // two failures rescan, and the third goes to idle.
        if (ticks == mTicks) {
            if (needToRescan()) {
                registerPreviewCallBack();
                ++mReDecodeCount;
            } else {
                mQRCodeDecodeController.onDecodeStateChanged(new IdleState(mQRCodeDecodeController));
            }
        }
    }

    private boolean needToRescan() {
        return mReDecodeCount < MAX_DECODE_CNT;
    }

    @Override
    public void onQRCodeScanningStart() {
        // A new scan resets the retry budget and bumps the tick, so results from earlier scans go
        // stale.
        mReDecodeCount = 0;
        ++mTicks;
        registerPreviewCallBack();
    }

}
