/*
 * Runs back-camera panorama on the Morpho engine through preview, capturing and saving states
 * built by BackPanoramaStateFactory. A gate flag lets only one capture start until
 * onCaptureAvailable reopens it. Orientation changes and real direction changes only mark the
 * engine for rebuilding; the new engine is built at the start of the next capture that the gate
 * allows.
 */
package com.huawei.camera.model.capture.panorama.back;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.panorama.PanoramaMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.algo.back.MorphoPanorama;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.SmileCaptureParameter;
import com.huawei.camera.model.parameter.menu.TouchSnapshotParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;

public class BackPanoramaMode extends PanoramaMode {

    private boolean mNeedRestartMorphoPanorama = false;
    private String mDirectionValue;
    // False while a capture is in progress.
    private boolean mCaptureAvailable = true;
    
    /**
	 * Constructor to create back-camera panorama mode.
	 * 
	 * @param context The camera context.
	 */
    public BackPanoramaMode(CameraContext context) {
        super(context);
        mParameters.add(BackPanoramaParameter.class);
        // Baseline that onParameterChanged compares new direction values against.
        mDirectionValue = getCurrentParameter(PanoramaDirectionParameter.class).get();
        mParameters.addIgnored(MireNoParameter.class);
        mParameters.addIgnored(SmileCaptureParameter.class);
        mParameters.addIgnored(TouchSnapshotParameter.class);
        mPanoramaInterface = new MorphoPanorama(mCameraContext, this);
        mPanoramaStateFactory = new BackPanoramaStateFactory();
    }

    @Override
    public void onResume() {
        // On the first resume the preview state becomes current; on later resumes the current
        // state is restarted. Either way onStart runs before the base resume.
        if (mCurrentState == null) {
            mCurrentState = getState(PanoramaPreviewState.class);
        }
        mCurrentState.onStart();
        super.onResume();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The engine is not rebuilt here; onCapture does it.
        mNeedRestartMorphoPanorama = true;
        super.onOrientationChanged(orientation);
    }

    @Override
    public boolean onCapture() {
        boolean res = false;
        if (mNeedRestartMorphoPanorama && mCaptureAvailable) {
            // Replaced only when the capture gate is open, so a capture in progress keeps its
            // engine.
            mPanoramaInterface = new MorphoPanorama(mCameraContext, this);
            mNeedRestartMorphoPanorama = false;
        }
        if (mCaptureAvailable) {
            mCaptureAvailable = false; 
            // While the gate is closed this method returns false without touching the state.
            mIsCaptureFinished = false;
            res = mCurrentState.onCapture();
        }
        return res;
    }

    @Override
    public void onParameterChanged(Parameter p, boolean immediatelyEffective) {
        if (mCurrentState != null && p instanceof PanoramaDirectionParameter) {
            // None is skipped because BackPanoramaPreviewState sets direction to none when it
            // stops; same-value and none changes are consumed here without reaching the base
            // class. Example: horizontal to vertical marks a rebuild and records vertical.
            if (!mDirectionValue.equalsIgnoreCase((String) p.get())
                    && !"none".equalsIgnoreCase((String) p.get())) {
                mNeedRestartMorphoPanorama = true;
                mDirectionValue = (String) p.get();
            }
        } else {
            super.onParameterChanged(p, immediatelyEffective);
        }
    }

    @Override
    public void onCaptureAvailable() {
        mCaptureAvailable = true;
        mIsCaptureFinished = true;
    }

    public boolean isCaptureAvailable() {
        return mCaptureAvailable;
    }

    public void setCaptureAvailable(boolean captureAvailable) {
        mCaptureAvailable = captureAvailable;
    }

    @Override
    public boolean allRequestHasBeenTaken() {
        // Delegates to the Morpho engine, the only engine type this class assigns.
        return ((MorphoPanorama) mPanoramaInterface).allRequestHasBeenTaken();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads the picture size after the base pause.
        mParameterManager.refreshParameters(false, PictureSizeParameter.class);
    }

}
