/*
 * Tracks whether focus is locked to a stored lens position, unlocked or manually locked, and
 * pushes that lock to the device. Locking stores the focus point and focus value in preferences,
 * switches the device to manual focus and sends this parameter with FocusValueParameter in one
 * request; unlocking turns manual focus off again. queryCapability must run before any lock or
 * unlock call, because it stores the camera those calls use. The constructor subscribes to capture
 * mode and exposure mode changes so the lock is released when the mode moves away from light
 * painting or exposure leaves default or super-night.
 */
package com.huawei.camera.model.parameter.menu;

import android.graphics.Point;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusLockedParameter extends AbstractMenuParameter implements DeviceOperation,
        ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + FocusLockedParameter.class.getSimpleName();

    public static final String FOCUS_LOCKED_VALUE = "focus-locked";
    public static final String MANUAL_FOCUS_LOCKED_VALUE = "manual-locked";
    public static final String FOCUS_UNLOCKED = "unlocked";
    private List<String> mDeviceSupports;
    /**
     * Holds the same context passed to the superclass constructor.
     */
    private CameraContext mCameraContext;
    private ExposureModesParameter mExposureModesParameter;
    private CaptureModeParameter mCaptureModeParameter;
    private ICamera mCamera;

    public FocusLockedParameter(CameraContext context) {
        super(context);
        this.mCameraContext = context;
        this.mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
        this.mExposureModesParameter = mCameraContext.getParameter(ExposureModesParameter.class);
        if (mCaptureModeParameter != null) {
            mCaptureModeParameter.addParameterChangedListener(this);
        }
        if (mExposureModesParameter != null) {
            mExposureModesParameter.addParameterChangedListener(this);
        }
    }

    /**
     * Persisted under focus_locked_value so enterManualFocus and setLockedParameter can restore it
     * later.
     */
    public void saveFocusValue(int focusValue) {
        Log.i(TAG, "focus value = " + focusValue);
        getPreferences().writeInt("focus_locked_value", focusValue);
    }

    /**
     * Stored as x,y text, or as null to clear it; getFocusPoint parses the same format.
     */
    private void saveFocusPoint(Point focusPoint) {
        Log.i(TAG, "saveFocusPoint point = " + focusPoint);
        if (focusPoint == null) {
            getPreferences().writeString("focus_locked_point", null);
        } else {
            getPreferences().writeString("focus_locked_point",
                    String.valueOf(focusPoint.x) + "," + String.valueOf(focusPoint.y));
        }
    }

    /**
     * Falls back to 0 when nothing has been saved.
     */
    private int getFocusValue() {
        int focusValue = getPreferences().getInt("focus_locked_value", 0);
        Log.i(TAG, "getFocusValue value = " + focusValue);
        return focusValue;
    }

    public Point getFocusPoint() {
        Log.i(TAG, "enter getFocusPoint");
        Point point = null;
        String sPoint = getPreferences().getString("focus_locked_point",
                null);
        // For a stored 120,340 this yields two parts and the point (120, 340); a null or
        // single-part value returns null.
        List<String> values = StringUtil.split(sPoint, ",");
        if (values != null && values.size() > 1) {
            int x = Integer.parseInt(values.get(0));
            int y = Integer.parseInt(values.get(1));
            Log.i(TAG, "touch point x = " + x + ";y =" + y);
            point = new Point(x, y);
        }
        return point;
    }

    @Override
    public void apply(ICamera camera) {

    }

    @Override
    public void queryCapability(ICamera camera) {
        // The camera kept here is what every lock, unlock and reset call later drives.
        this.mCamera = camera;
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        mDeviceSupports.add(FOCUS_LOCKED_VALUE);
        mDeviceSupports.add(FOCUS_UNLOCKED);
        mDeviceSupports.add(MANUAL_FOCUS_LOCKED_VALUE);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    /**
     * Order matters: the focus point is read before the state changes, and
     * setLockedParameter(true) captures the current device focus value as the one to keep.
     */
    public void setLocked() {
        FocusParameter focusParameter = mCameraContext.getParameter(FocusParameter.class);
        Log.i(TAG, "Focus point = " + focusParameter.getFocusPoint());
        saveFocusPoint(focusParameter.getFocusPoint());
        set(FOCUS_LOCKED_VALUE);
        setLockedParameter(true);
    }

    public void enterManualFocus() {
        ManualFocusParameter manualFocusParameter = mCameraContext
                .getParameter(ManualFocusParameter.class);
        manualFocusParameter.set("on");
        FocusValueParameter focusValueParameter = mCameraContext
                .getParameter(FocusValueParameter.class);
        // Restores the saved focus value before the request is sent, so manual focus starts where
        // the lock left it.
        focusValueParameter.set(String.valueOf(getFocusValue()));
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(manualFocusParameter);
        request.add(focusValueParameter);
        DeviceManager.instance().sendRequest(request);
        mCameraContext.enterManualFocus();
    }

    public void setUnLock() {
        // Does nothing when already unlocked. The locked state is read before set clears it, so
        // the device manual focus state is turned off and the unlocked value is sent.
        if (!FOCUS_UNLOCKED.equals(get())) {
            boolean wasLocked = FOCUS_LOCKED_VALUE.equals(get());
            set(FOCUS_UNLOCKED);
            if (wasLocked) {
                mCamera.setManualFocusState("off");
                mCameraContext.setParameter(this, true);
            }
            mCameraContext.exitManualFocus();
        }
    }

    /**
     * Only a plain focus lock is undone here; the stored value and point are kept.
     */
    public void resetLockedParameter() {
        if (FOCUS_LOCKED_VALUE.equals(get())) {
            mCamera.setManualFocusState("off");
            mCameraContext.setParameter(this, true);
        }
    }

    /**
     * With saveFocusValue true, the current device focus value is stored first; otherwise the
     * previously stored value is reused. FocusValueParameter.set is ignored while that parameter
     * is not changeable, in which case its earlier value is what gets sent.
     */
    public void setLockedParameter(boolean saveFocusValue) {
        mCamera.setManualFocusState("on");
        FocusValueParameter focusValueParameter = mCameraContext
                .getParameter(FocusValueParameter.class);
        if (saveFocusValue) {
            saveFocusValue(focusValueParameter.getFocusValue());
        }
        int focusValue = getFocusValue();
        focusValueParameter.set(String.valueOf(focusValue));
        Log.i(TAG, "setLockedParameter FocusValue = " + focusValue);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(this);
        request.add(focusValueParameter);
        DeviceManager.instance().sendRequest(request);
        mCameraContext.enterManualFocus();
    }

    /**
     * True only for a plain focus lock while the light painting capture mode is active.
     */
    public boolean isFocusLocked() {
        CaptureModeParameter captureModeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        return FOCUS_LOCKED_VALUE.equals(get())
                && LightPaintingMode.class.getName().equals(captureModeParameter.get());
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needToDevice) {
        // Exposure changes release the lock except when the new mode is default or super-night.
        if (parameter instanceof ExposureModesParameter
                && ((ExposureModesParameter) parameter).isParameterChanged()) {
            if (!"default".equals(parameter.get())
                    && !"super-night".equals(parameter.get())) {
                setUnLock();
                Log.i(TAG, "onParameterChanged ExposureModesParameter unlock");
            }
        }
        // Any capture mode other than light painting releases the lock; setUnLock does nothing if
        // already unlocked.
        if (parameter instanceof CaptureModeParameter
                && !LightPaintingMode.class.getName().equals(parameter.get())) {
            setUnLock();
            Log.i(TAG, "onParameterChanged CaptureModeParameter unlock");
        }
    }
}
