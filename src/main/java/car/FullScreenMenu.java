package car;

import android.app.Activity;

import app.mode2.ModeEnvironment;

import com.huawei.camera2.utils.Log;

/**
 * The full-screen menu of car products, made by the camera module for its activity and mode environment; it is
 * resumed with the camera and stopped when the camera stops.
 */
public final class FullScreenMenu {
    private static final String TAG = "FullScreenMenu";

    private final Activity activity;

    private final ModeEnvironment environment;

    private boolean isShown;

    /**
     * Creates the menu.
     *
     * @param activity the camera activity
     * @param environment the mode environment
     */
    public FullScreenMenu(Activity activity, ModeEnvironment environment) {
        this.activity = activity;
        this.environment = environment;
    }

    /**
     * Resumes the menu with the camera.
     */
    public void resume() {
        // A finishing activity never counts as shown, so a resume during teardown leaves the menu
        // hidden.
        isShown = !activity.isFinishing();
        Log.debug(TAG, "resume, shown=" + isShown + ", mode environment=" + environment);
    }

    /**
     * Stops the menu.
     */
    public void stop() {
        // Stop always clears the flag, whatever resume found; only the next resume can set it
        // again.
        isShown = false;
        Log.debug(TAG, "stop");
    }
}
