/*
 * Wraps the LocationManager passed to the constructor. apply hands the current location to the
 * camera and then stores the camera's GPS timestamp, which getGPSTimeStamp returns.
 */
package com.huawei.camera.model.parameter.menu;

import android.location.Location;
import android.provider.Settings;

import com.huawei.camera2.function.location.LocationManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;
import com.huawei.camera.model.parameter.DeviceOperation;

public class LocationParameter extends AbstractParameter<LocationManager> implements DeviceOperation {

    /**
     * Stays 0 until the first apply.
     */
    private long mGPSTimeStamp=0;
    public LocationParameter(CameraContext context, LocationManager manager) {
        super(context);
        mValue = manager;
    }

    public Location getCurrentLocation() {
        // Returns null when the constructor was given no manager.
        return mValue == null ? null : mValue.getCurrentLocation();
    }

    public void openLocationAccess() {
        mValue.openLocationAccess();
    }

    public long getGPSTimeStamp(){
        return mGPSTimeStamp;
    }
    @Override
    public void apply(ICamera camera) {
        camera.setGPSParameter(getCurrentLocation());
        mGPSTimeStamp=camera.getGPSTimestamp();
    }

    @Override
    public void queryCapability(ICamera camera) {

    }

    public boolean isLocationServiceAvailable() {
        // Available only in high-accuracy location mode; a null manager or any other mode gives
        // false.
        return (mValue != null) && (mValue.getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }
}
