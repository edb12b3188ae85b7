/*
 * Adapts UI type change callbacks to the static MetaBallLayout.updateLayoutForUiType. It supplies
 * the layout and Context captured at construction, along with the new UI type and whether that
 * type was restored.
 */
package app.cyrotix;

import android.content.Context;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.emuicust.MetaBallLayout;

public final class MetaBallUiTypeListener implements OnUiTypeChangedCallback {
    public final MetaBallLayout metaBallLayout;
    public final Context context;

    public MetaBallUiTypeListener(MetaBallLayout metaBallLayout, Context context) {
        this.metaBallLayout = metaBallLayout;
        this.context = context;
    }

    @Override
    public final void onUiType(UiType currentUiType, boolean isUiTypeRestored) {
        MetaBallLayout.updateLayoutForUiType(this.metaBallLayout, this.context, currentUiType, isUiTypeRestored);
    }
}
