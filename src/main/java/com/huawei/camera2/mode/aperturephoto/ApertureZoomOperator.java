/*
 * Learns a default zoom ratio from how the user zooms before capturing, and persists it across
 * sessions. Everything is gated by isPersistDefaultZoom, fixed when the object is built. active
 * subscribes to the bus and loads the default, the candidate ratio and its count from
 * "persist_forever" preferences. Zoom events record the latest ratio, and each recordDXO call
 * updates the candidate and may promote it to the default. deactive unsubscribes and writes the
 * three values back.
 */
package com.huawei.camera2.mode.aperturephoto;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import org.greenrobot.eventbus.Subscribe;

public class ApertureZoomOperator {
    private static final String TAG = ApertureZoomOperator.class.getSimpleName();
    /**
     * Latest zoom ratio received; it stays 0 until the first event, which makes recordDXO return
     * early.
     */
    private float zoomTemp = 0;
    /**
     * True after a new ratio arrives and false again once recordDXO has processed it, so repeated
     * captures without a zoom change count only once.
     */
    private boolean hasZoomChanged = false;
    private float zoomDefault = 2.0f;
    /**
     * Integer candidate ratio that is waiting to become the default; 0 means there is no
     * candidate.
     */
    private int zoomSaved = 0;
    /**
     * Number of processed captures at the current candidate ratio.
     */
    private int zoomChangedCount = 0;
    private boolean isPersistDefaultZoom = CustomConfigurationUtil.isSupportDxo();
    private Bus bus;

    public ApertureZoomOperator(Bus bus) {
        this.bus = bus;
    }

    public void active() {
        Log.d(TAG, "active");
        if (isPersistDefaultZoom) {
            // The zoom handler is sticky, so registering delivers the last posted zoom ratio right
            // away.
            bus.register(this);
            // Float.parseFloat throws on a stored value that is not a number; the fallback default
            // comes from the custom configuration.
            zoomDefault =
                    Float.parseFloat(PreferencesUtil.readString("persist_forever", "aperture_default_zoom",
                            String.valueOf(CustomConfigurationUtil.getDxoZoomDefaultValue())));
            // On the products checked by isNeoOrClt the default is capped at 2.0, both here and
            // when a new default is promoted.
            if (CustomConfigurationUtil.isNeoOrClt() && zoomDefault > 2.0f) {
                zoomDefault = 2.0f;
            }
            zoomChangedCount = SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", "aperture_zoom_change_count", "0"));
            zoomSaved = SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", "aperture_temp_zoom", "0"));
            Log.d(TAG, "PreferencesUtil.readString: zoomDefault= " + zoomDefault + ", zoomSaved= " + zoomSaved
                    + ", zoomChangedCount=" + zoomChangedCount);
        }
    }

    public void deactive() {
        Log.d(TAG, "deactive");
        if (isPersistDefaultZoom) {
            bus.unregister(this);
            Log.d(TAG, "PreferencesUtil.writeString: zoomDefault= " + zoomDefault + ", zoomSaved= " + zoomSaved
                    + ", zoomChangedCount= " + zoomChangedCount);
            // Written as strings so that active can read them back with the same keys.
            PreferencesUtil.writeString("persist_forever", "aperture_default_zoom", String.valueOf(zoomDefault));
            PreferencesUtil.writeString("persist_forever", "aperture_temp_zoom", String.valueOf(zoomSaved));
            PreferencesUtil.writeString("persist_forever", "aperture_zoom_change_count", String.valueOf(zoomChangedCount));
        }
    }

    /**
     * Makes an integer zoom ratio the new default once captures keep being taken with it.
     */
    public void recordDXO() {
        Log.d(TAG, "recordDXO");
        // Skips captures where persistence is off, no ratio has arrived yet, the ratio is not a
        // whole number (2.5 % 1 is 0.5), or the zoom has not changed since the last call.
        if (!isPersistDefaultZoom || zoomTemp <= 0 || zoomTemp % 1 != 0 || !hasZoomChanged) {
            return;
        }

        // Example with default 2: zoom to 3 and capture, and the candidate becomes 3 with count 1.
        // Zoom away and back to 3 and capture, and the count becomes 2. Do it once more, and 3
        // becomes the default, with the candidate and count cleared.
        if (zoomTemp == zoomSaved) {
            if (zoomChangedCount >= 2) {
                zoomDefault = zoomSaved;
                if (CustomConfigurationUtil.isNeoOrClt() && zoomDefault > 2.0f) {
                    zoomDefault = 2.0f;
                }
                zoomSaved = 0;
                zoomChangedCount = 0;
            } else {
                zoomChangedCount++;
            }
        } else if (zoomTemp == zoomDefault) {
            zoomChangedCount = 0;
            zoomSaved = 0;
        } else {
            zoomChangedCount = 1;
            zoomSaved = (int) zoomTemp;
        }

        Log.d(TAG, "zoomDefault:" + zoomDefault + ", zoomSaved:" + zoomSaved + ", zoomChangedCount:" + zoomChangedCount
                + ", zoomTemp:" + zoomTemp);
        hasZoomChanged = false;
    }

    public boolean isPersistDefaultZoom() {
        return isPersistDefaultZoom;
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(GlobalChangeEvent.ZoomRatioChanged event) {
        Log.d(TAG, "onZoomRatioChanged:" + event.getRatio());
        // Ignores repeated events with the same ratio, so hasZoomChanged marks a real change only.
        if (zoomTemp != event.getRatio()) {
            hasZoomChanged = true;
            zoomTemp = event.getRatio();
        }
    }
}
