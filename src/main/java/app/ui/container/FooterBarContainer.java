/*
 * Wraps the footer bar view of the camera screen. The constructor finds the bar in the parent
 * view, sizes it, runs its startup layout and hands it to the UI service. Later calls keep the bar
 * in step with mode changes, UI type changes and fullscreen preview. Mode and UI type callbacks
 * set sliderVisible, which updateElements reads when it inflates and places the slider arrow.
 * Layout changes lead to updateTreasureBoxPanel, which posts work to the main thread unless the
 * treasure box panel is open. When the camera service is not a CameraController, construction
 * stops early and footerBar stays null; methods that check it for null then skip their work.
 */
package app.ui.container;

import com.huawei.camera.R;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.DispatchRunnable;
import app.mode3.ModePluginWrap;
import app.shortcut.AltProductUtil;
import audiofeedback.SoundRunnable;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Footer bar.
 */
public final class FooterBarContainer implements Container,
                                                 ContainerAdapterInterface
{
    /**
     * Constructor
     * @param parentView The bottom container of shortcut gp
     * @param uiServiceImpl  The UI service.
     * @param platformService The platform service.
     * @param bus The Bus.
     * @param pluginManager The object for plugin implementation to interact with UI.
     */
    public FooterBarContainer(@NonNull final ViewGroup parentView, @NonNull UiServiceImpl uiServiceImpl,
                              @NonNull final PlatformService platformService, @NonNull final Bus bus, @NonNull final PluginManagerInterface pluginManager)
    {
        this.parentView = parentView;
        this.uiService = uiServiceImpl;
        this.platformService = platformService;
        this.pluginManager = pluginManager;

        // The camera controller comes from the activity's camera environment. Without one, the
        // footer bar is never looked up, so both footerBar and cameraController stay null.
        CameraService cameraService = ActivityUtil.getCameraEnvironment(this.parentView.getContext()).get(CameraService.class);
        if(!(cameraService instanceof CameraController))
        {
            return;
        }
        this.cameraController = (CameraController) cameraService;
        Log builder = Log.begin(TAG, "initStartupFooterBarLayout");
        // Find container
        this.footerBar = parentView.findViewById(R.id.footer_bar);

        // set bottom margin with cust param
        int footerbarMarginBottomCust = CustomConfigurationUtilHelper.getFooterbarMarginBottomCust(parentView.getContext());
        // A non-zero custom value is taken as dp and becomes the bottom margin in pixels. Zero
        // keeps the layout's own margin, and params of any type other than
        // LinearLayout.LayoutParams are left untouched.
        if (footerbarMarginBottomCust != 0)
        {
            ViewGroup.LayoutParams layoutParams = this.footerBar.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams)
            {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, AppUtil.dpToPixel(footerbarMarginBottomCust));
            }
        }

        // With new zoom support the bar may stretch to the parent's width; without it, the width
        // is always fixed to the footer_bar_default_width dimension.
        if (UiUtil.isNewZoomSupported())
        {
            if (this.uiType == UiType.PHONE || this.uiType == UiType.ALT_MULTI_WINDOW)
            {
                ViewGroup.LayoutParams params = this.footerBar.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.footerBar.setLayoutParams(params);
            }
        }
        else
        {
            ViewGroup.LayoutParams params = this.footerBar.getLayoutParams();
            params.width = AppUtil.getDimensionPixelSize(R.dimen.footer_bar_default_width);
            this.footerBar.setLayoutParams(params);
        }

        // Initiate layout
        this.footerBar.initStartupLayout(pluginManager, bus, this.cameraController, platformService,
                uiServiceImpl.getCurrentMode());
        // previewFullscreen is still false at this point, because only updateFooterBarLayout sets
        // it.
        this.updateTreasureBoxPanel(this.previewFullscreen);
        notifyCurrentModeOnInit(this.footerBar, this.currentMode);
        this.footerBar.setUiService(uiServiceImpl);
        // set footer bar
        uiServiceImpl.setFooterBar(this.footerBar);
        builder.end();
        // withNoAnim hands back a FooterUiTypeListener. When that callback runs, it re-posts the
        // treasure box panel update using this container's uiType.
        uiServiceImpl.getResourceReleaser().registerNotify(new IfHalfFoldAnimNotify() {
            @Override
            public Optional<OnUiTypeChangedCallback> withNoAnim(UiType oldUi, UiType newUi) {
                return Optional.of(new FooterUiTypeListener(FooterBarContainer.this));
            }
        });
    }

    /**
     * Initiate Other layout
     * @param bus The Bus.
     */
    public final void initOtherFooterBarLayout(@NonNull final Bus bus)
    {
        // Needs the footer bar and the camera controller found by the constructor; if either is
        // missing, it logs an error and does nothing.
        if (this.footerBar == null)
        {
            Log.error(TAG, "initOtherFooterBarLayout, layout is null");
            return;
        }
        if (this.cameraController == null)
        {
            Log.error(TAG, "initOtherFooterBarLayout, cameraController is null");
            return;
        }
        // Initiate layout
        this.footerBar.initOtherLayout(this.pluginManager, bus, this.cameraController, this.platformService);
    }

    /**
     * Sets a new mode as the current mode.
     * @param currentMode the new current mode.
     */
    public final void setCurrentMode(ModePluginWrap currentMode)
    {
        // The slider is shown only on the first mode set, while lastModeState is still null, and
        // only if that mode asks for it. For example, a second call with the same mode turns
        // sliderVisible off.
        if (lastModeState == null && TreasureBoxUtil.isNeedShowSliderInCurrentMode(currentMode.getModePlugin().getMode().getModeName(), null))
        {
            sliderVisible = true;
        }
        else
        {
            sliderVisible = false;
        }
        this.currentMode = currentMode;
        FooterBar footerBar = this.footerBar;
        if (footerBar != null)
        {
            // The shutter button is refreshed at once on the calling thread, while the wider
            // mode-change notice is posted to the main thread.
            footerBar.refreshShutterButton(currentMode);
        }
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public final void run()
            {
                // When this runs, footerBar receives whatever currentMode the container holds at
                // that moment, while the thumbnail receives the mode captured here.
                notifyCurrentModeChanged(FooterBarContainer.this, currentMode);
            }
        });
        lastModeState = this.currentMode;
    }

    /**
     * Calls the listener once with the given mode and times the call with a log builder. A null
     * mode or a null listener is skipped.
     */
    private static void notifyCurrentModeOnInit(final PluginManagerInterface.CurrentModeChangedListener listener,
                                                ModePluginWrap currentMode)
    {
        if (currentMode == null || listener == null)
        {
            return;
        }
        Log builder = Log.begin(TAG, "notifyCurrentModeOnInit ".concat(listener.getClass().getSimpleName()));
        listener.onCurrentModeChanged(currentMode);
        builder.end();
    }

    /**
     * Updates footer when mode changed.
     * @param currentMode The current mode
     */
    public static void notifyCurrentModeChanged(final FooterBarContainer footerBarContainer, ModePluginWrap currentMode)
    {
        // The footer bar gets the container's currentMode field, not the parameter. The two can
        // differ if setCurrentMode runs again before a posted call executes.
        if (footerBarContainer.footerBar != null)
        {
            footerBarContainer.footerBar.onCurrentModeChanged(footerBarContainer.currentMode);
        }

        // update thumbnail when mode changed
        if (footerBarContainer.uiService.getThumbnailController() != null)
        {
            // A missing thumbnail controller is only logged; the footer bar update above has
            // already happened.
            footerBarContainer.uiService.getThumbnailController().onCurrentModeChanged(currentMode);
        }
        else
        {
            Log.error(TAG, "thumbnailController is null!");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.camera2.api.uiservice.Container#getView()
     */
    @Override
    public View getView()
    {
        return this.footerBar;
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.camera2.api.uiservice.Container#onUiType(com.huawei.camera2.api.uiservice.UiType, boolean)
     */
    @Override
    public void onUiType(UiType newUiType, boolean anim)
    {
        // uiType is stored first, because the panel update below and later calls to updateElements
        // and updateShutterButtonSize read it.
        this.uiType = newUiType;
        if (!(ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera())) {
            this.updateTreasureBoxPanel(this.uiType == UiType.TAH_FULL);
        }
        // Any earlier scaling of the bar is reset to 1 before the new layout pass.
        this.footerBar.setScaleX(1.0f);
        this.footerBar.setScaleY(1.0f);
        this.footerBar.requestLayout();

        // The slider is visible in PHONE or ALT_MULTI_WINDOW unless the previous type was ALT_FOLD
        // or TAH_FULL. For example, TAH_FULL to PHONE gives false, PHONE to PHONE gives true, and
        // a first call in PHONE with no previous type gives true.
        if (this.uiType == UiType.PHONE || this.uiType == UiType.ALT_MULTI_WINDOW )
        {
            boolean isFromfold = this.previousUiType != null && (this.previousUiType == UiType.ALT_FOLD  || this.previousUiType == UiType.TAH_FULL);
            if (isFromfold) {
                sliderVisible = false;
            } else {
                sliderVisible = true;
            }
        }
        else
        {
            sliderVisible = false;
        }
        // Stored last, so the next call compares against this type.
        this.previousUiType = newUiType;
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.camera2.api.uiservice.Container#onOrientationChanged(int, boolean)
     */
    @Override
    public void onOrientationChanged(int absoluteCameraUiOrientation, boolean animEnable)
    {
    }

    /* (non-Javadoc)
     * @see com.huawei.camera2.uiservice.Container#updateElements(java.util.List)
     */
    @Override
    public void updateElements(@Nullable final List<RendererItemInfo> elementInfoList)
    {
        // ViewStub.inflate replaces the stub in the hierarchy, so findViewById returns null on
        // later calls and this placement runs at most once.
        if (ProductTypeUtil.isNormalPhoneProduct() && this.sliderVisible)
        {
            ViewStub viewStub = this.parentView.findViewById(R.id.slider_arrow_container);
            if (null != viewStub)
            {
                View arrowView = viewStub.inflate();
                // Get the arrow view
                ImageView arrowSliderIcon = arrowView.findViewById(R.id.slider_arrow_manual);
                // The margin is set on the icon's parent, and only when that parent uses
                // RelativeLayout params.
                ViewGroup arrowViewGroup = (arrowSliderIcon.getParent() instanceof ViewGroup) ? (ViewGroup) arrowSliderIcon.getParent() : null;
                if (null != arrowViewGroup)
                {
                    ViewGroup.LayoutParams arrowParams = arrowViewGroup.getLayoutParams();
                    if (null != arrowParams && arrowParams instanceof RelativeLayout.LayoutParams)
                    {
                        RelativeLayout.LayoutParams arrowRl = (RelativeLayout.LayoutParams) arrowParams;
                        // The margins assume a 16:9 preview (16 / 9 = 1.7777778) starting at topY.
                        int topY = PreviewMarginCalculator.calculateMarginTop(this.parentView.getContext(),
                                1.7777778F);
                        if (ProductTypeUtil.isBaliProduct())
                        {
                            int marginTopBali = AppUtil.dpToPixel(37);
                            topY += marginTopBali;
                        }
                        // For example, a 1080 px wide screen gives a preview height of 1920 px.
                        int previewHeight = (int) (AppUtil.getScreenWidth() * 1.7777778F);
                        int bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.slider_bottom_margin);

                        if (ProductTypeUtil.isOutFoldProduct())
                        {
                            bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.flodin_slider_bottom_margin_max);
                        }

                        if (!BaseUiModel.from(this.parentView.getContext()).isSupportAdaptiveUiUpdater(this.parentView.getContext()))
                        {
                            // Without the adaptive UI updater, any space below the preview beyond
                            // slider_bottom_margin_max is added to the margin. For example, a
                            // height of 2400, topY of 200, preview of 1920, bottom margin of 100
                            // and shutter margin of 50 give a slideMargin of 130. With a max of
                            // 80, the margin grows by 50 to 150.
                            int slideMargin = AppUtil.getScreenHeight() - topY - previewHeight
                                    - bottomMargin - AppUtil.getDimensionPixelSize(R.dimen.shutter_bottom_margin);
                            if (slideMargin > AppUtil.getDimensionPixelSize(R.dimen.slider_bottom_margin_max))
                            {
                                bottomMargin += (slideMargin - AppUtil.getDimensionPixelSize(R.dimen.slider_bottom_margin_max));
                            }
                        }
                        // A per-product move-down distance in dp lowers the arrow; products
                        // missing from the map use 0.
                        Integer moveDownDistance = ConstantValue.ARROW_MOVE_DWON_DISTANCE.get(
                                CustomConfigurationUtil.getBuildProduct());
                        if (moveDownDistance == null)
                        {
                            moveDownDistance = 0;
                        }
                        arrowRl.bottomMargin = bottomMargin - AppUtil.dpToPixel(moveDownDistance);
                        arrowViewGroup.setLayoutParams(arrowRl);
                        arrowSliderIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        // Views from the previous list are removed before the new list's views are added, so a
        // view present in both lists ends up added once.
        for (RendererItemInfo item : this.externalViews)
        {
            this.removeExternalView(item.getPrimaryView());
        }

        if (elementInfoList != null)
        {
            for (RendererItemInfo item : elementInfoList)
            {
                this.addExternalView(item.getPrimaryView());
            }
        }
        // A null list is stored as an empty list, so the removal loop on the next call never sees
        // null.
        this.externalViews = elementInfoList != null ? elementInfoList : Collections.emptyList();
        this.updateTreasureBoxPanel(this.uiType == UiType.TAH_FULL);
    }

    /**
     * Posts a panel update unless the treasure box panel is opened.
     * @param isTahFull The uiType is TAH_FULL ?
     */
    final void updateTreasureBoxPanel(boolean isTahFull)
    {
        // Nothing is posted while the treasure box panel is open; otherwise a SoundRunnable
        // carrying this container and the flag runs on the main thread. footerBar is dereferenced
        // here without a null check.
        if (TreasureBoxUtil.isBoxPanelOpened(this.footerBar.getContext()))
        {
            return;
        }
        HandlerThreadUtil.runOnMainThread(false, new SoundRunnable(this, isTahFull));
    }

    @Override
    public void addExternalView(View view)
    {
        // footerBar is looked up again if it is still null, for example when the constructor
        // returned before finding it.
        if (footerBar == null)
        {
            footerBar = parentView.findViewById(R.id.footer_bar);
        }
        if (footerBar != null)
        {
            // A view can have only one parent, so it is detached from any previous parent before
            // being added.
            UiUtil.removeParentView(view);
            footerBar.addView(view);
        }
    }

    @Override
    public void removeExternalView(View view)
    {
        if (this.footerBar == null)
        {
            this.footerBar = this.parentView.findViewById(R.id.footer_bar);
        }
        if (this.footerBar != null)
        {
            this.footerBar.removeView(view);
        }
    }

    @Override
    public void removeAllExternalViews()
    {

    }

    /**
     * refresh preview layout
     */
    public final void refreshPreviewLayout()
    {
        updateTreasureBoxPanel(previewFullscreen);
    }

    /**
     * Set the buttons alpha
     * @param alpha The alpha of the buttons
     */
    public final void setButtonsAlpha(float alpha)
    {
        // Expects both shutter_button_alpha and left_button to exist inside the footer bar; only
        // footerBar itself is null-checked.
        if (null != this.footerBar)
        {
            View shutterbutton = this.footerBar.findViewById(R.id.shutter_button_alpha);
            View leftbutton = this.footerBar.findViewById(R.id.left_button);
            shutterbutton.setAlpha(alpha);
            leftbutton.setAlpha(alpha);
        }
    }

    /**
     * Pause
     */
    public final void pause()
    {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        FooterBar footerBar = this.footerBar;
        if (footerBar != null)
        {
            footerBar.onPause();
        }
    }

    /**
     * Resume
     */
    public final void resume()
    {
        FooterBar footerBar = this.footerBar;
        if (footerBar != null)
        {
            footerBar.onResume();
        }
    }

    /**
     * init startup layout
     */
    @Override
    public void onInitStartupLayout()
    {
        // The favorite quick list is shown if it exists in the parent view, and then the panel is
        // refreshed for the current uiType.
        final View favoriteListView = parentView.findViewById(R.id.favorite_layout_quick_scrollview);
        if (null != favoriteListView)
        {
            favoriteListView.setVisibility(View.VISIBLE);
        }
        updateTreasureBoxPanel(this.uiType == UiType.TAH_FULL);
    }

    /**
     * update shutter button size
     * @param landscape isLandscape
     */
    public static void updateShutterButtonSize(final FooterBarContainer footerBarContainer, final boolean landscape)
    {
        // The base width is the normal shutter width, or the large width when both AI magic sky
        // mode and adaptive UI are enabled. Landscape sizes larger than this come from scaling,
        // not from the layout size.
        int shutterButtonWidth = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_width);
        if (CustomConfigurationUtil.isAiMagicSkyModeEnabled() && CustomConfigurationUtil.isAdaptiveUiEnabled())
        {
            shutterButtonWidth = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_large_width);
        }
        if (landscape)
        {
            boolean tabIsLand = ProductTypeUtil.isPortraitTab16To10Product(footerBarContainer.parentView.getContext());
            int bigShutterWidth = AppUtil.getDimensionPixelSize(tabIsLand ?
                            R.dimen.shutter_button_width_big_tab_land : R.dimen.shutter_button_width_big);
            if (CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(AppUtil.getContext()))
            {
                bigShutterWidth = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_width_big_tab);
            }
            if (shutterButtonWidth > 0)
            {
                // The scale is big width divided by base width, for example 240 / 200 = 1.2; the
                // positive check avoids a division by zero.
                float scale = (float) bigShutterWidth / shutterButtonWidth;
                footerBarContainer.uiService.getShutterButton().setScaleX(scale);
                footerBarContainer.uiService.getShutterButton().setScaleY(scale);
            }
        }
        else if (CameraUtil.isWide3to2Supported())
        {
            // In portrait on 3:2 wide devices, the shutter is shrunk to 90%.
            footerBarContainer.uiService.getShutterButton().setScaleX(0.9f);
            footerBarContainer.uiService.getShutterButton().setScaleY(0.9f);
        }
        else
        {
            Log.pass();
        }
        // ALT_FOLD overrides any scale chosen above and sets it back to 1.
        if (footerBarContainer.uiType == UiType.ALT_FOLD)
        {
            footerBarContainer.uiService.getShutterButton().setScaleX(1.0f);
            footerBarContainer.uiService.getShutterButton().setScaleY(1.0f);
        }
        // The layout size is always a square of the base width, whatever the scale.
        ViewGroup.LayoutParams shutterLp = footerBarContainer.uiService.getShutterButton().getLayoutParams();
        shutterLp.height = shutterButtonWidth;
        shutterLp.width = shutterButtonWidth;
        footerBarContainer.uiService.getShutterButton().setLayoutParams(shutterLp);
        HandlerThreadUtil.runOnMainThread(true, new androidx.activity.TaskById(footerBarContainer, 17));
    }

    /**
     * update shutter button bottom margin
     */
    public static void updateShutterMargin(final FooterBarContainer footerBarContainer)
    {
        UiUtil.updateShutterButtonMarginBottom(footerBarContainer.parentView.getContext());
    }

    /**
     * update footer bar layout
     */
    public static void updateFooterBarLayout(final FooterBarContainer footerBarContainer, final boolean fullScreen)
    {
        // Stored so that the constructor path and refreshPreviewLayout can pass it to later panel
        // updates.
        footerBarContainer.previewFullscreen = fullScreen;
        if (footerBarContainer.footerBar != null)
        {
            Rect foolterBarRect = BaseUiModel.from(footerBarContainer.parentView.getContext()).getFooterBarRect().get();
            // needReShutter is true only when the footer rect height equals footer_bar_height_min
            // exactly. It is passed to a DispatchRunnable posted to the main thread.
            boolean needReShutter = foolterBarRect.height() ==
                    AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_min);
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable(footerBarContainer, needReShutter, 1));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerBarContainer.footerBar.getLayoutParams();

            // When fullscreen or folded, the bar is centered with no top margin. Otherwise it is
            // placed below the fixed preview; for example, a footer top of 2000 and a preview
            // bottom of 1900 give a topMargin of 100. In TAH_FULL without fullscreen, the bar is
            // centered and topMargin keeps its old value.
            if (fullScreen || footerBarContainer.uiService.getUiType() != UiType.TAH_FULL)
            {
                if (fullScreen || AltProductUtil.isAltaFolded())
                {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.topMargin = 0;
                }
                else
                {
                    params.topMargin = foolterBarRect.top - BaseUiModel.from(footerBarContainer.parentView
                            .getContext()).getFixedPreviewPlaceHolderRect().get().bottom;
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
            else
            {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            // The bar's size always follows the footer rect from the UI model.
            params.width = foolterBarRect.width();
            params.height = foolterBarRect.height();

            // When folded, the bar is turned 90 degrees and shifted left by half the screen width,
            // minus half its height, minus an inset. The inset is the 8 dp gesture margin when
            // gesture status is 1, else the navigation bar height. params is the object returned
            // by getLayoutParams, so the new height is used. For example, a width of 1080, height
            // of 300 and inset of 24 give a translationX of -366.
            if (AltProductUtil.isAltaFolded())
            {
                footerBarContainer.footerBar.setRotation(90f);
                float foldPreviewBottomOffsetY = (AppUtil.getScreenWidth() / 2f) - footerBarContainer.footerBar.getLayoutParams().height / 2f - ((AppUtil.getGestureStatus() == 1) ? gestureMarginPx : AppUtil.getNavigationBarHeight(footerBarContainer.footerBar.getContext()));
                footerBarContainer.footerBar.setTranslationX(-foldPreviewBottomOffsetY);
            }
            else
            {
                // When unfolded, rotation and both translations are reset.
                footerBarContainer.footerBar.setRotation(0);
                footerBarContainer.footerBar.setTranslationX(0f);
                footerBarContainer.footerBar.setTranslationY(0f);
            }
            footerBarContainer.footerBar.setLayoutParams(params);
            footerBarContainer.footerBar.requestLayout();
        }
    }

    /**
     * 8 dp, converted to pixels once when the class loads.
     */
    private static final int gestureMarginPx =AppUtil.dpToPixel(8);

    /**
     * Null until the constructor finds it; addExternalView and removeExternalView look it up again
     * while it is null.
     */
    private FooterBar footerBar;

    private final ViewGroup parentView;

    private final UiServiceImpl uiService;

    private final PlatformService platformService;

    private CameraController cameraController;

    private final PluginManagerInterface pluginManager;

    private ModePluginWrap currentMode = null;

    /**
     * The mode from the previous setCurrentMode call. It is null only before the first call, which
     * is the only case that lets the slider show there.
     */
    private ModePluginWrap lastModeState;

    /**
     * Views currently added through updateElements; the whole list is replaced on each call.
     */
    private List<RendererItemInfo> externalViews = Collections.emptyList();

    /**
     * Written by setCurrentMode and onUiType, and read by updateElements.
     */
    private boolean sliderVisible = false;

    private boolean previewFullscreen;

    /**
     * Package-private so that FooterUiTypeListener can read it to build the TAH_FULL flag. It is
     * null until onUiType first runs.
     */
    UiType uiType;

    private UiType previousUiType;

    private static final String TAG = IndicatorBarContainer.class.getSimpleName();
}
