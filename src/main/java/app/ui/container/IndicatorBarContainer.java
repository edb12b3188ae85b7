/*
 * Wraps the indicator bar and its LinearLayout as a UI container. The constructor finds both views
 * under the parent and initializes the bar with the plugin manager, platform, bus and gallery
 * receiver. initView must then finish the bar's view setup, create the rotate helper and, when the
 * UI service is a UiServiceImpl, register a UI-type listener with its resource releaser.
 * Orientation and UI-type changes go to the rotate helper and the bar, and the current mode is
 * passed straight to the bar. The rotate helper and uiService exist only after initView, so the
 * startup, orientation and UI-type callbacks depend on that call order.
 */
package app.ui.container;

import com.huawei.camera.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.page.IndicatorBarRotateHelper;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.mode3.ModePluginWrap;

import java.util.List;
import java.util.Optional;

/**
 * Indicator bar container
 *
 */
public final class IndicatorBarContainer implements Container {
    private final LinearLayout layout;
    private final IndicatorBar indicatorBar;
    private UiServiceImpl uiService;
    private UiType uiType;
    /**
     * Begun when the instance is built and ended at the close of initView, so it brackets
     * construction together with view setup.
     */
    private Log mTAG = Log.begin("t", "indicatorBar.init");
    /**
     * rotate helper
     */
    IndicatorBarRotateHelper rotateHelper;

    public IndicatorBarContainer(@NonNull ViewGroup parent, @NonNull PluginManagerInterface pluginManager,
                                 @NonNull PlatformService platformService,
                                 Bus bus, GalleryInOutReceiver galleryInOutReceiver) {
        // Both views are looked up under the given parent, so it must already contain the
        // indicator bar layout.
        indicatorBar = (IndicatorBar) parent.findViewById(R.id.indicator_bar);
        layout = (LinearLayout) parent.findViewById(R.id.indicator_bar_layout);
        indicatorBar.init(pluginManager, platformService, bus, galleryInOutReceiver);
    }

    public LinearLayout getLayout() {
        return this.layout;
    }

    public void initView(ViewGroup parent, PlatformService platformService, Bus bus, MoveManagerInterface moveManager) {
        IndicatorBar indicatorBar = this.indicatorBar;

        UiController uiController = ActivityUtil.getCameraEnvironment(parent.getContext()).get(UiController.class);
        indicatorBar.initView(uiController, moveManager, platformService, bus);
        // The helper rotates the layout together with the bar; every later orientation and UI-type
        // call uses it.
        rotateHelper = new IndicatorBarRotateHelper(layout, indicatorBar);

        mTAG.end();

        // uiService stays null when the environment's UI service is not a UiServiceImpl, and
        // onInitStartupLayout then logs and returns without setting a UI type.
        if (ActivityUtil.getUiService(indicatorBar.getContext()) instanceof UiServiceImpl) {
            uiService = (UiServiceImpl) ActivityUtil.getUiService(indicatorBar.getContext());
            // Inside the anonymous owner, this refers to the owner itself, so the listener
            // returned for a UI-type change without animation is built with that owner, not with
            // this container.
            uiService.getResourceReleaser().registerNotify(new ShutterOwner(this) {
                @Override
                public Optional<OnUiTypeChangedCallback> withNoAnim(UiType from, UiType to) {
                    return Optional.of(new ShutterUiTypeListener(this));
                }
            });
        }
    }

    public void forwardCurrentMode(ModePluginWrap modePluginWrap) {
        this.indicatorBar.onCurrentModeChanged(modePluginWrap);
    }

    @Override
    public View getView() {
        // Returns the bar rather than the surrounding layout, which getLayout exposes.
        return indicatorBar;
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> elements) {
    }

    @Override
    public void onInitStartupLayout() {
        if (uiService == null) {
            Log.error("t", "onInitStartupLayout, uiService is null");
            return;
        }
        if (rotateHelper == null) {
            Log.error("t", "onInitStartupLayout, indicatorBarRotateHelper is null");
            return;
        }
        rotateHelper.setUiType(uiService.getUiType());
    }

    @Override
    public void onOrientationChanged(int orientation, boolean animation) {
        // rotateHelper is created in initView, so this must not be called before that.
        rotateHelper.onOrientationChanged(orientation, animation);
    }

    @Override
    public void onUiType(UiType uiType, boolean animation) {
        // When ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() is true, the rotate helper
        // gets only the first UI type (while this.uiType is still null) and later types reach only
        // the bar; on other products every type goes to both.
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() || this.uiType == null) {
            rotateHelper.setUiType(uiType);
        }
        this.uiType = uiType;
        indicatorBar.onUiType(uiType, animation);
    }
}
