/*
 * Runnable queued on the single thread executor by SwingFaceDirectionListener for each face
 * direction result. It reads the nested bundle, stores a new direction from 0 to 3 in the
 * controller and passes it to every registered face direction callback. A null bundle, an
 * unchanged value or an out-of-range value is only logged and changes nothing.
 */
package mivovia.material;

import android.os.Bundle;

import intents.BundleReader;

import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.Iterator;

public final class FaceDirectionResultHandler implements Runnable {
    public final Bundle bundle;
    public final SwingController.SwingFaceDirectionListener awarenessListener;

    public FaceDirectionResultHandler(SwingController.SwingFaceDirectionListener listener, Bundle bundle) {
        this.awarenessListener = listener;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        SwingController.SwingFaceDirectionListener listener = this.awarenessListener;
        Bundle bundle = this.bundle;
        String message;
        if (bundle == null) {
            message = "Swing face direction result is null";
        } else {
            Bundle faceDirectionBundle = new BundleReader(bundle).getBundle();
            if (faceDirectionBundle != null) {
                // A missing key gives -2, the controller's unknown value: it counts as unchanged
                // while the direction is unknown and as invalid otherwise. Example: stored 1,
                // result 3 stores 3 and notifies; result 7 keeps 1.
                int faceDirection = new BundleReader(faceDirectionBundle).getInt("FaceDirection", -2);
                SwingController controller = listener.controller;
                if (controller.faceDirection == faceDirection) {
                    message = "Swing face direction same to: " + controller.faceDirection;
                } else if (faceDirection == 0 || faceDirection == 1 || faceDirection == 2 || faceDirection == 3) {
                    controller.faceDirection = faceDirection;
                    androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("Swing face direction change to: "),
                            controller.faceDirection, "P");
                    if (CollectionUtil.isEmptyCollection(controller.faceDirectionCallbacks)) {
                        Log.debug("P", "faceDirectionCallbacks is empty");
                        return;
                    }
                    // The callback list is a CopyOnWriteArrayList, so this loop walks a snapshot
                    // and callbacks added meanwhile are told only on the next change.
                    Iterator it = controller.faceDirectionCallbacks.iterator();
                    while (it.hasNext()) {
                        ((AwarenessExpService.FaceDirectionAwarenessCallback) it.next()).onFaceDirectionChanged(controller.faceDirection);
                    }
                    return;
                } else {
                    message = "Swing face direction change to: invalid, use the previous direction value: " + controller.faceDirection;
                }
                Log.debug("P", message);
                return;
            }
            message = "Swing face direction bundle is null";
        }
        Log.error("P", message);
    }
}
