package app.collaborate;

import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Marks the collaborate recommendation as done and reports it.
 */
public final class CollaborateRecommendTask implements Runnable {
    /**
     * Writing "done" stops the first-use bubble appearing again, because attach only shows it
     * while the key reads null.
     */
    @Override
    public final void run() {
        PreferencesUtil.writeString("persist_never_restore", "collaborate_first_recommend_key", "done");
        ReporterWrap.atCollaborateRecommend();
    }
}
