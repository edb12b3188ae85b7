/*
 * Drives the OCR translation flow as a state machine: it holds the current OcrState, and every
 * transition goes through onOcrStateChange, which stops the old state before starting the new one.
 * Camera autofocus callbacks are forwarded to the current state, which decides whether to start
 * decoding a frame. onResume restarts the current state and, when the OCR engine initialized, sets
 * up the translate client and registers both focus listeners; onPause drops back to a fresh idle
 * state and undoes that setup. States reach the UI through the crop-view, result and tip methods
 * here.
 */
package com.huawei.camera.model.capture.ocr;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusEventListenerAdapter;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.ui.component.ocr.OcrComponent;
import com.huawei.camera.util.Log;

public class OcrService {
    private static final String TAG = "CAMERA3_" + OcrService.class.getSimpleName();
    private OcrState mState;
    private OcrComponent mOcrComponent;
    private CameraContext mCameraContext;
    private boolean mPaused;
    /**
     * Forwarded to the current state on every completed autofocus, whatever the success flag says.
     */
    private AutoFocusEventListener mAutoFocusEventListener = new AutoFocusEventListenerAdapter() {
        @Override
        public void onAutoFocus(boolean success) {
            Log.v(TAG, "onAutoFocus stop");
            if (mState != null) {
                mState.onAutoFocusStop();
            }
        }
    };

    /**
     * Set on a move start and cleared on the matching stop, so a stop event with no preceding
     * start is not passed to the state, and repeated stops after one start reach it only once.
     */
    private boolean mIsAutoFocusMoving = false;
    private AutoFocusMoveEventListener mAutoFocusMoveEventListener = new AutoFocusMoveEventListener() {

        @Override
        public void onAutoFocusMoving(boolean start) {
            if (start) {
                mIsAutoFocusMoving = true;
            }
            // only report a stop that follows a start
            if (!start && mIsAutoFocusMoving) {
                mIsAutoFocusMoving = false;
                Log.v(TAG, "onAutoFocusMove stop");
                if (mState != null) {
                    mState.onAutoFocusMoveStop();
                }
            }
        }
    };

    public OcrService(CameraContext cameraContext, OcrComponent ocrComponent) {
        this.mCameraContext = cameraContext;
        this.mOcrComponent = ocrComponent;
        // The initial idle state is not started here; onResume later calls its onStart, which
        // shows its tip.
        mState = new OcrIdleState(cameraContext, this);
    }

    /**
     * The old state's onStop sets its paused flag, so any callback it still has pending is ignored
     * by OcrState.onOcrStateChange once the switch is done.
     */
    public void onOcrStateChange(OcrState newOcrState) {
        if (mState != null) {
            mState.onStop();
        }
        mState = newOcrState;
        mState.onStart();
    }

    public void toIdleState() {
        if (mState != null) {
            mState.toIdleState();
        }
    }

    public void onResume() {
        mPaused = false;
        if (mState != null) {
            mState.onStart();
        }
        // Setup happens only when the engine initialized, the same check onPause uses, so add and
        // remove calls stay paired. The casts below require the camera context to also implement
        // CameraListener.
        if (!OcrEngineService.getInstance().isInitializeOcrSucess()) {
            Log.e(TAG, "OCR engine initialize failed!");
        } else {
            initTranslateClient();
            ((CameraListener) mCameraContext).addAutoFocusEventListener(mAutoFocusEventListener);

            // adding the listener for custom auto focus move event
            ((CameraListener) mCameraContext)
                    .addAutoFocusMoveEventListener(mAutoFocusMoveEventListener);
        }
    }

    private void initTranslateClient() {
        BaiduTranslateService.getInstance().initTranslateClient(
                mCameraContext.getActivity().getApplicationContext(), true);
    }

    private void releaseTranslateClient() {
        BaiduTranslateService.getInstance().releaseTranslateClient();
        Log.i(TAG, "exit translator");
    }

    public void onPause() {
        this.mPaused = true;
        // Switching to a fresh idle state stops whatever state was running, so its late translate
        // replies are dropped before the client is released.
        onOcrStateChange(new OcrIdleState(mCameraContext, this));
        if (OcrEngineService.getInstance().isInitializeOcrSucess()) {
            releaseTranslateClient();

            ((CameraListener) mCameraContext)
                    .removeAutoFocusEventListener(mAutoFocusEventListener);

            // removing the listener for custom auto focus move event
            ((CameraListener) mCameraContext)
                    .removeAutoFocusMoveEventListener(mAutoFocusMoveEventListener);
        }
    }

    public View getCropView() {
        return this.mOcrComponent.findViewById(R.id.ocr_crop_view);
    }

    public void showOcrResult(String mResult) {
        mOcrComponent.showOcrResult(mResult);
    }

    public void showOcrTip(int resId) {
        mOcrComponent.showOcrTip(resId);
    }
}
