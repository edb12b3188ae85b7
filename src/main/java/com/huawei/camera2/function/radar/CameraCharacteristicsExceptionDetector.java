/*
 * Checks that selected camera characteristics stay the same across runs by comparing each live
 * value, as text, with a copy persisted under the "persist_forever" preferences. The constructor
 * fills the key list, and each call to detectCaringCameraCharacteristics walks it in order. When
 * nothing is stored yet, a non-empty live value is written and becomes the reference. Later runs
 * log any difference, or a null from the camera, and report it to the business monitor and the
 * radar.
 */
package com.huawei.camera2.function.radar;

import common.util.log.message.LogHelper;

import android.hardware.camera2.CameraCharacteristics.Key;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

/**
 * for error detect of CameraCharacteristics
 */

public class CameraCharacteristicsExceptionDetector {

    private static final String TAG = "CameraCharacteristicsExceptionDetector";
    SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Starts with capacity 10, but initDetectKeys adds a single key, the big-aperture flag.
     */
    private List<Key<?>> detectKeys = new ArrayList<Key<?>>(10);

    public CameraCharacteristicsExceptionDetector(SilentCameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
        initDetectKeys();
    }

    /**
     * Stores the first non-empty value of the key and reports when the queried value differs from the stored one.
     */
    private void detectCameraCharacteristics(Key key) {
        if (key == null) {
            Log.error(TAG, "can not get key!");
            return;
        }
        Log.debug(TAG, "detectCameraCharacteristicsException key=" + key);
        String valueFromCharacteristics = null;
        // Stays null when the characteristics object or the key's value is absent, which later
        // counts as a mismatch.
        if (cameraCharacteristics != null && cameraCharacteristics.get(key) != null) {
            valueFromCharacteristics = String.valueOf(cameraCharacteristics.get(key));
        }

        // Reading with a default of "" makes a missing entry look the same as an empty one.
        String valueText = PreferencesUtil.readString("persist_forever",
                String.valueOf(key), "");
        if (valueText == null || valueText.length() == 0) {
            if (valueFromCharacteristics != null && valueFromCharacteristics.length() != 0) {
                Log.debug(TAG, "write CameraCharacteristics key=" + key + "  ability=" + valueFromCharacteristics);
                PreferencesUtil.writeString("persist_forever",
                        String.valueOf(key), valueFromCharacteristics);
            } else if (valueFromCharacteristics == null || !valueFromCharacteristics.equals(valueText)) {
                // Reached when nothing is stored and the camera gave no value; a null is reported,
                // while an empty string matches the empty stored text and is not.
                processCameraCharacteristicsValueException(valueFromCharacteristics, valueText, key);
            }
        } else {
            // For example, stored "1" with a query of "0" or null is reported, while a query of
            // "1" passes silently.
            if (valueFromCharacteristics == null || !valueFromCharacteristics.equals(valueText)) {
                processCameraCharacteristicsValueException(valueFromCharacteristics, valueText, key);
            }
        }
    }

    private void initDetectKeys() {
        this.detectKeys.add(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED);
    }

    private void processCameraCharacteristicsValueException(String characteristicsValueOfCameraQuery,
            String characteristicsValueOfPreference, Key key) {
        // Reporting failures are caught and logged, so a failure for one key does not stop the
        // loop over the remaining keys.
        try {
            Log.error(TAG, key + " ability error : characteristicsValueOfCameraQuery="
                    + characteristicsValueOfCameraQuery + "  characteristicsValueOfPreference="
                    + characteristicsValueOfPreference);
            CameraBusinessMonitor.reportCameraErrorEvent(0, 1002,
                key + " ability error:" + " value from query:"
                + characteristicsValueOfCameraQuery + " value in preference:" + characteristicsValueOfPreference);
            CameraBusinessRadar.saveRadarWithLog("100", "1104",
                65, key + " ability error: "
                + "characteristicsValueOfCameraQuery: " + characteristicsValueOfCameraQuery + "; "
                + "characteristicsValueOfPreference: " + characteristicsValueOfPreference);
        } catch (IllegalStateException e) {
            Log.error(TAG, LogHelper.startMessage("IllegalStateException : ").append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, "report camera business radar fail");
        }
    }

    public void detectCaringCameraCharacteristics() {
        if (detectKeys != null) {
            for (Key key : detectKeys) {
                detectCameraCharacteristics(key);
            }
        }
    }
}
