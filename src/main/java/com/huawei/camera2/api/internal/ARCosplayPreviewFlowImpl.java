/*
 * Extends the base AR preview flow so that the face beauty level key is kept locally as a rounded
 * int and pushed to a registered listener, instead of being passed to the base class. All other
 * keys go to the base class unchanged.
 */
package com.huawei.camera2.api.internal;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.Log;

public class ARCosplayPreviewFlowImpl extends BaseARPreviewFlowImpl {
    private static final String TAG = ARCosplayPreviewFlowImpl.class.getSimpleName();
    private int beautyLevel = 0;
    private PreviewStateChangedListener stateChangedListener;

    public interface PreviewStateChangedListener {
        void onBeautyLevelChanged(int beautyLevel);
    }

    public ARCosplayPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int mainModeId) {
        super(cameraService, startPreviewInterface, mainModeId);
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        try {
            // A null value for the beauty key goes to super.setParameter rather than being
            // dropped.
            if (CaptureMetadataKeys.faceBeautyLevel.equals(key) && value != null) {
                // The value is parsed from its string form and rounded, so 2.6 becomes 3.
                // Unparsable text throws NumberFormatException, which is logged and leaves the
                // previous level and the listener untouched.
                this.beautyLevel = Math.round(Float.valueOf(value.toString()).floatValue());
                Log.debug(TAG, Log.Domain.SET, "Set beauty level=" + this.beautyLevel);
                if (this.stateChangedListener != null) {
                    this.stateChangedListener.onBeautyLevelChanged(this.beautyLevel);
                }
            } else {
                super.setParameter(key, value);
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, Log.Domain.MISC, "Float parse exception " + e.getLocalizedMessage());
        }
    }

    public synchronized void setPreviewListener(PreviewStateChangedListener listener) {
        this.stateChangedListener = listener;
    }
}
