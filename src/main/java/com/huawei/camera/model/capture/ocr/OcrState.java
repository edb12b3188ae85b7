/*
 * Base class for the states of the OCR flow. Each state shows its own tip when started, marks
 * itself paused when stopped, and asks OcrService for a transition only while not paused, so a
 * stopped state cannot switch states from late callbacks. By default an autofocus stop moves to
 * frame decoding when the network is reachable and the user preference allows network use.
 * Subclasses supply the tip resource and may override focus handling, the return to idle, and
 * start or stop.
 */
package com.huawei.camera.model.capture.ocr;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.ConnectivityUtil;

import java.util.List;

public abstract class OcrState {

    /**
     * The "ocr_network_allow" key is read on each focus stop and defaults to false, so
     * onAutoFocusStop does not start decoding until it is set true.
     */
    SharedPreferences mPreferences = PreferenceManager
            .getDefaultSharedPreferences(AppUtil.getContext());

    protected CameraContext mCameraContext;

    protected OcrService mOcrService;

    protected boolean mPaused;

    public OcrState(CameraContext cameraContext, OcrService ocrService) {
        this.mCameraContext = cameraContext;
        this.mOcrService = ocrService;
    }

    public void onStart() {
        this.mPaused = false;
        if (mOcrService != null) {
            this.mOcrService.showOcrTip(getTipsResId());
        }
    }

    public void onStop() {
        this.mPaused = true;
    }

    /**
     * By default a continuous-focus stop is handled exactly like a completed autofocus.
     */
    public void onAutoFocusMoveStop() {
        onAutoFocusStop();
    }

    public void onAutoFocusStop() {
        if (ConnectivityUtil.isNetworkAvailable() && networkAccessAllowed()) {
            onOcrStateChange(new OcrDecodingFrameState(mCameraContext, mOcrService));
        }
    }

    private boolean networkAccessAllowed() {
        return mPreferences.getBoolean("ocr_network_allow", false);
    }

    /**
     * Joins one line per result, original or translated text, with newlines and no trailing
     * newline; a null text becomes an empty line, so line positions keep matching result
     * positions. Example: texts "a", null and "b" give "a", an empty line and "b"; a null or empty
     * list gives an empty string.
     */
    protected String genContent(List<OcrResult> results, boolean isOrigin) {
        String content;
        if (CollectionUtil.isEmptyCollection(results)) {
            content = "";
        } else {
            StringBuffer translateContent = new StringBuffer();
            for (int i = 0; i < results.size(); i++) {
                String text = isOrigin ? results.get(i).getText() : results.get(i)
                        .getTranslatedText();
                translateContent.append(text != null ? text : "");
                if (i != results.size() - 1) {
                    translateContent.append("\n");
                }
            }
            content = translateContent.toString();
        }
        return content;
    }

    abstract protected int getTipsResId();

    public void onOcrStateChange(OcrState newOcrState) {
        if (mOcrService != null && !this.mPaused) {
            mOcrService.onOcrStateChange(newOcrState);
        }
    }

    /**
     * Does nothing by default; only states that can return to idle override it.
     */
    public void toIdleState() {

    }

    /**
     * Posts to the UI thread because states may be started from the translate handler thread; the
     * activity must be a CameraActivity or the cast fails.
     */
    protected void keepScreenOn() {
        // keep screen on while OCRing.
        final CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraActivity.keepScreenOn();
            }
        });
    }

    protected void keepScreenOnAwhile() {
        final CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
        cameraActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cameraActivity.keepScreenOnAwhile();
            }
        });
    }
}
