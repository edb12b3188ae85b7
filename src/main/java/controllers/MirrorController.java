package controllers;

import com.huawei.camera2.utils.Log;

/**
 * Controller of the mirror state, kept by the camera module on platforms other than HiSilicon; it follows the
 * camera's resume and pause.
 */
public final class MirrorController {
    private static final String TAG = "MirrorController";

    /**
     * False until the first resume, so a fresh controller reports itself as not resumed.
     */
    private boolean isResumed;

    /**
     * Resumes the controller with the camera.
     */
    public void resume() {
        isResumed = true;
        Log.debug(TAG, "resume");
    }

    /**
     * Pauses the controller with the camera.
     */
    public void pause() {
        isResumed = false;
        Log.debug(TAG, "pause");
    }

    /**
     * Tells whether the controller is resumed.
     *
     * @return true between resume and pause
     */
    public boolean isResumed() {
        // Reflects only the last resume or pause call; repeated calls are harmless.
        return isResumed;
    }
}
