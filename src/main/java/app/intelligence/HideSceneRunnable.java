/*
 * Runnable that hides the extension's scene icon and tips view and clears its tipsVisible flag. A
 * view that is null is skipped.
 */
package app.intelligence;

import android.view.View;

import com.huawei.camera2.utils.Log;

final class HideSceneRunnable implements Runnable {
    final IntelligenceSceneExtension extension;

    HideSceneRunnable(IntelligenceSceneExtension extension) {
        this.extension = extension;
    }

    @Override
    public final void run() {
        Log.debug("IntelligenceSceneExtension", "hide scene icon");
        if (extension.sceneIcon != null) {
            extension.sceneIcon.setVisibility(View.GONE);
        }
        if (extension.sceneTips != null) {
            extension.sceneTips.setVisibility(View.GONE);
            // Clearing the flag lets a later icon click show the tips again, because
            // SceneClickListener only shows tips while tipsVisible is false.
            if (extension.tipsVisible) {
                extension.tipsVisible = false;
            }
        }
    }
}
