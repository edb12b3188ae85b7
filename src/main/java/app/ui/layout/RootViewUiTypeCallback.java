/*
 * Re-lays out the main views whenever the ui type changes: the preview page swaps width and height
 * for three ui types and refreshes its layout, and several bar and tag views get their landscape
 * left-to-right direction set for the new type. All views are found by id under the root view
 * given at construction, so a null root only logs an error.
 */
package app.ui.layout;

import com.huawei.camera.R;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.page.MainViewPage;

import java.util.Optional;

import unnamed.AnimationCancelConsumer;

public final class RootViewUiTypeCallback implements OnUiTypeChangedCallback {
    public static final int DEFAULT_INDEX;

    private final ViewGroup rootView;

    static {
        DEFAULT_INDEX = 0;
    }

    public RootViewUiTypeCallback(ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onUiType(UiType uiType, boolean forceUpdate) {
        if (rootView == null) {
            Log.e("n", "rootView is null");
            return;
        }
        View layout = rootView.findViewById(R.id.preview_layout);
        if (layout instanceof MainViewPage) {
            MainViewPage mainViewPage = (MainViewPage) layout;
            // Width and height are reversed only for TAH_FULL, LAND_PAD and ALT_FOLD; every other
            // type passes false.
            mainViewPage.reverseWidthHeight(uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD || uiType == UiType.ALT_FOLD);
            mainViewPage.updatePreviewLayout(false);
        }

        // 设置导航栏在横向时兼容布局，不设置左右颠倒
        View studioMode = rootView.findViewById(R.id.studio_mode_tags);
        View btnLayout = rootView.findViewById(R.id.bottom_bar);
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(btnLayout, uiType);
        View layoutDirectionView = rootView.findViewById(2131362492);
        // For ALT_FOLD this view skips the direction setting and, when found, is passed to an
        // AnimationCancelConsumer instead; Optional skips it when findViewById returns null.
        if (uiType != UiType.ALT_FOLD) {
            DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(layoutDirectionView, uiType);
        } else {
            Optional.ofNullable(layoutDirectionView).ifPresent(new AnimationCancelConsumer(1));
        }
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(studioMode, uiType);
    }
}
