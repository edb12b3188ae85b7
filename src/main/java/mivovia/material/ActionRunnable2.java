/*
 * Runs a background job chosen by an integer type code: type 0 reloads the photo resolution list
 * through PhotoResolutionCache and logs how many milliseconds it took, and every other code does
 * nothing.
 */
package mivovia.material;

import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.utils.Log;

public final class ActionRunnable2 implements Runnable {
    public final int taskType;

    public ActionRunnable2(int i) {
        this.taskType = i;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                long start = System.currentTimeMillis();

                PhotoResolutionCache.getInstance().getClass();
                PhotoResolutionCache.reloadResolutionList();

                Log.debug("CameraApplication", "get json cost: " + (System.currentTimeMillis() - start) + "ms");
                break;

            default:
                break;
        }
    }
}
