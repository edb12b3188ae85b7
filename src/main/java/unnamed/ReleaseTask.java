package unnamed;

import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Run on the main thread when the position is lost: the location texts of the watermarks are
 * emptied, so they show "no location" rather than an old place.
 */
public final class ReleaseTask implements Runnable {
    private static final String TAG = "WM_WmManager";

    private final WmManager manager;

    /**
     * Creates the task.
     *
     * @param manager the manager whose watermarks are updated
     */
    public ReleaseTask(WmManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        LogsUtil.d(TAG, "onLocationRelease");
        WmLayoutView layoutView = manager.layoutView;
        // There may be no layout view yet, or none any more; then there is nothing to clear.
        if (layoutView == null) {
            return;
        }
        // The LOCATION entry is set to an empty text rather than removed.
        layoutView.updateLocalizedText("LOCATION", "");
    }
}
