/*
 * Runnable that writes one latitude/longitude fix into the watermark layout view under four text
 * keys. Two keys get whole-degree values and two get hemisphere labels, each label picked by the
 * coordinate's sign from the app's string resources.
 */
package app.watermark.tasks;

import android.content.Context;

import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.secure.android.common.util.LogsUtil;

public final class CoordinateUpdater implements Runnable {
    public final WmManager manager;
    public final double latitude;
    public final double longitude;

    public CoordinateUpdater(WmManager manager, double latitude, double longitude) {
        this.manager = manager;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        WmManager manager = this.manager;
        LogsUtil.d("WM_WmManager", "onLocationSuccess:");

        WmLayoutView layoutView = manager.layoutView;
        // The int cast truncates toward zero, so 31.9 gives "31°" and -12.7 gives "-12°"; the sign
        // stays in the number.
        layoutView.updateLocalizedText("LATITUDE", (int) this.latitude + "°");

        // Raw string resource ids for the hemisphere labels
        layoutView.updateLocalizedText("LATITUDE_TEXT",
                manager.appContext.getResources().getString(
                        this.latitude > 0.0 ? 2131887336 : 2131887337));

        layoutView.updateLocalizedText("LONGITUDE",
                (int) this.longitude + "°");

        // Only a strictly positive value picks the first resource, so exactly 0.0 falls to the
        // second one, as with latitude.
        layoutView.updateLocalizedText("LONGITUDE_TEXT",
                manager.appContext.getResources().getString(
                        this.longitude > 0.0 ? 2131887335 : 2131887338));
    }
}
