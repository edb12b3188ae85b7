/*
 * Packs the detected face into an int array and sends it as a preview request parameter. This
 * happens only when the camera reports MTK or Qcom region-face 3A support and the mode supports
 * service host. preAttach reads those capabilities, and until it has run, initFaceInfo and
 * setRegionFaceParameter do nothing. initFaceInfo fills a four-value rect array, or a twelve-value
 * array that adds eyes, mouth, angle and UI orientation; which one depends on whether the result
 * carries an angle for the face id. setRegionFaceParameter sends whichever array faceAngle selects
 * under both vendor keys, and resetFaceInfo zeroes both arrays. Orientation is cached from sticky
 * orientation events.
 */
package com.huawei.camera2.function.facedetection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import org.greenrobot.eventbus.Subscribe;

public class ServiceHostFaceDetectionExtension extends FaceDetectionExtension {
    private static final String TAG = ServiceHostFaceDetectionExtension.class.getSimpleName();
    /**
     * Index names for faceInfosWithEyeMouth. Slots 0 to 3 hold left, top, right and bottom; 4 and
     * 5 the left eye; 6 and 7 the right eye; 8 and 9 the mouth; 10 the angle; 11 the UI
     * orientation.
     */
    private static final int FACE_INFO_INDEX_TWO = 2;
    private static final int FACE_INFO_INDEX_THREE = 3;
    private static final int FACE_INFO_INDEX_FOUR = 4;
    private static final int FACE_INFO_INDEX_FIVE = 5;
    private static final int FACE_INFO_INDEX_SIX = 6;
    private static final int FACE_INFO_INDEX_SERVEN = 7;
    private static final int FACE_INFO_INDEX_EIGHT = 8;
    private static final int FACE_INFO_INDEX_NINE = 9;
    private static final int FACE_INFO_INDEX_TEN = 10;
    private static final int FACE_INFO_INDEX_ELEVEN = 11;

    private boolean isMtkRegionFace3aAvailable = false;
    private boolean isQcomRegionFace3aAvailable = false;
    private boolean isServiceHostModeSupported = false;
    private int orientation = 0;
    /**
     * Rect-only array, sent when no angle was found for the face.
     */
    private int[] faceInfos = {0, 0, 0, 0};
    private int[] faceInfosWithEyeMouth = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Null selects faceInfos and a value selects faceInfosWithEyeMouth. initFaceInfo sets it per
     * face, resetFaceInfo clears it, and setRegionFaceParameter reads it to choose the array to
     * send.
     */
    private Integer faceAngle = null;

    /**
     * constructor
     *
     * @param context context
     * @param configuration function configuration
     */
    public ServiceHostFaceDetectionExtension(Context context, FunctionConfiguration configuration, boolean isCameraFront) {
        super(context, configuration, isCameraFront);
    }

    /**
     * Reads HUAWEI_FACE_ROP as flat id/value pairs and returns the value that follows the first
     * entry equal to id. On a mismatch the extra i++ and the loop's i++ skip the whole pair.
     * Example: faces {3, 40, 7, -15} with id 7 skips index 0 and 1, matches at index 2 and returns
     * -15. A match in the last slot, a missing key, or an IllegalArgumentException (which is
     * logged) gives null.
     */
    private Integer getFaceAngle(CaptureResult result, int id) {
        try {
            int[] faces = result.get(CaptureResultEx.HUAWEI_FACE_ROP);
            if (faces == null) {
                return null;
            }
            for (int i = 0; i < faces.length; i++) {
                if (faces[i] != id) {
                    i++;
                    continue;
                }
                if (i < (faces.length - 1)) {
                    return faces[i + 1];
                }
            }
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "getFaceAngle failed: " + CameraUtil.getExceptionMessage(e));
        }
        return null;
    }

    @Override
    protected void initFaceInfo(@NonNull Face face, @NonNull CaptureResult result) {
        if ((isMtkRegionFace3aAvailable || isQcomRegionFace3aAvailable) && isServiceHostModeSupported) {
            if (face == null) {
                return;
            }
            Rect rect = face.getBounds();
            if (rect != null) {
                // Each call writes only the array its angle selects. The other array keeps the
                // values from an earlier face until resetFaceInfo runs.
                faceAngle = getFaceAngle(result, face.getId());
                if (faceAngle == null) {
                    faceInfos[0] = rect.left;
                    faceInfos[1] = rect.top;
                    faceInfos[FACE_INFO_INDEX_TWO] = rect.right;
                    faceInfos[FACE_INFO_INDEX_THREE] = rect.bottom;
                } else {
                    faceInfosWithEyeMouth[0] = rect.left;
                    faceInfosWithEyeMouth[1] = rect.top;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_TWO] = rect.right;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_THREE] = rect.bottom;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_FOUR] = face.getLeftEyePosition().x;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_FIVE] = face.getLeftEyePosition().y;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_SIX] = face.getRightEyePosition().x;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_SERVEN] = face.getRightEyePosition().y;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_EIGHT] = face.getMouthPosition().x;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_NINE] = face.getMouthPosition().y;
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_TEN] = faceAngle;
                    // Last orientation seen by onOrientationChanged, or 0 if no event has arrived
                    // yet.
                    faceInfosWithEyeMouth[FACE_INFO_INDEX_ELEVEN] = orientation;
                }
            }
        }
    }

    /**
     * called when UI orientation changed
     *
     * @param changed orientation changed event
     */
    @Subscribe(sticky = true)
    @Override
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged changed) {
        // ORIENTATION_UNKNOWN is ignored and the previous orientation is kept. Because the
        // subscription is sticky, the latest posted orientation event is delivered when this
        // object registers.
        if (changed.getOrientationChanged() == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        orientation = changed.getOrientationChanged();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // The capability flags are re-read from the camera characteristics and the mode name on
        // every attach.
        isMtkRegionFace3aAvailable = CameraMtkUtil.isMtkRegionFace3aAvailable(cameraService.getCameraCharacteristics());
        isQcomRegionFace3aAvailable = CameraMtkUtil.isQcomRegionFace3aAvailable(cameraService.getCameraCharacteristics());
        isServiceHostModeSupported = GlobalSessionCamera.isServiceHostModeSupported(modeName, true);
    }

    @Override
    protected void resetFaceInfo() {
        for (int i = 0; i < faceInfos.length; i++) {
            faceInfos[i] = 0;
        }
        for (int i = 0; i < faceInfosWithEyeMouth.length; i++) {
            faceInfosWithEyeMouth[i] = 0;
        }
        faceAngle = null;
    }

    @Override
    protected void setRegionFaceParameter() {
        // Runs only for an Activity context that is the main entry, has either 3A capability and
        // service host support, and whose capture flow is not a VideoFlow. The same array is set
        // under both the MTK and the Qcom key, followed by a capture call on the preview flow.
        if (!(context instanceof Activity)) {
            return;
        }
        if (ActivityUtil.isEntryMain((Activity) context) && (isMtkRegionFace3aAvailable || isQcomRegionFace3aAvailable) && isServiceHostModeSupported
                && !(mode.getCaptureFlow() instanceof VideoFlow)) {
            Log.debug(TAG, "setRegionFaceParameter set face info " + faceInfos[0]);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SET_MTK_FACEDETECT, faceAngle == null ? faceInfos : faceInfosWithEyeMouth);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SET_QCOM_FACEDETECT, faceAngle == null ? faceInfos : faceInfosWithEyeMouth);
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    protected int getSourceType() {
        return 1;
    }
}
