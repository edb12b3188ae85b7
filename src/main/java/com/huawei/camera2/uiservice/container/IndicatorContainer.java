/*
 * Wraps the indicator bar and its parent found in the root view, initializing the bar with the
 * plugin manager, platform service, bus and gallery receiver on construction. Orientation changes
 * go only to a rotate helper built around the parent and the bar, while UI type changes go to the
 * helper first and then to the bar itself. Mode changes pass straight to the bar, and
 * rendered-element updates are ignored.
 */
package com.huawei.camera2.uiservice.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.uiservice.UiType;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.page.IndicatorBarRotateHelper;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * The IndicatorContainer View
 */

public class IndicatorContainer implements Container {
    private static final String TAG = IndicatorContainer.class.getSimpleName();

    private final ViewGroup rootView;
    private final LinearLayout indicatorBarParent;
    private final IndicatorBar indicatorBar;
    private final IndicatorBarRotateHelper indicatorBarRotateHelper;

    public IndicatorContainer(@NonNull ViewGroup rootView,
                              @NonNull PluginManagerInterface pluginManager,
                              @NonNull PlatformService platformService,
                              Bus bus,
                              GalleryInOutReceiver galleryInOutReceiver) {
        // Initialization is bracketed by a log scope under this class's tag.
        Log builder = Log.begin(TAG, "indicatorBar.init");
        indicatorBar = rootView.findViewById(R.id.indicator_bar);
        indicatorBarParent = rootView.findViewById(R.id.indicator_bar_parent);
        indicatorBar.init(pluginManager, platformService, bus, galleryInOutReceiver);
        // Created after the bar's init and given both parent and bar, so orientation and UI type
        // changes can act on each.
        indicatorBarRotateHelper = new IndicatorBarRotateHelper(indicatorBarParent, indicatorBar);
        builder.end();
        this.rootView = rootView;
    }

    @Override
    public void onOrientationChanged(final int orientation, boolean isAtMenu) {
        indicatorBarRotateHelper.onOrientationChanged(orientation, isAtMenu);
    }

    @Override
    public void onUiType(UiType uiType, boolean isAtMenu) {
        // The helper learns the UI type before the bar reacts to it.
        indicatorBarRotateHelper.setUiType(uiType);
        indicatorBar.onUiType(uiType, isAtMenu);
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> results) {

    }

    @Override
    public View getView() {
        // Returns the bar, not its parent container.
        return this.indicatorBar;
    }

    public void onCurrentModeChanged(ModePluginWrap currentMode) {
        indicatorBar.onCurrentModeChanged(currentMode);
    }

}
