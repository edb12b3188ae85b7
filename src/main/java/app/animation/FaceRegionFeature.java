/*
 * Turns camera face detection into vendor region-face parameters for the preview. preAttach
 * records whether either vendor capability exists and whether the mode supports the feature.
 * onFaceResult copies the face box into shared arrays, adding eye, mouth, angle and orientation
 * values when the result carries an angle for that face, and picks up any face mask.
 * onNoFaceResult zeros the arrays, and onFrameFinished sets whichever array applies, plus the
 * mask, on the preview flow before calling capture.
 */
package app.animation;

import app.ui.VendorKeys;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

import camera.runtime.CameraModeRegistry;

public final class FaceRegionFeature extends FaceDetectFunction
{
    private boolean mtkRegionFaceAvailable = false;
    private boolean qcomRegionFaceAvailable = false;
    private boolean faceRegionEnabled = false;
    private int orientation = 0;
    /**
     * Four-value form: left, top, right, bottom of the face bounds.
     */
    private int[] faceRect2 = {0, 0, 0, 0};
    /**
     * Twelve-value form: bounds, left eye x,y, right eye x,y, mouth x,y, face angle and
     * orientation.
     */
    private int[] faceRectWithEyes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Null selects faceRect2 when sending; non-null selects faceRectWithEyes.
     */
    private Integer faceAngle = null;
    private int[] faceMask = null;

    public FaceRegionFeature(FunctionConfiguration configuration)
    {
        super(configuration, true);
    }

    @Override
    protected int getFaceDetectType()
    {
        return 1;
    }

    @Override
    public void preAttach(@NonNull Mode owner)
    {
        super.preAttach(owner);
        mtkRegionFaceAvailable = CameraMtkUtil.isMtkRegionFace3aAvailable(cameraService.getCameraCharacteristics());
        qcomRegionFaceAvailable = CameraMtkUtil.isQcomRegionFace3aAvailable(cameraService.getCameraCharacteristics());
        faceRegionEnabled = CameraModeRegistry.isModeSupported(modeName, true);
    }

    @Override
    protected void onFaceResult(@NonNull Face face, @NonNull CaptureResult result)
    {
        if (!mtkRegionFaceAvailable && !qcomRegionFaceAvailable)
        {
            return;
        }

        if (faceRegionEnabled)
        {
            Rect bounds = face.getBounds();
            if (bounds != null)
            {
                int faceId = face.getId();
                Integer tempFaceAngle = null;
                try {
                    // Values alternate id and angle: {3, 90, 5, 0} gives angle 90 for face 3. The
                    // length check skips a trailing id without an angle; an
                    // IllegalArgumentException from the lookup is logged and leaves the angle
                    // null.
                    int[] faceAngelResults = result.get(VendorKeys.CaptureResultKeys.faceAngle);
                    // results hold pairs of face id and angle
                    for (int i = 0; faceAngelResults != null && i < faceAngelResults.length; i += 2) {
                        if (faceAngelResults[i] == faceId && i < faceAngelResults.length - 1) {
                            tempFaceAngle = faceAngelResults[i + 1];
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.debug("m", "getFaceAngle failed: " + CameraUtil.getExceptionMessage(e));
                }

                // The arrays are fields, so each call overwrites the previous call's values; only
                // the form matching the angle is filled, the other keeps older contents.
                faceAngle = tempFaceAngle;
                if (faceAngle == null) {
                    faceRect2[0] = bounds.left;
                    faceRect2[1] = bounds.top;
                    faceRect2[2] = bounds.right;
                    faceRect2[3] = bounds.bottom;
                } else {
                    faceRectWithEyes[0] = bounds.left;
                    faceRectWithEyes[1] = bounds.top;
                    faceRectWithEyes[2] = bounds.right;
                    faceRectWithEyes[3] = bounds.bottom;
                    faceRectWithEyes[4] = face.getLeftEyePosition().x;
                    faceRectWithEyes[5] = face.getLeftEyePosition().y;
                    faceRectWithEyes[6] = face.getRightEyePosition().x;
                    faceRectWithEyes[7] = face.getRightEyePosition().y;
                    faceRectWithEyes[8] = face.getMouthPosition().x;
                    faceRectWithEyes[9] = face.getMouthPosition().y;
                    faceRectWithEyes[10] = faceAngle;
                    faceRectWithEyes[11] = orientation;
                }
            }
            // Read on each call, so a missing or failing lookup clears the mask for the next send.
            int[] faceMaskResults = null;
            try {
                faceMaskResults = result.get(VendorKeys.CaptureResultKeys.faceMask);
            } catch (IllegalArgumentException e) {
                Log.debug("m", "getFaceMask failed: " + CameraUtil.getExceptionMessage(e));
            }
            faceMask = faceMaskResults;
        }
    }

    @Override
    protected void onNoFaceResult()
    {
        // Afterwards the next send carries a zero box in the four-value form.
        for (int i = 0; i < faceRect2.length; ++i)
        {
            faceRect2[i] = 0;
        }

        for (int i = 0; i < faceRectWithEyes.length; ++i)
        {
            faceRectWithEyes[i] = 0;
        }

        faceAngle = null;
    }

    @Override
    protected void onFrameFinished()
    {
        // Sends only from the main entry activity.
        if (!(context instanceof Activity) || !ActivityUtil.isEntryMain((Activity) context))
        {
            return;
        }

        if ((mtkRegionFaceAvailable || qcomRegionFaceAvailable)
                && faceRegionEnabled && !(mode.getCaptureFlow() instanceof VideoFlow))
        {
            String tag = "m";
            StringBuilder sb = new StringBuilder();
            sb.append("setRegionFaceParameter set face info ");
            sb.append(faceRect2[0]);
            Log.debug(tag, sb.toString());
            // The same array goes to both vendor keys whichever capability was found; the mask is
            // added only when present.
            mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.mediatekRegionFace3a,
                    faceAngle == null ? faceRect2 : faceRectWithEyes);
            mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.regionFace3a,
                    faceAngle == null ? faceRect2 : faceRectWithEyes);
            if (faceMask != null) {
                Log.info("m", "set face mask info success");
                mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceMaskParam, faceMask);
            }
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event)
    {
        // -1 keeps the last known orientation; as a sticky subscriber it receives the latest event
        // on registration.
        if (event.getOrientationChanged() == -1)
        {
            return;
        }
        orientation = event.getOrientationChanged();
    }
}
