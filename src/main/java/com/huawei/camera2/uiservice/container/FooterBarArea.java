/*
 * Owns the footer bar layout: finds it in the root view, initializes it through the plugin
 * manager, camera controller and platform service, and registers it with the UI service. Its
 * placement and the shutter button's scale are recomputed by setFooterBarCenter, which onUiType,
 * first permission grant and initialization all call. Rendered elements are added into the footer
 * bar and remembered in lastResults, so the next update or removeAllExternalViews takes exactly
 * those views out again. Mode changes reach the layout partly on the calling thread and partly on
 * the main thread.
 */
package com.huawei.camera2.uiservice.container;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.GifGuideArea;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.Collections;
import java.util.List;

/**
 * The FooterBarArea View
 */

public class FooterBarArea implements Container, ContainerAdapterInterface {
    /**
     * Shutter button scale used when the footer bar is not one page high and wide 3:2 is
     * supported.
     */
    private static final float RATIO_CAPTURE_BUTTON_FOR_LION = 0.9f;
    private static final String TAG = IndicatorContainer.class.getSimpleName();

    private ModePluginWrap currentMode = null;
    private UiType uiType;

    /**
     * Stays null when the camera service is not a CameraController; add and remove then retry the
     * lookup by id.
     */
    private FooterBar layout;
    private final ViewGroup rootView;
    private final UiServiceImpl uiService;
    private final PlatformService platformService;
    private final PluginManagerInterface pluginManager;
    /**
     * Last requested centering, reapplied whenever placement is recomputed with the stored value.
     */
    private boolean isFooterBarCenter;
    /**
     * Views added by the last updateElements; starts empty so the first removal pass does nothing.
     */
    private List<RendererItemInfo> lastResults = Collections.emptyList();

    public FooterBarArea(@NonNull ViewGroup rootView, @NonNull UiServiceImpl uiService,
                         @NonNull PlatformService platformService, @NonNull Bus bus,
                         @NonNull PluginManagerInterface pluginManager) {
        this.rootView = rootView;
        this.uiService = uiService;
        this.platformService = platformService;
        this.pluginManager = pluginManager;

        CameraService cameraService = ActivityUtil.getCameraEnvironment(rootView.getContext()).get(CameraService.class);
        // Without a CameraController the footer bar is not initialized and the UI service never
        // receives it.
        if (!(cameraService instanceof CameraController)) {
            return;
        }
        initFooterBarLayout((CameraController) cameraService, bus);
    }

