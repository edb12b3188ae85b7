/*
 * Forwards every value change from a zoom menu slider to ModeGroupZoomFunction.onZoomValueChanged,
 * whether or not the user made it. The listener holds only the function it was built with. A
 * NumberFormatException that escapes that call is logged, not rethrown.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;

import logging.ExceptionLogger;

/**
 * Passes slider changes to the zoom function, whether from the user or not.
 */
final class ModeGroupZoomValueListener implements MenuConfiguration.ValueChangedListener
{
    final ModeGroupZoomFunction zoomFunction;

    ModeGroupZoomValueListener(ModeGroupZoomFunction zoomFunction)
    {
        this.zoomFunction = zoomFunction;
    }

    @Override
    public final void onValueChanged(String newValue, boolean fromUser)
    {
        // Parse failures are already handled inside; this catch logs any that still escape so the
        // UI callback never throws.
        try
        {
            this.zoomFunction.onZoomValueChanged(newValue);
        }
        catch (NumberFormatException numException)
        {
            ExceptionLogger.log(numException, new StringBuilder("parse exception "), "i");
        }
    }
}
