package unnamed;

import com.huawei.himie.vision.watermark.WmManager;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;

/**
 * The manager's listener for loaded theme watermarks: it keeps the list in the manager and builds
 * the preview from it.
 */
public final class LayoutListener implements ThemeLoadListener {
    private static final String TAG = "WM_LayoutListener";

    /**
     * The manager the themes are loaded for.
     */
    public final WmManager manager;

    /**
     * Creates the listener.
     *
     * @param manager the manager
     */
    public LayoutListener(WmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onThemesLoaded(List<PriorityItem> resources) {
        // A null list would throw here.
        LogsUtil.d(TAG, "onThemesLoaded:" + resources.size());
        // The list is stored before the preview is built, so the manager already holds it then.
        manager.themeResources = resources;
        WmManager.updateWatermarks(manager, resources);
    }
}
