/*
 * Reads a scene hint from preview capture results and uses it to decide how many frames one shot
 * spans, so that the capture sound plays once per shot rather than once per frame. setMode
 * registers a preview callback that derives mSmartSenceCapNum from the hint and pushes scene
 * changes into the capture and preview flows. A second callback, obtained through
 * getCaptureCallback, counts started captures against that number and calls the subclass's
 * doPlaySound on the first frame of each burst. Both callbacks share the counter fields. init must
 * supply the camera service before setMode, and doCleanUp resets the counters.
 */
package com.huawei.camera2.mode.beauty;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

public abstract class SelroNiaHelper {
    protected static final String TAG = SelroNiaHelper.class.getSimpleName();
    private Mode mMode = null;
    private CameraService mCameraService = null;
    /**
     * Counts the frames started in the current burst; it runs from 1 to mCaptureNum and returns to
     * 0 once it reaches mCaptureNum.
     */
    private int mCaptureCount = 0;
    /**
     * Holds the burst length, latched from mSmartSenceCapNum when a burst starts at count 0, so a
     * scene change mid-burst does not move the burst's end.
     */
    private int mCaptureNum = 1;
    /**
     * Holds the burst length derived from the latest hint; any value above 1 makes isOnSelroNia
     * return true.
     */
    private int mSmartSenceCapNum = 1;
    /**
     * Starts at 3 and is replaced in init by the camera's reported value when one exists.
     */
    private int mHDRCapNumbers = 3;
    private int mSceneMode = 0;
    /**
     * Holds the scene last pushed into the flows; parameters are written only when a new hint
     * differs from it.
     */
    private int mLastSceneMode = 0;

