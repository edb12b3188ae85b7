/*
 * On attach to a capture mode, writes 0 for the assist-flash mode to both the capture and preview
 * flows. It then fires a preview request so the cleared value takes effect at once.
 */
package com.huawei.camera2.function.flashassistfocus;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2ex.CaptureRequestEx;

import android.content.Context;

/**
 * Resets the flash auxiliary focus mode when attached to a capture mode
 */
public class ResetSolbeVikFocusExtension extends FunctionBase {

    /**
     * ResetSolbeVikFocusExtension
     *
     * @param bundleContext context
     * @param functionConfiguration functionconfiguration
     */
    public ResetSolbeVikFocusExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void attach(Mode newMode) {
        super.attach(newMode);
        // Both flows get the value so still-capture and preview requests agree. 0 is also the byte
        // setSolbeVikFocus sends for any value other than on or off.
        newMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, (byte) 0);
        newMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, (byte) 0);
        // capture(null) sends a preview request with no callback, so the new parameter is applied
        // without waiting for the next preview update.
        newMode.getPreviewFlow().capture(null);
    }
}
