/*
 * Runs one of four fixed startup jobs, chosen by taskId.
 */
package app.animation;

import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

public final class StartupTaskRunnable implements Runnable {
    public final int taskId;

    public StartupTaskRunnable(int taskId2) {
        this.taskId = taskId2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Alternates the stored value. Null or anything other than "2" is replaced by "2",
                // and "2" is replaced by "done". Example: null → "2" → "done" → "2".
                PreferencesUtil.writeString("persist_never_restore", "collaborate_face_recommend_key", "2".equals(PreferencesUtil.readString("persist_never_restore", "collaborate_face_recommend_key", null)) ? "done" : "2");
                ReporterWrap.atCollaborateFaceRecommend();
                // Saves the current process id next to the recommendation flag.
                PreferencesUtil.writeString("persist_never_restore", "process_pid_key", String.valueOf(android.os.Process.myPid()));
                Log.info("c", "recommend tip for user ");
                return;
            case 1:
                // Task 1 does nothing.
                return;
            case 2:
                ModeEditPage.doNothingOnRestore();
                return;
            default:
                // Any other id logs and then records that the side-button tip has been shown.
                Log.debug("SideCaptureButtonLayout", "show tips");
                PreferencesUtil.writeString("persist_never_restore", "side_button_tips", "has_shown");
                return;
        }
    }
}