    private void initFooterBarLayout(@NonNull CameraController cameraController,
                                     @NonNull Bus bus) {
        Log builder = Log.begin(TAG, "initFooterBar_");
        layout = rootView.findViewById(R.id.footer_bar);
        int marginBottom = CustomConfigurationUtilHelper.getFooterbarMarginBottomCust(rootView.getContext());
        // A nonzero customized bottom margin, in dp, is converted to pixels and applied only when
        // the bar's params are LinearLayout params.
        if (marginBottom != 0) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
                layoutParams.setMargins(0, 0, 0, AppUtil.dpToPixel(marginBottom));
            }
        }
        // Startup layout is set up first with the UI service's current mode, then the remaining
        // layout.
        layout.initStartupLayout(this.pluginManager, bus, cameraController, platformService, uiService.getCurrentMode());
        layout.initOtherLayout(this.pluginManager, bus, cameraController, platformService);
        // Applies the stored centering flag, false unless set earlier, to size and place the bar.
        setFooterBarCenter(isFooterBarCenter);
        notifyCurrentModeOnInit(layout);
        layout.setUiService(uiService);
        // Hands the initialized bar to the UI service so other components can reach it.
        uiService.setFooterBar(layout);
        builder.end();
    }

    private void initGifGuideLayout(boolean isOpenGifGuide) {
        Log builder = Log.begin(TAG, "initGifGuideLayout");
        ViewStub viewStub = rootView.findViewById(R.id.gif_guide_layout_stub);
        // A ViewStub replaces itself in the hierarchy when inflated, so the guide is inflated only
        // on the first call; later calls go straight to sending the action.
        if (viewStub != null) {
            viewStub.inflate();
            GifGuideArea gifGuideArea = rootView.findViewById(R.id.gif_guide_area);
            if (gifGuideArea != null) {
                gifGuideArea.init(platformService);
            }
        }
        RelativeLayout gifGuideLayoutCheck = rootView.findViewById(R.id.gif_guide_layout);
        Object userActionService = platformService.getService(UserActionService.class);
        // The action is sent only when the guide layout exists and the service implements
        // ActionCallback; the flag travels as the action's argument.
        if (gifGuideLayoutCheck != null && userActionService != null &&
            (userActionService instanceof UserActionService.ActionCallback)) {
            UserActionService.ActionCallback service = (UserActionService.ActionCallback)userActionService;
            Log.debug(TAG, "send message to show gif guide");
            service.onAction(UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON, isOpenGifGuide);
        }
        builder.end();
    }

    private void notifyCurrentModeOnInit(PluginManagerInterface.CurrentModeChangedListener currentModeChangedListener) {
        // Does nothing until a mode has been recorded by onCurrentModeChanged.
        if (currentMode == null || currentModeChangedListener == null) {
            return;
        }
        Log builder = Log.begin(TAG, "notifyCurrentModeOnInit "
                + currentModeChangedListener.getClass().getSimpleName());
        currentModeChangedListener.onCurrentModeChanged(currentMode);
        builder.end();
    }

    private void updateShutterButtonMarginBottom(final boolean isCenter) {
        HandlerThreadUtil.runOnMainThread(() -> {
            int smallSize;
            // One-page bars scale the shutter to small over big, e.g. 60 px over 80 px gives 0.75;
            // on devices wider than the smallest-width threshold the pad size replaces the small
            // size. A big size of zero skips scaling to avoid dividing by zero.
            if (isCenter) {
                boolean isSixteenNinth = ProductTypeUtil.isPortraitTab16To10Product(rootView.getContext());
                smallSize = AppUtil.getDimensionPixelSize(isSixteenNinth ? R.dimen.shutter_button_drawable_width_height_small : R.dimen.shutter_button_drawable_width_height);
                if (CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(AppUtil.getContext())) {
                    smallSize = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_drawable_width_height_pad);
                }
                int bigSize = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_drawable_width_height_big);
                if (bigSize > 0) {
                    float ratio = (float) smallSize / bigSize;
                    uiService.getShutterButton().setScaleX(ratio);
                    uiService.getShutterButton().setScaleY(ratio);
                }
            } else if (CameraUtil.isWide3to2Supported()) {
                uiService.getShutterButton().setScaleX(RATIO_CAPTURE_BUTTON_FOR_LION);
                uiService.getShutterButton().setScaleY(RATIO_CAPTURE_BUTTON_FOR_LION);
            } else {
                Log.pass();
            }
            ViewGroup.LayoutParams layoutParams = uiService.getShutterButton().getLayoutParams();
            // The layout size is always set to the big size, so the scale chosen above alone
            // decides how large the button appears.
            smallSize = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_drawable_width_height_big);
            layoutParams.width = smallSize;
            layoutParams.height = smallSize;
            uiService.getShutterButton().setLayoutParams(layoutParams);
            // After the size change the bottom margin is recomputed from the context, then the gif
            // guide step runs with false.
            HandlerThreadUtil.runOnMainThread(true, () -> UiUtil.updateShutterButtonMarginBottom(rootView.getContext()));
            initGifGuideLayout(false);
        });
    }

    @Override
    public void addExternalView(View view) {
        // Looks the bar up again if the constructor left it null.
        if (layout == null) {
            layout = rootView.findViewById(R.id.footer_bar);
        }
        if (layout != null) {
            // Detaching from any previous parent first avoids the exception addView throws for a
            // child that already has a parent.
            UiUtil.removeParentView(view);
            layout.addView(view);
        }
    }

    @Override
    public void removeExternalView(View view) {
        if (layout == null) {
            layout = rootView.findViewById(R.id.footer_bar);
        }
        if (layout != null) {
            layout.removeView(view);
        }
    }

    /**
     * Removes the rendered views that the last updateElements added.
     */
    @Override
    public void removeAllExternalViews() {
        // Goes through removeExternalView so the null-layout lookup applies, then forgets the
        // list.
        for (RendererItemInfo result : lastResults) {
            removeExternalView(result.getPrimaryView());
        }
        lastResults = Collections.emptyList();
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> results) {
        // remove all external views that are added to external container
        for (RendererItemInfo result : lastResults) {
            removeExternalView(result.getPrimaryView());
        }
        // A null list still clears the earlier views and resets lastResults to empty.
        if (results == null) {
            lastResults = Collections.emptyList();
            return;
        }
        // all external views in RenderResults are added to external container
        for (RendererItemInfo result : results) {
            addExternalView(result.getPrimaryView());
        }
        // Keeps the caller's list itself for the next removal pass.
        lastResults = results;
    }

    public void onCorePermissionFirstGranted() {
        // Re-runs placement with the stored flag so bar size and shutter scale follow the current
        // footer rect.
        setFooterBarCenter(isFooterBarCenter);
    }

    public void onResume() {
        if (this.layout != null) {
            layout.onResume();
        }
    }

    public void onPause() {
        if (this.layout != null) {
            layout.onPause();
        }
    }

    public void onCurrentModeChanged(ModePluginWrap currentMode) {
        // Stored first so notifyCurrentModeOnInit and the posted task can read it.
        this.currentMode = currentMode;
        if (this.layout != null) {
            // The shutter refresh runs on the calling thread; the layout's mode change is posted
            // to the main thread and reads the field when it runs, so it sees the latest mode.
            layout.refreshShutterButton(currentMode);
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            if (this.layout != null) {
                layout.onCurrentModeChanged(this.currentMode);
            }
        });
    }

    @Override
    public void onOrientationChanged(final int orientation, boolean isAtMenu) {

    }

    @Override
    public void onUiType(UiType uiType, boolean isAtMenu) {
        this.uiType = uiType;
        // Only TAH_FULL centers the bar; every other type places it relative to the preview
        // placeholder.
        setFooterBarCenter(uiType == UiType.TAH_FULL);
    }

    @Override
    public View getView() {
        return this.layout;
    }

    public void setFooterBarCenter(boolean isFooterBarCenter) {
        this.isFooterBarCenter = isFooterBarCenter;
        // With no layout the flag is only stored, to be applied on a later call.
        if (layout == null) {
            return;
        }
        Rect targetFooterBarRect = BaseUiModel.from(rootView.getContext()).getFooterBarRect().get();
        int footerBarHeight = AppUtil.getDimensionPixelSize(R.dimen.foot_bar_height);
        // A bar whose target height equals foot_bar_height counts as one page, and that choice
        // drives the shutter scaling.
        boolean isOnePageFooterBar = targetFooterBarRect.height() == footerBarHeight;
        updateShutterButtonMarginBottom(isOnePageFooterBar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        if (isFooterBarCenter) {
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            Rect placeHolderRect = BaseUiModel.from(rootView.getContext()).getFixedPreviewPlaceHolderRect().get();
            // Top margin is the gap from the placeholder bottom to the footer rect top, e.g. 1900
            // - 1800 = 100 px; the centering rule is removed so it does not override the margin.
            layoutParams.topMargin = targetFooterBarRect.top - placeHolderRect.bottom;
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Width and height follow the target rect in both branches.
        layoutParams.width = targetFooterBarRect.width();
        layoutParams.height = targetFooterBarRect.height();
        layout.setLayoutParams(layoutParams);
    }

    public void setUiAlphaExceptShutterButton(float alpha) {
        if (layout != null) {
            // Fades both control bars and leaves the shutter button untouched; both ids are looked
            // up inside the footer bar.
            View recordingControlBar = layout.findViewById(R.id.recording_control_bar);
            View normalControlBar = layout.findViewById(R.id.normal_control_bar);
            recordingControlBar.setAlpha(alpha);
            normalControlBar.setAlpha(alpha);
        }
    }
}
