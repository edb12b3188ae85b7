/*
 * Exposes face detection as an on/off menu setting and bridges camera face callbacks to the camera
 * context. apply starts or stops detection on the device, then attaches or detaches a listener on
 * the camera that queryCapability stored. The listener tracks whether faces are present and
 * reports appear and disappear transitions. It converts each frame with faces, and the first empty
 * frame after them, into the app's Face objects before forwarding it.
 */
package com.huawei.camera.model.parameter;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to process the face detection logic.
 */
public class FaceDetectionParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" + FaceDetectionParameter.class.getSimpleName();
    /**
     * Defaults to true, and once setSupported(false) is called apply does nothing at all.
     */
    private boolean mSupported = true;
    private List<String> mDeviceSupports;
    private FaceDetectionListener mFaceDetectionListener = null;
    /**
     * Set only by queryCapability. Resume and pause use this camera, not the device passed to
     * apply, and until it is set they only log an error.
     */
    private ICamera mCamera = null;
    /**
     * Posted to the UI thread on pause so the context hears that faces are gone, since the
     * detached listener receives no further frames.
     */
    private Runnable mNotifyDisappear = new Runnable() {
        @Override
        public void run() {
            ((CameraListener) mCameraContext).onFaceDisappear();
        }
    };

    /**
     * Constructor function.
     * 
     * @param context
     *            the Camera context set.
     */
    public FaceDetectionParameter(CameraContext context) {
        super(context);
        mFaceDetectionListener = new FaceDetectionListener(context);
    }

    @Override
    public void apply(ICamera device) {
        if (mSupported) {
            // Any value other than "on", including null, stops detection.
            if (this.get() != null && (this.get().equals("on"))) {
                device.startFaceDetection();
                this.resumeFaceDetection();
            } else {
                device.stopFaceDetection();
                this.pauseFaceDetection();
            }
        }

    }

    /**
     * Resume the face detection.
     */
    public void resumeFaceDetection() {
        if (mCamera != null && mFaceDetectionListener != null) {
            // Clears the stored face count before attaching, so the first frame with faces after a
            // resume fires onFaceAppear again.
            mFaceDetectionListener.initialize();
            mCamera.setFaceDetectionListener(mFaceDetectionListener);
        } else {
            Log.e(TAG, "mCamera or mFaceDetectionListener is null");
        }
    }

    /**
     * Pause the face detection.
     */
    public void pauseFaceDetection() {
        if (mCamera == null) {
            Log.e(TAG, "mCamera is null");
        } else {
            mCamera.setFaceDetectionListener(null);
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(), mNotifyDisappear);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
        // The same list object is cleared and refilled, so a list returned earlier by
        // getSupportedValues shows the new contents.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }

        mDeviceSupports.clear();
        mDeviceSupports.add("off");
        mDeviceSupports.add("on");
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "on";
    }

    public boolean isSupported() {
        return mSupported;
    }

    /**
     * Set the parameter supported or not.
     * 
     * @param supported
     *            Whether support the parameter.
     */
    public void setSupported(boolean supported) {
        this.mSupported = supported;
    }

    /**
     * Whether the face exist.
     * 
     * @return Return the face status.
     */
    public boolean isFaceExists() {
        return mFaceDetectionListener.isFaceExists();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class FaceDetectionListener implements Camera.FaceDetectionListener {
        private CameraContext mCameraContext;
        /**
         * Face count of the last forwarded frame, where 0 means no faces are currently known.
         */
        private int mLastFaceCount = 0;
        private boolean mFaceExists = false;

        private FaceDetectionListener(CameraContext context) {
            mCameraContext = context;
        }

        public void initialize() {
            mLastFaceCount = 0;
            mFaceExists = false;
        }

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            if (faceInfoValid(faces)) {
                ((CameraListener) mCameraContext).onFaceDetection(parseFaceData(faces));
            }
        }

        private Face[] parseFaceData(Camera.Face[] cameraFaces) {
            // At most 20 faces are converted, and any further entries in the camera array are
            // ignored.
            int faceNum = Math.min(20, cameraFaces.length);
            Face[] facesList = new Face[faceNum];

            for (int i = 0; i < faceNum; i++) {
                Camera.Face faceFromCamera = cameraFaces[i];
                // The id field packs the face id (high 16 bits), blink (bits 8-15) and smile (low 8 bits).
                int idEx = cameraFaces[i].id;
                // For an id of 0x00033C50, id becomes 3, blink 0x3C (60) and smile 0x50 (80). The
                // short and byte casts turn field values with their top bit set into negative
                // numbers.
                short id = (short) (idEx >>> 16);
                byte blink = (byte) ((0xffff & idEx) >>> 8);
                byte smile = (byte) (0xff & idEx);

                Face faceinfo = new Face();
                faceinfo.setFaceId(id);
                faceinfo.setBlinkPercent(blink);
                faceinfo.setSmilePercent(smile);
                // The camera face's own Rect object is stored, not a copy.
                faceinfo.setFaceRect(faceFromCamera.rect);

                facesList[i] = faceinfo;
            }
            return facesList;
        }

        /**
         * Counts going 0 to 2 fire onFaceAppear and are valid, 2 to 3 is valid with no event, and
         * 3 to 0 fires onFaceDisappear and is valid. A frame going 0 to 0 is dropped, so a run of
         * empty frames is forwarded only once.
         */
        private boolean faceInfoValid(Camera.Face[] faces) {
            boolean valid = false;
            if (faces.length > 0) {
                if (mLastFaceCount == 0) {
                    mFaceExists = true;
                    ((CameraListener) mCameraContext).onFaceAppear();
                }
                mLastFaceCount = faces.length;
                valid = true;
            } else if (faces.length != mLastFaceCount) {
                mLastFaceCount = faces.length;
                mFaceExists = false;
                ((CameraListener) mCameraContext).onFaceDisappear();
                valid = true;
            }
            return valid;
        }

        public boolean isFaceExists() {
            return mFaceExists;
        }

    }
}
