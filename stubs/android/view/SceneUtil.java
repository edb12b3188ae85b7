/*
 * Stand-in for android.view.SceneUtil, a hidden class of the phone platform that tells the system about the app's
 * scene animations (so it can tune performance).
 */
package android.view;

import android.util.Log;

/**
 * Tells the system that a scene animation starts or ends. This platform has no scene service: the call is logged
 * and gives no result.
 */
public final class SceneUtil {
    private static final String TAG = "SceneUtil";

    private SceneUtil() {
    }

    /**
     * Reports the state of a scene animation.
     *
     * @param scene the scene
     * @param status 1 when the animation starts, else it ends
     * @param speed the speed hint
     * @param animationId the animation's id
     * @return null: no scene service on this platform
     */
    public static Integer notifyAnimationState(String scene, int status, int speed, int animationId) {
        Log.d(TAG, "scene " + scene + " status " + status);
        return null;
    }
}
