/*
 * Compares camera characteristic values queried now against values saved by an earlier check, to
 * catch a capability whose value changes between runs. The constructor fixes the key list, and
 * detectException walks that list once per call. The first non-empty value seen for a key is
 * written to the "persist_forever" preferences. Later, a mismatch or a missing queried value is
 * logged and sent to both radar channels. Keys are saved under their String.valueOf text, and
 * stored and queried values are compared as strings.
 */
package radar;

import android.hardware.camera2.CameraCharacteristics;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import java.util.ArrayList;
import java.util.Iterator;

public final class CameraCharacteristicsExceptionDetector {
    private static final String TAG = "CameraCharacteristicsExceptionDetector";
    /**
     * Read on every detectException call; when it is null, every key has no queried value and so
     * goes down the mismatch path.
     */
    SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Raw list whose entries the loop casts to CameraCharacteristics.Key; a null entry is logged
     * and skipped rather than checked.
     */
    private ArrayList keys = new ArrayList(10);

    public CameraCharacteristicsExceptionDetector(SilentCameraCharacteristics characteristic) {
        this.cameraCharacteristics = characteristic;
        // The only key checked at present; adding another key here extends detection to it with no
        // other change.
        this.keys.add(CameraCapabilityKeys.bigApertureSupported);
    }

    // Stores each key's value on first sight and reports a radar event whenever a later query differs from it.
    public final void detectException() {
        if (this.keys != null) {
            Iterator it = this.keys.iterator();
            while (it.hasNext()) {
                CameraCharacteristics.Key key = (CameraCharacteristics.Key) it.next();
                if (key == null) {
                    Log.error(TAG, "can not get key!");
                } else {
                    String queriedValue = null;
                    Log.debug(TAG, "detectCameraCharacteristicsException key=" + key);
                    SilentCameraCharacteristics silentCameraCharacteristics = this.cameraCharacteristics;
                    // A missing characteristics object or a null value leaves queriedValue null,
                    // which the next branch treats as a mismatch.
                    if (!(silentCameraCharacteristics == null || silentCameraCharacteristics.get(key) == null)) {
                        queriedValue = String.valueOf(this.cameraCharacteristics.get(key));
                    }
                    // A missing entry reads as the empty default, so the first check of a key
                    // takes the write branch below.
                    String readString = PreferencesUtil.readString("persist_forever", String.valueOf(key), "");
                    // Example: with nothing stored and a query of "true", "true" is stored; a
                    // later query of "false" fails the equals test below and is reported. With
                    // nothing stored and no queried value, this branch is skipped and the mismatch
                    // path reports both as empty.
                    if ((readString == null || readString.length() == 0) && queriedValue != null && queriedValue.length() != 0) {
                        Log.debug(TAG, "write CameraCharacteristics key=" + key + "  ability=" + queriedValue);
                        PreferencesUtil.writeString("persist_forever", String.valueOf(key), queriedValue);
                    } else {
                        if (queriedValue == null || !queriedValue.equals(readString)) {
                            String errorMessage = "report camera business radar fail";
                            try {
                                Log.error(TAG, key + " ability error : characteristicsValueOfCameraQuery=" + queriedValue + "  characteristicsValueOfPreference=" + readString);
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(key);
                                stringBuilder.append(" ability error: value from query:");
                                stringBuilder.append(queriedValue);
                                stringBuilder.append(" value in preference:");
                                stringBuilder.append(readString);
                                CameraBusinessMonitor.reportCameraErrorEvent(0, 1002, stringBuilder.toString());
                                CameraBusinessRadar.saveRadarWithLog("100", "1104", 65, key + " ability error: characteristicsValueOfCameraQuery: " + queriedValue + "; characteristicsValueOfPreference: " + readString);
                                // After both reports succeed, the failure log below is skipped; it
                                // is reached only when reporting throws, and any exception other
                                // than IllegalStateException keeps the default message.
                                continue;
                            } catch (IllegalStateException e) {
                                errorMessage = "IllegalStateException : " + e.getLocalizedMessage();
                            } catch (Exception e2) {
                            }
                            Log.error(TAG, errorMessage);
                        }
                    }
                }
            }
        }
    }
}
