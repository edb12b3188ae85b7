/*
 * Storage location choices, plus preference-backed counters that limit how often storage hints
 * appear. queryCapability lists the memory card before the phone, each only when
 * StorageLocationManager reports a path for it. noNeedShowNoSdCardHits returns false once and then
 * records the hint as shown. needShowLowStorageToast allows at most
 * SHOW_LOW_STORAGE_TOAST_MAX_TIMES showings until resetShowLowStorageToastTimes sets the counter
 * back to 0. apply does nothing to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class StorageLocationParameter extends AbstractMenuParameter
        implements
            DeviceOperation {

    public static final String INTERNAL_NAME = "phone";

    public static final String SD_CARD_NAME = "memorycard";

    public static final String SHOW_LOW_STORAGE_TOAST_TIMES = "show_low_storage_toast_times";

    // Preference key recording that the no-SD-card hint has already been shown
    public static final String sHasShowNoSdCardHits = "sHasShowNoSdCardHits";

    public static final int SHOW_LOW_STORAGE_TOAST_MAX_TIMES = 3;

    private List<String> mSupports = new ArrayList<String>();

    /**
     * The first call returns false and stores true, and every later call returns true. Reading the
     * flag also marks the hint as shown.
     */
    public boolean noNeedShowNoSdCardHits() {

        boolean flag = getPreferences().getBoolean(sHasShowNoSdCardHits, false);

        if (!flag) {

            getPreferences().writeBoolean(sHasShowNoSdCardHits, true);

        }

        return flag;
    }

    // Low_storage_limit toast only
    // show SHOW_LOW_STORAGE_TOAST_MAX_TIMES times at most
    public boolean needShowLowStorageToast() {

        int currentTimes = getPreferences().getInt(SHOW_LOW_STORAGE_TOAST_TIMES, 0);

        // Counts 0, 1 and 2 return true and increment the counter. At 3 the method returns false
        // and leaves the counter unchanged.
        if (currentTimes < SHOW_LOW_STORAGE_TOAST_MAX_TIMES) {

            getPreferences().writeInt(SHOW_LOW_STORAGE_TOAST_TIMES, currentTimes + 1);

            if (currentTimes < SHOW_LOW_STORAGE_TOAST_MAX_TIMES) {

                return true;
            }
        }
        return false;
    }

    public void resetShowLowStorageToastTimes() {
        getPreferences().writeInt(SHOW_LOW_STORAGE_TOAST_TIMES, 0);
    }

    public StorageLocationParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
    }

    @Override
    public void queryCapability(ICamera device) {
        // The list is rebuilt on each query.
        mSupports.clear();
        // The memory card is added first, so it comes before the phone whenever both paths exist.
        if (StorageLocationManager.instance().getExternalStoragePath() != null) {
            mSupports.add(SD_CARD_NAME);
        }
        if (StorageLocationManager.instance().getInternalStoragePath() != null) {
            mSupports.add(INTERNAL_NAME);
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

}