    private final HwCaptureCallback mMonitorSelroNiaChange = new HwCaptureCallback(1) {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request, TotalCaptureResult result) {
            if (!isSelroNiaSuppoted()) {
                Log.d(TAG, "not support SelroNia, return mMonitorSelroNiaChange");
                return;
            }
            try {
                Integer hintUser = result.get(CaptureResultEx.HUAWEI_HINT_USER_VALUE);
                if (hintUser != null) {
                    mSceneMode = hintUser.intValue();
                    switch (mSceneMode) {
                        case 1: {
                            // Scene 1 adds 4 to the HDR frame count, so the default of 3 gives 7
                            // frames per shot.
                            mSmartSenceCapNum = mHDRCapNumbers + 4;
                            break;
                        }
                        case 2: {
                            mSmartSenceCapNum = 4;
                            break;
                        }
                        default: {
                            mSmartSenceCapNum = 1;
                            break;
                        }
                    }
                    if (mLastSceneMode != mSceneMode) {
                        mMode.getCaptureFlow().setParameter(Key.SMART_SCENE_MODE, mSceneMode);
                        // This is read before mLastSceneMode is overwritten, so leaving scene 2
                        // can still be detected.
                        boolean wasExtScene = 2 == mLastSceneMode;
                        mLastSceneMode = mSceneMode;
                        // Only scene 2 sets the extended scene mode; it is cleared when the scene
                        // changes away from 2.
                        if (2 == mLastSceneMode) {
                            mMode.getPreviewFlow().setParameter(
                                    CaptureRequestEx.HUAWEI_EXT_SCENE_MODE,
                                    (byte) 33);
                            mMode.getCaptureFlow().setParameter(
                                    CaptureRequestEx.HUAWEI_EXT_SCENE_MODE,
                                    (byte) 33);
                        } else if (wasExtScene) {
                            mMode.getPreviewFlow().setParameter(
                                    CaptureRequestEx.HUAWEI_EXT_SCENE_MODE,
                                    (byte) 0);
                            mMode.getCaptureFlow().setParameter(
                                    CaptureRequestEx.HUAWEI_EXT_SCENE_MODE,
                                    (byte) 0);
                        }
                    }
                } else {//single capture
                    // A missing hint resets to single capture but leaves mLastSceneMode and the
                    // flow parameters as they were, until a different hint arrives.
                    mSmartSenceCapNum = 1;
                    mSceneMode = 0;
                    Log.d(TAG, "Not SelroNia, Algo Callback hintUser is null");
                }
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "mMonitorSelroNiaChange get exception, detail:" + ex.getMessage());
            }

        }
    };

    private HwCaptureCallback mPlayCaptureSoundWhenMultiCapture = new HwCaptureCallback(1) {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                long timestamp, long frameNumber) {
            // The burst length is latched only at the first frame of a burst.
            if (mCaptureCount == 0) {

                Log.d(TAG, "onCaptureStarted, mSmartSenceCapNum: " + mSmartSenceCapNum);

                mCaptureNum = mSmartSenceCapNum;
            }
            // With mCaptureNum 4 and the count at 4, this reset runs after the latch check above.
            // The count becomes 1 and the sound plays, but mCaptureNum keeps 4 for this burst.
            if (mCaptureCount == mCaptureNum) {
                mCaptureCount = 0;
            }
            mCaptureCount++;
            Log.d(TAG, "onCaptureStarted, mCaptureCount: " + mCaptureCount + ", mCaptureNum: "
                    + mCaptureNum);
            if (mCaptureCount == 1) {
                Log.d(TAG, "onCaptureStarted, doPlaySound");
                doPlaySound();
            }

        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            Log.d(TAG, "onCaptureCompleted, mCaptureCount: " + mCaptureCount);
            // Resetting after the last frame lets the next onCaptureStarted see 0 and latch a
            // fresh burst length.
            if (mCaptureCount == mCaptureNum) {
                mCaptureCount = 0;
            }
        }
    };

    /**
     * Must be called before setMode(); isSelroNiaSuppoted() reads mCameraService with no null
     * check.
     */
    public void init(CameraService cameraService) {
        mCameraService = cameraService;
        // mHDRCapNumbers keeps 3 when the characteristics or the key are absent; otherwise the
        // stored value is cast to Integer.
        SilentCameraCharacteristics show = mCameraService.getCameraCharacteristics();
        if (show != null) {
            Object HdrCapNumbers = show.get(CameraCharacteristicsEx.HUAWEI_HDR_CAPTURE_NUMBERS);
            if (HdrCapNumbers != null) {
                mHDRCapNumbers = (Integer) HdrCapNumbers;
            }
            Log.d(TAG, "mHDRCapNumbers is: " + mHDRCapNumbers);
        }
    }

    /**
     * The monitor is added to the preview flow on each call. doCleanUp clears only this reference
     * and does not remove the callback.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        if (mMode != null && mMode.getPreviewFlow() != null) {
            mMode.getPreviewFlow().addCaptureCallback(mMonitorSelroNiaChange);
        } else {
            Log.e(TAG, "mode is null, not add CaptureCallback");
        }
    }

    public HwCaptureCallback getCaptureCallback() {
        return mPlayCaptureSoundWhenMultiCapture;
    }

    public boolean isOnSelroNia() {
        return mSmartSenceCapNum > 1;
    }

    /**
     * mCaptureNum drops to 0 rather than 1; because mCaptureCount is also 0, the next started
     * capture relatches it. mSceneMode and mHDRCapNumbers are not reset.
     */
    public void doCleanUp() {
        mMode = null;
        mLastSceneMode = 0;
        mCaptureCount = 0;
        mCaptureNum = 0;
        mSmartSenceCapNum = 1;
    }

    /**
     * Called from the capture callback on the first started frame of each burst.
     */
    public abstract void doPlaySound();

    /**
     * This is evaluated on every preview result and logs each time. It is true only when either
     * platform check passes and the current camera is the front one.
     */
    public boolean isSelroNiaSuppoted() {
        if ((CustomConfigurationUtil.isQualcommPlatform()
            || Util.isMtkPlatform())
                && CameraUtil.isFrontCamera(mCameraService.getCameraCharacteristics())) {
            Log.d(TAG, "SelroNia Suppoted");
            return true;
        } else {
            Log.d(TAG, "SelroNia not Suppoted");
            return false;
        }
    }

}
