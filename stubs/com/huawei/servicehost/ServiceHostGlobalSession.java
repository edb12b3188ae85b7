/*
 * Stand-in for com.huawei.servicehost.ServiceHostGlobalSession of the maker's camera service host: the app-wide
 * session with the host.
 */
package com.huawei.servicehost;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Log;

/**
 * The app-wide session with the service host. This platform has no service host: it supports no mode (0), adds
 * nothing to a camera's characteristics and never calls its listeners.
 */
public final class ServiceHostGlobalSession {
    private static final String TAG = "ServiceHostGlobalSession";

    private static final ServiceHostGlobalSession INSTANCE = new ServiceHostGlobalSession();

    private GlobalListener globalListener;

    private DeathListener deathListener;

    private ServiceHostGlobalSession() {
    }

    /**
     * Returns the session.
     *
     * @return the session
     */
    public static ServiceHostGlobalSession getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the session.
     *
     * @param listener told about saved pictures
     * @param onDeath told when the host dies
     */
    public void initialize(GlobalListener listener, DeathListener onDeath) {
        globalListener = listener;
        deathListener = onDeath;
        Log.i(TAG, "no service host on this platform");
    }

    /**
     * Ends the session.
     */
    public void release() {
        globalListener = null;
        deathListener = null;
    }

    /**
     * Returns the modes that the host can process.
     *
     * @return 0: no service host, no mode
     */
    public int getSupportedMode() {
        return 0;
    }

    /**
     * Returns a camera's characteristics with what the host adds to them.
     *
     * @param cameraId the camera
     * @param origin the camera's own characteristics
     * @return the camera's own characteristics: there is no service host to add anything
     */
    public CameraCharacteristics getCharacteristics(String cameraId, CameraCharacteristics origin) {
        return origin;
    }

    /**
     * Told about the pictures the host saves.
     */
    public interface GlobalListener {
        /**
         * Called when a picture is saved.
         *
         * @param data the picture's details
         */
        void onPictureSaved(Bundle data);

        /**
         * Called with the number of pictures being taken; a listener that does not follow the count ignores it.
         *
         * @param snapshotNum the number
         */
        default void onSnapshotNumUpdate(int snapshotNum) {
        }
    }

    /**
     * Told when the host dies. The host calls {@link #onServiceGlobalSessionDead()}; by default it goes on to the
     * older callback {@link #onServiceHostDied()}, so a listener may implement either.
     */
    public interface DeathListener {
        /**
         * Called when the host's session dies.
         */
        default void onServiceGlobalSessionDead() {
            onServiceHostDied();
        }

        /**
         * The older form of the death callback; by default a listener that implements the newer one ignores it.
         */
        default void onServiceHostDied() {
        }
    }
}
