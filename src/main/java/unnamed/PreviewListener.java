package unnamed;

import com.huawei.himie.vision.watermark.WmManager;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;

/**
 * The manager's listener for detected theme watermarks: when they differ from the list the manager
 * holds, the list is replaced and the preview built again.
 */
public final class PreviewListener implements ViewEventListener {
    private static final String TAG = "WM_PreviewListener";

    /**
     * The manager the themes are detected for.
     */
    public final WmManager manager;

    /**
     * Creates the listener.
     *
     * @param manager the manager
     */
    public PreviewListener(WmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onWatermarksDetected(List<PriorityItem> resources) {
        // List.equals compares items in order, so the same watermarks in the same order count as
        // nothing new and do not rebuild the preview.
        if (resources.equals(manager.themeResources)) {
            LogsUtil.d(TAG, "onWatermarksDetected: nothing new");
            return;
        }
        LogsUtil.d(TAG, "onWatermarksDetected:" + resources.size());
        // The list is stored before the update, so the next detection is compared against it.
        manager.themeResources = resources;
        WmManager.updateWatermarks(manager, resources);
    }
}
