/*
 * Unpacks an eye gaze result bundle and passes the boolean it holds to every eye gaze callback on
 * the listener's SwingController. The outer bundle must contain an inner bundle, read through
 * BundleReader, whose "EyeGaze" key carries the state. A null at either level is logged and
 * nothing is delivered.
 */
package mivovia.material;

import android.os.Bundle;

import intents.BundleReader;

import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import app.belmetra.CameraLogHelper;

/**
 * Task for eye gazing results.
 */
public final class EyeGazeResultTask implements Runnable
{
    public final SwingController.SwingAwarenessListener listener;
    public final Bundle result;

    public EyeGazeResultTask(SwingController.SwingAwarenessListener swingAwarenessListener, Bundle bundle)
    {
        this.listener = swingAwarenessListener;
        this.result = bundle;
    }

    @Override
    public final void run()
    {
        Bundle bundle = this.result;
        if (bundle == null)
        {
            Log.error("P", "Swing eye gaze result is null");
        }
        else
        {
            // The flag is read from this inner bundle, one level down, and not from the outer
            // bundle.
            Bundle eyeGazeBundle = new BundleReader(bundle).getInnerBundle();
            if (eyeGazeBundle == null)
            {
                Log.error("P", "Swing eye gaze bundle is null");
            }
            else
            {
                boolean isEyeGaze = new BundleReader(eyeGazeBundle).getBoolean("EyeGaze");
                CameraLogHelper.logDebugWithFlag("Swing eye gaze status change to: ", isEyeGaze, "P");
                SwingController controller = this.listener.controller;
                // Returns early when no callbacks are registered; the new state has already been
                // logged by this point.
                if (CollectionUtil.isEmptyCollection(controller.eyeGazeCallbacks))
                {
                    return;
                }
                // Each callback receives the same value, in the iteration order of
                // eyeGazeCallbacks.
                for (AwarenessExpService.EyeGazeAwarenessCallback eyeGazeAwarenessCallback : controller.eyeGazeCallbacks)
                {
                    eyeGazeAwarenessCallback.onEyeGazeChanged(isEyeGaze);
                }
            }
        }
    }
}
