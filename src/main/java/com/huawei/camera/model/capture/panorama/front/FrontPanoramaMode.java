/*
 * Front-camera panorama mode built on PanoramaMode, with FrontPanorama as the panorama engine and
 * FrontPanoramaStateFactory supplying the states. On resume it either starts a preview state or,
 * when the help screen must be shown, turns the help parameter on. onParameterChanged then moves
 * between the help state and the preview state as that parameter changes. It also swaps in a
 * mirror parameter that turns mirroring off, registers FrontPanorama's sensor on resume and
 * unregisters it on pause, and tracks whether a new capture may start.
 */
package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.FrontPanoramaHelpState;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.panorama.PanoramaMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.algo.front.FrontPanorama;
import com.huawei.camera.model.capture.panorama.algo.front.FrontPanoramaBeautyAlgo;
import com.huawei.camera.model.parameter.AbstractParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.FrontPanoramaHelpParameter;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.model.parameter.PanoramaThumbnailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;

import java.util.List;

public class FrontPanoramaMode extends PanoramaMode {

    /**
     * Set false by onCapture and true again by onCaptureAvailable; isCaptureAvailable reports it.
     * It starts true, so the first capture is allowed.
     */
    private boolean mCaptureAvailable = true;

    public FrontPanoramaMode(CameraContext context) {
        super(context);
        mParameters.add(FrontPanoramaParameter.class);
        // Later calls cast mPanoramaInterface to FrontPanorama, which relies on this assignment.
        mPanoramaInterface = new FrontPanorama(mCameraContext, this);
        mPanoramaStateFactory = new FrontPanoramaStateFactory();
    }

    /**
     * Whether Front Panorama Beauty is supported
     * @return is f pano beauty supported
     */
    public static boolean isFrontPanoramaBeautySupport() {
        // True if either the front panorama beauty algorithm or BeautyMe reports support.
        return FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported()
                || BeautyMeImpl.instance().isBeautyMeSupported();
    }

    @Override
    public void onResume() {
        FrontPanoramaHelpParameter parameter = mCameraContext.getParameter(FrontPanoramaHelpParameter.class);

        // With no state yet, no state is started when help is needed and mCurrentState stays null;
        // onParameterChanged starts the help state when it sees this parameter set to on.
        // Otherwise the preview state is created and started.
        if (null == mCurrentState) {
            if (parameter.needShowFrontPanoramaHelp()) {
                parameter.set("on");
                mCameraContext.setParameter(parameter);
            } else {
                mCurrentState = getState(PanoramaPreviewState.class);
                mCurrentState.onStart();
            }
        } else if (mCurrentState instanceof FrontPanoramaPreviewState) {
            if (parameter.needShowFrontPanoramaHelp()) {
                parameter.set("on");
                mCameraContext.setParameter(parameter);
            } else {
                mCurrentState.onStart();
            }
        } else {
            // help or others
            mCurrentState.onStart();
        }

        // this is hack code
        mParameters.add(MirrorParameter.class, new FakeMirrorParameter(mCameraContext));
        // super.onResume runs only after the fake mirror parameter has been added, and the
        // FrontPanorama sensor is registered after it; onPause unregisters the sensor after
        // super.onPause.
        super.onResume();
        ((FrontPanorama)mPanoramaInterface).registerSensor();

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isUpdateFocus) {
        super.onParameterChanged(parameter, isUpdateFocus);
        // When help is on, the help state is started and the panorama thumbnail is hidden. For any
        // other value, the current state, if any, is stopped and a new preview state from the
        // factory is started.
        if (parameter instanceof FrontPanoramaHelpParameter) {
            if ("on".equals(parameter.get())) {
                mCurrentState = mPanoramaStateFactory.getState(this, FrontPanoramaHelpState.class);
                mCurrentState.onStart();
                //hide thumbnail
                PanoramaThumbnailParameter thumbnailParser = mCameraContext.getParameter(PanoramaThumbnailParameter.class);
                thumbnailParser.setNeedShowThumbnail(false);
                mCameraContext.setParameter(thumbnailParser);
            } else {
                if (null != mCurrentState) {
                    mCurrentState.onStop();
                }
                mCurrentState = mPanoramaStateFactory.getState(this, PanoramaPreviewState.class);
                mCurrentState.onStart();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        ((FrontPanorama)mPanoramaInterface).unRegisterSensor();

        // getCurrentParameter can return null, so the on-screen hint is only hidden when a tips
        // parameter is present.
        TipsParameter tipsPara = mCameraContext.getCurrentParameter(TipsParameter.class);
        if (tipsPara != null) {
            tipsPara.hideOnScreenHint(2131493253);
        }
    }

    /**
     * Whether Capture is available
     * @return true if available
     */
    public boolean isCaptureAvailable() {
        return mCaptureAvailable;
    }

    /**
     * Whether all images been taken
     * @return true if taken
     */
    @Override
    public boolean allRequestHasBeenTaken() {
        // Delegates to the FrontPanorama engine; the cast depends on the constructor's assignment.
        return ((FrontPanorama)mPanoramaInterface).allRequestHasBeenTaken();
    }


    @Override
    public boolean onCapture(){
        // Blocks further captures before delegating; the flag stays false until onCaptureAvailable
        // is called.
        mCaptureAvailable = false;
        return super.onCapture();
    }

    @Override
    public void onCaptureAvailable() {
        mCaptureAvailable = true;
    }

    private static class FakeMirrorParameter extends AbstractParameter implements DeviceOperation {

        protected FakeMirrorParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        public void queryCapability(ICamera camera) {
            /** hack code do not query capability */
        }

        @Override
        public void apply(ICamera camera) {
            camera.closeMirror();
        }

        @Override
        public List<String> getSupportedValues() {
            return null;
        }

        @Override
        public String getDeviceDefaultValue() {
            return null;
        }
    }
}
