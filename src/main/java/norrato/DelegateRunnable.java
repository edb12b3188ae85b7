/*
 * Defers one of two calls into a Runnable. The constructor captures an integer, a dispatch key and
 * a target object, and run passes the integer to the call chosen by the key.
 */
package norrato;

import com.huawei.camera2.uiservice.container.PreviewArea;

public final class DelegateRunnable implements Runnable {

    public final int delegateKey;

    public final Object delegateObject;

    public final int delegateIntegerValue;

    /**
     * Arguments arrive as value, key, target, which differs from the field order.
     */
    public DelegateRunnable(int value, int key, Object target) {
        delegateKey = key;
        delegateObject = target;
        delegateIntegerValue = value;
    }

    @Override
    public final void run() {
        // Key 0 expects a NorraToSceneExtension; any other key expects a PreviewArea, or the
        // cast fails.
        switch (delegateKey) {
            case 0:
                NorraToSceneExtension.updateCompositionTips((NorraToSceneExtension) delegateObject,
                        delegateIntegerValue);
                break;
            default:
                PreviewArea.setPreviewTopMargin((PreviewArea) delegateObject, delegateIntegerValue);
                break;
        }
    }
}
