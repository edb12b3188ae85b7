/*
 * Indicator bar layout for burst mode with a fixed priority of 1 that always asks to be shown;
 * BurstPhotoMode places it in the indicator bar.
 */
package mode.burst;

import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.utils.PluginContext;

public final class BurstIndicatorLayout extends ConflictableRelativeLayout {
    public BurstIndicatorLayout(PluginContext pluginContext) {
        super(pluginContext);
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final boolean needShow() {
        return true;
    }
}
