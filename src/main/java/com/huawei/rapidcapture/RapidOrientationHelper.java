/*
 * Tracks device orientation, snapped to quarter turns with a 50-degree threshold, and adds the
 * display rotation to keep a static compensation angle. The compensation is shared by all
 * instances and read by the capture toast and thumbnail code. It changes only while the listener
 * is enabled, between resume and pause.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

public final class RapidOrientationHelper {
    private static final String TAG = "RapidCaptureService: " + RapidOrientationHelper.class.getSimpleName();
    private static int compensation = 0;
    private int rotationDegrees = -1;
    private OrientationListener orientationListener;
    private Context context;

    RapidOrientationHelper(Context context) {
        this.context = context;
        this.orientationListener = new OrientationListener(context);
    }

    /**
     * Get the rotation compensation.
     *
     * @return the current rotation compensation in degrees.
     */
    static int getCompensation() {
        return compensation;
    }

    /**
     * Invoked when the rotation has been changed.
     *
     * @param rapidOrientationHelper rapid orientation helper.
     */
    static void updateCompensation(RapidOrientationHelper rapidOrientationHelper) {
        int rotationDegrees = rapidOrientationHelper.rotationDegrees;
        // -1 means no orientation sample yet, so the compensation is left unchanged.
        if (rotationDegrees != -1) {
            int i = 0;
            int rotation = ((WindowManager) rapidOrientationHelper.context.getSystemService("window"))
                    .getDefaultDisplay().getRotation();
            if (rotation == 1) {
                i = 90;
            } else if (rotation == 2) {
                i = 180;
            } else if (rotation == 3) {
                i = 270;
            }
            // Display rotation 0 to 3 maps to 0 to 270 degrees; for example, device 270 with
            // rotation 1 gives (270 + 90) % 360 = 0.
            final int newCompensation = (rotationDegrees + i) % 360;
            if (compensation != newCompensation) {
                Log.debug(TAG, "updateCompensation {} => {}", newCompensation, Integer.valueOf(compensation));
                compensation = newCompensation;
            }
        }
    }

    /**
     * Pause orientation listener.
     */
    final void pause() {
        Log.info(TAG, "pause");
        this.orientationListener.disable();
    }

    /**
     * Resume orientation listener.
     */
    final void resume() {
        Log.info(TAG, "resume");
        this.orientationListener.enable();
    }

    private final class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            boolean shouldUpdate = true;
            Log.debug(TAG, "onOrientationChanged {}", orientation);
            // -1 is the listener's unknown-orientation value and is ignored.
            if (orientation != -1) {
                final int rotationDegrees = RapidOrientationHelper.this.rotationDegrees;
                if (rotationDegrees != -1) {
                    // Circular distance from the current quarter: at 0, a reading of 340 gives
                    // min(340, 20) = 20 and is kept, while 300 gives 60 and re-snaps.
                    shouldUpdate = MathUtil.min(Math.abs(orientation - rotationDegrees),
                                360 - Math.abs(orientation - rotationDegrees)) >= 50;
                }
                // Rounds to the nearest multiple of 90; for example, 300 gives 345 / 90 = 3, so
                // 270, and 350 gives 4 * 90 % 360 = 0.
                RapidOrientationHelper.this.rotationDegrees = shouldUpdate ? (((orientation + 45) / 90) * 90) % 360
                        : rotationDegrees;
                RapidOrientationHelper.updateCompensation(RapidOrientationHelper.this);
            }
        }
    }
}
