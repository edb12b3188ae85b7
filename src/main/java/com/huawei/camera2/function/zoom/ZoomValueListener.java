/*
 * Handles zoom bar value changes for a NextGenerationZoomFunction. It converts the shown value to
 * a real ratio and stores it in defaultZoom, shows a toast when the ratio is unsupported, applies
 * two-picture capture handling and then reinitialises the bar. All of this runs in that order
 * inside one logged span.
 */
package com.huawei.camera2.function.zoom;

import app.belmetra.CameraCallbacks;
import app.plugin.util.PluginUtils;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.utils.Log;

import java.util.Locale;

final class ZoomValueListener implements MenuConfiguration.ValueChangedListener {
    private static final String TAG = "f";

    final NextGenerationZoomFunction zoomFunction;

    ZoomValueListener(NextGenerationZoomFunction zoomFunction) {
        this.zoomFunction = zoomFunction;
    }

    @Override
    public void onValueChanged(String value, boolean needFilter) {
        NextGenerationZoomFunction zoomFunction = this.zoomFunction;
        try {
            // If the conversion throws NumberFormatException, the error is logged and none of the
            // later steps run, including begin.end().
            zoomFunction.defaultZoom = NextGenerationZoomFunction.getRealZoomFromUi(zoomFunction, value);

            Log begin = Log.begin(TAG, "Zoom value changed, ui value: " + value
                    + " real value: " + zoomFunction.defaultZoom +
                    " showRatio:" + zoomFunction.showRatio);
            String.format(Locale.ENGLISH, "%.1f", zoomFunction.defaultZoom);

            if (!PluginUtils.isZoomValueSupported(zoomFunction.defaultZoom, zoomFunction.showRatio)) {
                zoomFunction.showZoomUnSupportToastIfNeeded();
            }

            // The current two-picture state is passed on as the exit-low-power-tele flag.
            boolean bExitLowPowerTele = zoomFunction.twoPicturesOn;

            NextGenerationZoomFunction.applyTwoPicturesCapture(zoomFunction.defaultZoom, zoomFunction.showRatio, zoomFunction,
                    bExitLowPowerTele);

            // With filtering requested, further zoom changes are blocked before the bar is
            // reinitialised.
            if (needFilter) {
                zoomFunction.zoomChangeAllowed = false;
            }

            zoomFunction.initZoomBarValue(zoomFunction.defaultZoom);

            begin.end();
        } catch (NumberFormatException e) {
            CameraCallbacks.logNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }
    }
}
