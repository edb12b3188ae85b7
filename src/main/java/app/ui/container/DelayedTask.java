/*
 * Runnable that chooses its work by taskType. Type 0 treats target as a
 * TipScreenArea.ControllerTaskHolder and marks its owner as recording, both locally and in
 * AppUtil. Every other type treats target as a View and restores it to full opacity.
 */
package app.ui.container;

import android.view.View;

import com.huawei.camera2.utils.AppUtil;

public final class DelayedTask implements Runnable {
    public final int taskType;
    public final Object target;

    public DelayedTask(Object obj, int i) {
        this.taskType = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        Object obj = this.target;
        switch (i) {
            case 0:
                TipScreenArea tipScreenArea = ((TipScreenArea.ControllerTaskHolder) obj).owner;
                tipScreenArea.recording = true;
                AppUtil.setIsRecording(true);
                // The collaborate button is hidden only in video mode and only if it exists. Any
                // other mode keeps the recording flags set above and leaves the button as it is.
                if ("com.huawei.camera2.mode.video.VideoMode".equals(tipScreenArea.currentModeName)
                        && tipScreenArea.collaborateButton != null) {
                    tipScreenArea.collaborateButton.setVisible(false, 13);
                    return;
                }
                return;
            default:
                ((View) obj).setAlpha(1.0f);
                return;
        }
    }
}
