/*
 * Tracks the zoom step index and the camera's zoom ratio table, and toggles the scope parameter
 * around 2x. queryCapability caches support, ratios and the max step. setZoomValue accepts only
 * steps 0 through mZoomMax, and apply sends the step to the camera when zoom is supported. A step
 * saved by persistValue is restored once by initializeMenuParameter and then reset to 0. zoomEnd
 * sets the scope to "on" at 2x or more and "off" below.
 */
package com.huawei.camera.model.parameter.menu;

import android.util.Log;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.List;

public class ZoomParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" + ZoomParameter.class.getSimpleName();
    /**
     * Compared against getZoomTimes() times 100, so 200.0 means 2.00x.
     */
    private static double THRESHOLD_SCOPE_VALUE = 200.0;

    private boolean mDeviceCapacitySupported;
    private List<Integer> mZoomRatios;
    private int mZoomMax;
    /**
     * Step index into mZoomRatios, not a ratio; 0 selects the first entry.
     */
    private int mZoomValue = 0;

    public ZoomParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        super.initializeMenuParameter(menuItem);
        try {
            String value = mComboPreferences.getString("keep_on_awhile_ZoomParameter",
                    String.valueOf(0));
            // setZoomValue checks the step against mZoomMax, which stays 0 until queryCapability
            // runs, so before that any stored step other than 0 is dropped.
            setZoomValue(Integer.valueOf(value));
        } catch (Throwable ignored) {
            // a malformed stored value keeps the current zoom
        }

        // The stored step is cleared right after reading, so it is restored only on the next
        // initialization after a persistValue call.
        mComboPreferences.writeString("keep_on_awhile_ZoomParameter", String.valueOf(0));
        zoomEnd();
    }

    public void persistValue() {
        if (mComboPreferences != null) {
            mComboPreferences.writeString("keep_on_awhile_ZoomParameter",
                    String.valueOf(getZoomValue()));
        }
    }

    public void resetValue() {
        setZoomValue(Integer.valueOf(String.valueOf(0)));
        zoomEnd();
    }

    @Override
    public void apply(ICamera camera) {
        if (mDeviceCapacitySupported) {
            camera.setZoom(mZoomValue);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceCapacitySupported = camera.isZoomSupported();
        if (mDeviceCapacitySupported) {
            mZoomRatios = camera.getZoomRatios();
            mZoomMax = camera.getMaxZoom();
        }
    }


    public void zoomEnd() {
        ScopeParameter scopeParameter = mCameraContext.getParameter(ScopeParameter.class);
        Log.d(TAG, "ZoomParameter zoomEnd scopeParameter=" + scopeParameter);
        if (scopeParameter == null || scopeParameter.getSupportedValues() == null
                || scopeParameter.getSupportedValues().size() < 1) {
            return;
        }
        boolean show = isAllowedScope();
        // The scope is set and published only when its on/off state differs from what the zoom
        // allows, so repeated zoomEnd calls send nothing.
        if ("on".equals(scopeParameter.get()) != show) {
            scopeParameter.set(show ? "on" : "off");
            mCameraContext.setParameter(scopeParameter, true);
        }
    }

    public boolean isAllowedScope() {
        float zoomRatio = getZoomTimes() * 100;
        return zoomRatio >= THRESHOLD_SCOPE_VALUE;
    }


    public int getZoomMax() {
        return mZoomMax;
    }

    @Override
    public List<String> getSupportedValues() {
        // Zoom offers no choice list, so callers get null.
        return null;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "on";
    }

    public float getZoomTimes() {
        if (mZoomRatios == null) {
            return 1.0f;
        }
        // Ratios are in hundredths. For 250: 250/100 gives 2, and 50*0.01 adds 0.5, returning 2.5.
        // isAllowedScope then checks 250 >= 200 and allows the scope.
        int currentZoomRatio = mZoomRatios.get(getZoomValue());
        int zoomRatio = currentZoomRatio / 100;
        return (float) (zoomRatio + (currentZoomRatio % 100) * 0.01);
    }

    public int getZoomValue() {
        return mZoomValue;
    }

    public void setZoomValue(int zoomValue) {
        if (zoomValue <= mZoomMax && zoomValue >= 0) {
            this.mZoomValue = zoomValue;
        }
    }

    public boolean isCapabilitySupported() {
        return mDeviceCapacitySupported;
    }

}
