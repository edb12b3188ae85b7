/*
 * Runs one OCR pass over a single preview frame. onStart keeps the screen on and registers a
 * one-shot preview callback. The frame is handed to a background-looper handler, which rotates it
 * to the display orientation, crops it to the crop view scaled into preview pixels, converts it to
 * a Bitmap and passes it to a new ThocrThread. The thread's listener moves the OCR service to a
 * translating state with the recognised lines, or to a fail state. onStop cancels the thread,
 * interrupts the engine and calls keepScreenOnAwhile. mPaused is checked at several points so a
 * stopped state neither starts work nor changes state.
 */
package com.huawei.camera.model.capture.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.HandlerThreadUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.YUVUtil;

import java.util.List;

public class OcrDecodingFrameState extends OcrState {

    private static final String TAG = "CAMERA3_" + OcrDecodingFrameState.class.getSimpleName();
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // Moves the frame work off the camera callback onto the HandlerThreadUtil looper; data
            // and camera are captured as finals.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mPaused)
                        return;
                    Log.v(TAG, "OcrService got a previewFrame");
                    // If the engine did not start, the frame is dropped. This class requests no
                    // further frame, because the callback is one-shot.
                    if (!OcrEngineService.getInstance().isInitializeOcrSucess()) {
                        Log.d(TAG, "mInitializeOcrSucess failed");
                        return;
                    }
                    Camera.Parameters parameters = camera.getParameters();
                    int previewWidth = parameters.getPreviewSize().width;
                    int previewHeight = parameters.getPreviewSize().height;
                    int mDisplayOrientation = mCameraContext
                            .getParameter(DisplayOrientationParameter.class).get();
                    Log.v(TAG, "Display Orientation" + mDisplayOrientation);
                    byte[] rotatedData = YUVUtil.rotateYuv(data, previewWidth, previewHeight,
                            mDisplayOrientation);

                    // For 90 or 270 degrees, width and height swap to match the rotated buffer;
                    // for example, 1920x1080 becomes 1080x1920.
                    int tempHeight = previewHeight;
                    if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                        previewHeight = previewWidth;
                        previewWidth = tempHeight;
                    }

                    // Maps screen pixels to preview pixels using width only. A 720-wide rotated
                    // preview on a 1080-pixel-wide screen gives 0.667, so a crop view left edge of
                    // 300 becomes 200.
                    float coefficient = previewWidth * 1.0f
                            / AppUtil.getScreenPixel().mWidth;
                    View cropView = mOcrService.getCropView();
                    // With no crop view, this frame yields no OCR and no state change.
                    if (cropView == null) {
                        return;
                    }
                    Rect cropRect = new Rect((int) (cropView.getLeft() * coefficient),
                            (int) (cropView.getTop() * coefficient),
                            (int) (cropView.getRight() * coefficient),
                            (int) (cropView.getBottom() * coefficient));

                    long time = System.currentTimeMillis();
                    Bitmap bitmap = YUVUtil.yuvToBitmap(rotatedData, previewWidth, previewHeight,
                            parameters.getPreviewFormat(), cropRect);
                    Log.v(TAG, "prepareBitmapData cost:" + (System.currentTimeMillis() - time));
                    // Checked again after the conversion, because a stop can arrive while it runs;
                    // this keeps a stopped state from starting a thread.
                    if (mPaused)
                        return;
                    // A new thread is created per frame, and mOcrThread keeps the latest one so
                    // that onStop can cancel it.
                    mOcrThread = new ThocrThread(OcrEngineService.getInstance().getThocrEngine(),
                            mListener, mCameraContext);
                    mOcrThread.prepareBitmapData(bitmap, null, coefficient);
                    mOcrThread.start();
                };
            });
        }
    };
    private ThocrThread.Listener mListener = new ThocrThread.Listener() {

        @Override
        public void onDecodeState(boolean decodeState, List<OcrResult> ocrResults) {
            if (mPaused)
                return;
            // A false decode state, or a result list that CollectionUtil reports as empty, both
            // lead to the fail state.
            if (!decodeState || CollectionUtil.isEmptyCollection(ocrResults)) {
                onOcrStateChange(new OcrTranslateFailState(mCameraContext, mOcrService));
            } else {
                onOcrStateChange(new OcrTranslatingState(mCameraContext, mOcrService, ocrResults));
            }
        }
    };
    private ThocrThread mOcrThread;
    /**
     * Each state instance creates its own handler on the shared looper from HandlerThreadUtil.
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());

    public OcrDecodingFrameState(CameraContext cameraContext, OcrService ocrService) {
        super(cameraContext, ocrService);
    }

    @Override
    public void onStart() {
        keepScreenOn();
        super.onStart();
        ((CameraManager) mCameraContext)._setOneShotPreviewCallback(mPreviewCallback);
    }

    @Override
    protected int getTipsResId() {
        return 2131493281;
    }

    @Override
    public void onStop() {
        super.onStop();
        // mOcrThread is still null if no frame got as far as starting a thread.
        if (mOcrThread != null) {
            mOcrThread.cancel();
        }
        // The shared engine is signalled whether or not this state started a thread.
        OcrEngineService.getInstance().getThocrEngine().SendInterruptSignal();
        keepScreenOnAwhile();
    }

    /**
     * Autofocus stop events are ignored in this state.
     */
    @Override
    public void onAutoFocusStop() {

    }

    @Override
    public void onAutoFocusMoveStop() {

    }
}
