/*
 * Holds eye-detection state pushed in by setters and combines it into show or hide decisions.
 * setCharacteristics records whether the camera supports the feature, setSupportMode records
 * whether the current mode's class name is in a fixed list, and setCameraState, setFaceNum and
 * setCaptureResult supply per-frame inputs. getShowStatusByEyeDetection reads all of these, so it
 * can only return true after characteristics and a capture result have been set. isMultipleFaces
 * works only on the result passed to it and ignores the stored state.
 */
package com.huawei.camera2.function.eyedetection;

import outlined.shared.log.helper.LogHelper;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;

/**
 * The EyeDetectionSupportUtil is used to set some configurations of EyeDetection.
 *
 */
public class EyeDetectionSupportUtil {
    /**
     * Each face takes four ints in the vendor face-rect array, so the face count is the array
     * length divided by four.
     */
    private static final int FACE_VALUE_LENGTH = 4;
    private static final int DEFAULT_VALUE = 1;

    private static final int SUPPORT_EYE_DETECTION_NUM = 6;

    private static final String TAG = LogHelper.buildTag(EyeDetectionSupportUtil.class,
            LogHelper.builder("OSGI_" + "NCAM" + '_'));
    private SilentCameraCharacteristics cameraCharacteristics;
    private boolean isSupportEyeDetection = false;
    private boolean isSupportState = false;
    private int faceNum;
    private CaptureResult captureResult;
    private boolean isFrontCamera;

    /**
     * Get status for supporting eye detection according to conditions.
     */
    public boolean getShowStatusByEyeDetection() {
        boolean retFlag = false;
        // Returns false until a capture result has been set and the camera reported support.
        if ((captureResult == null) || (!isSupportState)) {
            return retFlag;
        }

        if (isFrontCamera && isSupportEyeDetection) {
            // Exactly one face shows the indicator without reading eye rects; any other count
            // needs a non-empty vendor eye-rect array.
            if (faceNum == DEFAULT_VALUE) {
                retFlag = true;
            } else {
                int[] eyeRects = null;
                try {
                    eyeRects = captureResult.get(CaptureResultEx.HUAWEI_EYE_RECTS);
                } catch (Exception e) {
                    return retFlag;
                }
                if (!CollectionUtil.isEmptyCollection(eyeRects)) {
                    retFlag = true;
                }
            }
        }

        return retFlag;
    }

    /**
     * Whether there are multiple faces
     */
    public boolean isMultipleFaces(CaptureResult captureResult) {
        // Each failure path (null result, read error, empty face rects, null face list) answers
        // true, so missing data is treated as multiple faces.
        if (captureResult == null) {
            return true;
        }
        Face[] faces = captureResult.get(CaptureResult.STATISTICS_FACES);

        int[] rects;
        try {
            rects = captureResult.get(CaptureResultEx.HUAWEI_FACE_RECTS);
            //CHECKSTYLE:OFF
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "Get the face rect failed with StateExpection.");
            return true;
        } catch (Exception e) {
            Log.error(TAG, "Get the face rect failed with Exception.");
            return true;
            //CHECKSTYLE:ON
        }
        if (CollectionUtil.isEmptyCollection(rects)) {
            return true;
        } else if (faces == null || CollectionUtil.isEmptyCollection(rects)) {
            return true;
        }

        // For example, 8 ints give 2 faces; a length that is not a multiple of four is truncated.
        int faceNums = rects.length / FACE_VALUE_LENGTH;

        // False only when the standard face list and the vendor rects both report exactly one
        // face; 1 face with 4 ints gives false, 1 face with 8 ints gives true.
        return !(faces.length == faceNums && faces.length == DEFAULT_VALUE);
    }

    // Clears eye detection support for the current mode.
    public void resetSupporMode() {
        isSupportEyeDetection = false;
    }

    /**
     * set camera state.
     */
    public void setCameraState(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    /**
     * Set capture result
     */
    public void setCaptureResult(CaptureResult captureResult) {
        this.captureResult = captureResult;
    }

    /**
     * set Camera Characteristics.
     */
    public void setCharacteristics(@NonNull SilentCameraCharacteristics characteristics) {
        cameraCharacteristics = characteristics;
        // Kept for getShowStatusByEyeDetection, which returns false whenever this is false.
        isSupportState = CameraUtil.isSupportEyeDetection(cameraCharacteristics);
        LogHelper.appendBooleanAndLog(LogHelper.builder("isSupportState = "), isSupportState, TAG);
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    /**
     * Sets whether the given mode supports eye detection.
     */
    public void setSupportMode(String currentMode) {
        boolean flag = false;
        // A null or empty mode disables eye detection.
        if (StringUtil.isEmptyString(currentMode)) {
            isSupportEyeDetection = false;
            return;
        }
        // Modes match by exact fully qualified class name, and the list is rebuilt on every call.
        ArrayList<String> eyeDetectionMode = new ArrayList<String>(SUPPORT_EYE_DETECTION_NUM);
        eyeDetectionMode.add("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
        eyeDetectionMode.add("com.huawei.camera2.mode.photo.PhotoMode");
        eyeDetectionMode.add("com.huawei.camera2.mode.video.VideoMode");
        eyeDetectionMode.add("com.huawei.camera2.mode.beauty.BeautyMode");
        eyeDetectionMode.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        eyeDetectionMode.add("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode");
        //The current mode is eye detection supportable mode.
        flag = eyeDetectionMode.contains(currentMode);
        this.isSupportEyeDetection = flag;
    }
}
