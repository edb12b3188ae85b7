/*
 * Turns a hardware scope mode on or off for the rear camera. queryCapability offers "off" and "on"
 * only when the device supports scope and the front camera is not active. initializeMenuParameter
 * sets the value from ZoomParameter's isAllowedScope. apply sends a value to the device only when
 * it differs from the state last sent. The constructor registers this object for capture events,
 * so a toast can appear when capture starts with scope on. Any PictureSizeParameter change ends
 * the current zoom.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ScopeParameter extends AbstractMenuParameter
        implements
            CaptureEventListener,
            DeviceOperation,
            ParameterChangedListener {

    private List<String> mSupports;

    /**
     * Records whether "on" was the last value sent to the device, so apply can skip calls that
     * would not change anything.
     */
    private boolean mIsHwScopeStarted;
    /**
     * Cleared after the first toast and never set again, so that toast appears once per instance,
     * even across later menu initializations.
     */
    private boolean mIsFirstShowToast;

    public ScopeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mIsHwScopeStarted = false;
        mIsFirstShowToast = true;
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        super.initializeMenuParameter(menuItem);
        // Resetting the flag treats the device as off. A following apply with "on" then sends the
        // value again; with "off" it sends nothing.
        mIsHwScopeStarted = false;
        set(mCameraContext.getParameter(ZoomParameter.class).isAllowedScope() ? "on" : "off");

    }

    /**
     * Returns true only when the current picture size is one of the first two supported sizes and
     * its converted ratio is not 1.
     */
    public boolean isAllowedPictures() {
        PictureSizeParameter pictureSize = mCameraContext.getParameter(PictureSizeParameter.class);
        List<Support> supports = pictureSize.getSupports();

        if (supports != null && supports.size() > 0) {
            for (int i = 0; i < supports.size(); i++) {
                // Index 2 returns false, so only indexes 0 and 1 are checked. With supports [a, b,
                // c] and current size c, the result is false.
                if (i > 1) {
                    return false;
                }
                String value = supports.get(i).getValue();
                if (value.equals(pictureSize.get()) && Util.convertSizeStringToRatio(value) != 1) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void apply(ICamera camera) {
        if (get() == null) {
            return;
        }
        // The XOR is true only when the requested state and the recorded state differ. For
        // example, "on" with a recorded false sends the value; "on" with a recorded true does
        // nothing.
        if ("on".equals(get()) ^ mIsHwScopeStarted) {
            camera.setHWScope(get());
            mIsHwScopeStarted = "on".equals(get());
            if (mIsHwScopeStarted && mIsFirstShowToast) {
                mCameraContext.getParameter(TipsParameter.class)
                        .showOnScreenToast(2131493247);
                mIsFirstShowToast = false;
            }
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mSupports == null) {
            mSupports = new ArrayList<String>();
        }
        else {
            mSupports.clear();
        }

        if (camera.isScopeSupported() && !mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()) {
            mSupports.add("off");
            mSupports.add("on");
        }
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onCaptureStart() {
        // The capture-start toast appears on every capture while scope is on, unlike the one-time
        // toast in apply.
        if ("on".equals(get())) {
            mCameraContext.getParameter(TipsParameter.class)
                    .showOnScreenToast(2131493248,
                            1000);
        }
    }

    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onFakeDataReport(int dataType, int value) {
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean changed) {
        // instanceof also matches subclasses of PictureSizeParameter. The changed flag is not
        // consulted.
        if (parameter instanceof PictureSizeParameter) {
            mCameraContext.getParameter(ZoomParameter.class).zoomEnd();
        }
    }
}
