/*
 * Runs one of three deferred UI actions chosen by kind, casting target to the type that action
 * needs, so kind and target type must agree or the cast throws.
 */
package app.ui.container;

import com.huawei.camera2.utils.AppUtil;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                IntelligenceSceneArea.ExitAnimTask task = (IntelligenceSceneArea.ExitAnimTask) this.target;
                task.owner.reattachSmartAssistantViews(task.owner.orientation);
                break;
            }
            case 1: {
                TipScreenArea.ControllerTaskHolder holder = (TipScreenArea.ControllerTaskHolder) this.target;
                // Both recording flags are cleared whether or not the collaborate button is then
                // shown.
                holder.owner.recording = false;
                AppUtil.setIsRecording(false);
                if (AppUtil.isDisplayMain() && "com.huawei.camera2.mode.video.VideoMode".equals(holder.owner.currentModeName) && holder.owner.collaborateButton != null) {
                    holder.owner.collaborateButton.setVisible(true, 13);
                }
                break;
            }
            // Any kind other than 0 or 1 treats target as a CameraContainer.
            default: {
                CameraContainer.runDeferred((CameraContainer) this.target);
                return;
            }
        }
    }
}
