/*
 * Runnable that brings the scene icon and tips in line with the extension's currentScene. A scene
 * with an entry in iconResIdByScene shows its icon, possibly the one-time recommendation tip, and
 * an accessibility description. Any other scene hides both views and clears tipsVisible. It reads
 * the shared tipsShowing flag, writes tipsVisible, and stores in preferences whether the tip has
 * been shown.
 */
package app.intelligence;

import android.view.View;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

final class RefreshUiRunnable implements Runnable {
    final IntelligenceSceneExtension extension;

    RefreshUiRunnable(IntelligenceSceneExtension extension) {
        this.extension = extension;
    }

    @Override
    public final void run() {
        // Both views are used in either branch below, so with either one missing the run changes
        // nothing.
        if (extension.sceneIcon == null || extension.sceneTips == null) {
            Log.debug("IntelligenceSceneExtension", "scene icon or tips view is null, not refresh UI");
            return;
        }
        String tag = "IntelligenceSceneExtension";
        String message;
        if (IntelligenceSceneExtension.iconResIdByScene.containsKey(extension.currentScene)) {
            // The recommendation tip is only shown once, the first time a scene is recognized
            if (!extension.tipsShowing && "false".equals(PreferencesUtil.readString("persist_never_restore", "intelligence_scene_recommended", "false"))) {
                extension.sceneTips.setText(2131886876);
                extension.sceneTips.setVisibility(View.VISIBLE);
                // Writing "true" is what makes the preference check above fail on every later run.
                PreferencesUtil.writeString("persist_never_restore", "intelligence_scene_recommended", "true");
                extension.tipsVisible = true;
            }
            extension.sceneIcon.setImageResource((Integer) IntelligenceSceneExtension.iconResIdByScene.get(extension.currentScene));
            // While the tip is visible, the icon's description is the tip string; otherwise it is
            // the text from getSceneText.
            CharSequence description = extension.tipsVisible ?
                    extension.context.getResources().getString(2131886876) :
                    extension.getSceneText();
            extension.sceneIcon.setContentDescription(description);
            extension.sceneIcon.setVisibility(View.VISIBLE);
            Log.info(tag, "scene icon is visible...");
            // When tipsShowing is set the first-time block above was skipped, and a tip view that
            // is still visible is hidden here before refreshSceneTips runs.
            if (extension.sceneTips != null && extension.sceneTips.getVisibility() == View.VISIBLE && extension.tipsShowing) {
                Log.info(tag, "sceneTips will gone...");
                extension.sceneTips.setVisibility(View.GONE);
            }
            IntelligenceSceneExtension.refreshSceneTips(extension);
            message = "show scene icon when refresh UI, current scene is: " + extension.currentScene;
        } else {
            if (extension.tipsVisible) {
                extension.tipsVisible = false;
            }
            extension.sceneIcon.setVisibility(View.GONE);
            extension.sceneTips.setVisibility(View.GONE);
            message = "hide scene icon when refresh UI";
        }
        Log.debug(tag, message);
    }
}
