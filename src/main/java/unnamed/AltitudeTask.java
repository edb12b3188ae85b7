package unnamed;

import android.text.TextUtils;

import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Run on the main thread with an altitude reported for the position: the altitude texts of the
 * watermarks show it. An empty altitude leaves them as they are.
 */
public final class AltitudeTask implements Runnable {
    private static final String TAG = "WM_WmManager";

    private final WmManager manager;

    private final LocationRequester.LocationAddressListener listener;

    /**
     * Creates the task.
     *
     * @param manager the manager whose watermarks are updated
     * @param listener gives the altitude
     */
    public AltitudeTask(WmManager manager, LocationRequester.LocationAddressListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Read once, so the value that is checked is the same value that is shown.
        String altitude = listener.getAltitude();
        LogsUtil.d(TAG, "onWeatherAltitude");
        // With no layout view up, the altitude is dropped rather than kept for later.
        WmLayoutView layoutView = manager.layoutView;
        if (layoutView != null && !TextUtils.isEmpty(altitude)) {
            layoutView.updateLocalizedText("ALTITUDE", altitude);
        }
    }
}
