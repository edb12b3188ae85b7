package com.huawei.camera2.function.pro;

import common.util.log.message.LogHelper;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * help deal the super high iso in Pro Video.
 */
public class ProVideoHighIsoHelper {
    /**
     * define tag for log.
     */
    private static final String TAG = "ProVideoHighIsoHelper";
    /**
     * define the num of line in the array.
     */
    private static final int ARRAY_LINE_NUM = 3;

    /**
     * Shared by all callers; replaced with a new list on every init call, so a reference taken
     * before the next init keeps the old values.
     */
    private static CopyOnWriteArrayList<String> proVideoSuperHighIsoValues;

    private ProVideoHighIsoHelper() {
    }

    /**
     * according to current resolution, filter super high iso,
     * if current resolution can not Match to super high iso value, should remove
     * the super high iso.
     *
     * @param cameraCharacteristics parameter contain the characteristics of the camera
     * @param currentResolution the find id of the resolution
     */
    private static void filterIsoForResolution(
            SilentCameraCharacteristics cameraCharacteristics, String currentResolution) {
        int[] algorithmSupportedResolutionIso = cameraCharacteristics
                .get(CameraCharacteristicsEx.HUAWEI_VIDEO_RESOLUTION_SUPER_HIGH_ISO_VALUE);
        if (CollectionUtil.isEmptyCollection(algorithmSupportedResolutionIso)) {
            Log.debug(TAG, " resolution conflict super high iso is null");
            return;
        }
        printResolutionConflictIsoValues(algorithmSupportedResolutionIso);
        if (currentResolution == null) {
            return;
        }

        // Entries come in triples, so a length not divisible by three is treated as having no
        // conflict data and nothing is filtered.
        if ((algorithmSupportedResolutionIso.length % ARRAY_LINE_NUM) != 0) {
            Log.debug(TAG, "no resolution and super high iso conflict");
            return;
        }
        int isoInt = 0;
        int heightInt = 0;
        String isoKey = null;
        // Each triple is read as key, height, then a third value; the comparison runs only when
        // the third value arrives.
        for (int index = 0; index < algorithmSupportedResolutionIso.length; index++) {
            switch (index % 3) {
                case 0:
                        isoKey = String.valueOf(algorithmSupportedResolutionIso[index]);
                        break;
                case 1:
                        heightInt = algorithmSupportedResolutionIso[index];
                        break;
                case 2:
                    isoInt = algorithmSupportedResolutionIso[index];
                    // Parsed again on every triple; an unknown id or missing size leaves the list
                    // unchanged for that triple.
                    ResDef resDef = ResDef.from(currentResolution);
                    if (resDef != null) {
                        Size size = resDef.getSize();
                        if (size != null) {
                            int currHeight = size.getHeight();
                            int currWidth = size.getWidth();
                            // Removes the key when the current pixel count exceeds the product of
                            // the triple's second and third values. Example: 3840x2160 = 8294400
                            // is over 1920*1080 = 2073600, so that key goes. The int products can
                            // overflow for very large values.
                            if (currWidth * currHeight > isoInt * heightInt
                                    && proVideoSuperHighIsoValues.contains(isoKey)) {
                                proVideoSuperHighIsoValues.remove(isoKey);
                            }
                        }
                    }
                    break;
                default:
                        break;
            }

        }
    }

    /**
     * get Pro video high iso values.
     * @return Pro video high iso values
     */
    public static CopyOnWriteArrayList<String> getProVideoSuperHighIsoValues() {
        return proVideoSuperHighIsoValues;
    }

    /**
     * init video super high iso values.
     *
     * @param cameraCharacteristics current SilentCameraCharacteristics
     * @param currentResolution the find id of the resolution
     */
    public static void initVideoSuperIsoValues(SilentCameraCharacteristics cameraCharacteristics,
            String currentResolution) {
        // Reset before any early return so that a null or empty characteristics result leaves an
        // empty list, never a stale one.
        proVideoSuperHighIsoValues = new CopyOnWriteArrayList<>();
        if (cameraCharacteristics == null) {
            return;
        }
        int[] algorithmSupportedIso = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_HIGH_ISO_VIDEO_VALUE);
        if (CollectionUtil.isEmptyCollection(algorithmSupportedIso)) {
            Log.debug(TAG, " proVideoSuperHighIsoValues is null");
            return;
        }

        for (int isoValue : algorithmSupportedIso) {
            proVideoSuperHighIsoValues.add(String.valueOf(isoValue));
        }
        // Runs only after the list is filled, because filtering removes entries from it.
        filterIsoForResolution(cameraCharacteristics, currentResolution);
        Log.debug(TAG, LogHelper.startMessage("proVideoSuperHighIsoValues: ").append(
                proVideoSuperHighIsoValues).toString());
    }

    /**
     * Logs the raw array with each entry followed by a space; an empty array logs only the prefix.
     */
    private static void printResolutionConflictIsoValues(int[] algorithmSupportedResolutionIso) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int isosAndResolutions : algorithmSupportedResolutionIso) {
            stringBuffer.append(isosAndResolutions).append(" ");
        }
        Log.debug(TAG, LogHelper.startMessage("resolution conflict super high iso: ").append(
                stringBuffer.toString()).toString());
    }
}
