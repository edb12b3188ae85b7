/*
 * Renders the APERTURE_LEVEL and PHYSICAL_APERTURE_LEVEL features as one menu item whose content
 * view holds a ruler seek bar that is swapped between the two features. Both renders share one
 * RulerTabState looked up by feature ID. Each render stores its seek bar in the slot at that
 * feature's position in apertureFeatureIds, while only the first feature's render adds the toggle,
 * the function tab bar and the shared content view. A tab click finds that state and moves the
 * chosen slot's seek bar into the content view. setValueAndListener fills a slot's seek bar with
 * values and a change listener, so render must run for a feature first, or it returns false;
 * static helpers here are also driven from ApertureTabConsumer.
 */
package com.huawei.camera2.uiservice.renderer;

import app.curved.ApertureFormatter;
import app.ui.rulerlabel.OrientationLabelView;
import app.mode22.TypefaceUtil;
import app.mode22.UiFunctionUtil;

import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.modeswitch.model.ModeTitleConvertor;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.render.quickchoices.shapestrategy.QuickChoiceBaseBar;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.ViewUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class ApertureRenderer implements RendererInterface {
    /**
     * Tab index of the first feature, APERTURE_LEVEL; cachedApertureIndex is compared against it
     * to tell whether the other tab was current.
     */
    public static final int defaultIndex = 0;

    /**
     * Order matters: position 0 and 1 serve both as the function tab index and as the seek-bar
     * slot in RulerTabState, and the tab titles built in render follow the same order.
     */
    static final List<FeatureId> apertureFeatureIds = Arrays.asList(FeatureId.APERTURE_LEVEL, FeatureId.PHYSICAL_APERTURE_LEVEL);
    private static final String TAG = "a0";

    /**
     * Static, so every renderer instance shares it; written from the shared tab state at
     * construction and read in setValueAndListener to decide whether a value from a render without
     * a toggle is pushed to the first feature's toggle.
     */
    static int cachedApertureIndex = defaultIndex;

    final Context context;

    private final Bus bus;

    /**
     * Receives the clicked tab's index, 0 or 1, and swaps in that slot's seek bar; the state is
     * always looked up by the first feature, because only that render owns the tab bar and content
     * view.
     */
    private final ModeTabBarController.OnFunctionTabClickListener functionTabClickListener = currentTabIndex ->
            RulerTabState.findByFeature(apertureFeatureIds.get(0)).ifPresent(
                    tabState -> swapRulerSeekBar(this, currentTabIndex, tabState));

    ApertureRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;

        // Registered before the lookup below, which like every later findByFeature call in this
        // class works on the state for these two IDs.
        RulerTabState.register(apertureFeatureIds);
        RulerTabState.findByFeature(apertureFeatureIds.get(0)).ifPresent(ApertureRenderer::cacheApertureIndex);
    }

    public static void onEffectBarToggle(final EffectBarLayout effectBarLayout, final RulerTabState rulerTabState) {
        // Passes the first feature's ID and the shared content view, which holds whichever seek
        // bar is swapped in at the moment.
        effectBarLayout.onToggleClicked(null, apertureFeatureIds.get(0), rulerTabState.getView(), null);
    }

    public static void cacheApertureIndex(RulerTabState rulerTabState) {
        // The state keeps the tab index as a string; for example "1" becomes 1, the
        // PHYSICAL_APERTURE_LEVEL tab.
        final int index = SecurityUtil.parseInt(rulerTabState.getRulerTabIndex());
        Log.info(TAG, "cache aperture index = {}, device aperture index = {}", cachedApertureIndex, index);
        cachedApertureIndex = index;
    }

    public static void updateScrollBarValue(String lastScrollBarValue, RulerTabState rulerTabState) {
        // Shows the value on the toggle held by the state, which setValueAndListener stores there
        // for the feature that has a toggle.
        rulerTabState.getToggle().onScrollBarValueChanged(lastScrollBarValue, false);
    }

    public static void attachSeekBarListener(ApertureRenderer apertureRenderer, View view, RulerTabState rulerTabState) {
        // The helper is kept in the state so updateRecordingTitle can feed it orientation changes;
        // swapRulerSeekBar later replaces it with one for the new seek bar.
        OrientationLabelView helper = new OrientationLabelView(apertureRenderer.context, view);
        rulerTabState.setHelper(helper);
    }

    public static void bindRulerSeekBar(RenderParams renderParams, View inflatedView, RulerTabState rulerTabState) {
        // Gives 0 for APERTURE_LEVEL and 1 for PHYSICAL_APERTURE_LEVEL, the slot this render's
        // seek bar is stored under.
        int index = apertureFeatureIds.indexOf(renderParams.getFeatureId());
        RulerSeekBar rulerSeekBar = inflatedView.findViewById(R.id.ruler_seek_bar);
        rulerTabState.putSeekBar(index, rulerSeekBar);
    }

    public static void addView(View inflatedView, RulerTabState rulerTabState) {
        rulerTabState.setView(inflatedView);
    }

    public static void handleTabClick(final ApertureRenderer apertureRenderer, RulerTabState rulerTabState) {
        String rulerTabIndexStr = rulerTabState.getRulerTabIndex();
        // Swaps the seek bar through the listener first, then moves the tab bar's selection to the
        // same index.
        apertureRenderer.functionTabClickListener.onFunctionTabClicked(SecurityUtil.parseInt(rulerTabIndexStr));
        final ModeTabBarView modeTabBarView = rulerTabState.getModeTabBar();
        // The tab bar is stored only by the first feature's render, and only when its view stub
        // was present.
        if (modeTabBarView != null) {
            modeTabBarView.handleOneTabClick(SecurityUtil.parseInt(rulerTabIndexStr));
        }
    }

    /**
     * Replaces the seek bar now in the content view with the one stored for index, at the same
     * child position so the layout order stays the same.
     */
    static void swapRulerSeekBar(ApertureRenderer apertureRenderer, int index, RulerTabState rulerTabState) {
        View currentContentView = rulerTabState.getView();
        if (!(currentContentView instanceof ViewGroup)) {
            return;
        }

        RulerSeekBar currentRulerSeekBar = currentContentView.findViewById(R.id.ruler_seek_bar);

        ViewGroup currentContentViewWp = (ViewGroup) currentContentView;
        // indexOfChild only sees direct children, so a seek bar that is nested deeper or not found
        // gives -1 and the swap is skipped.
        final int currentRulerSeekBarIndex = currentContentViewWp.indexOfChild(currentRulerSeekBar);
        Log.info(TAG, " current ruler seek bar:" + currentRulerSeekBar);

        if (currentRulerSeekBarIndex < 0) {
            return;
        }

        RulerSeekBar digitSeekBar = rulerTabState.getSeekBar(index);
        // Nothing changes when the slot is empty or its seek bar is already shown, for example
        // when the current tab is clicked again.
        if (digitSeekBar != null && digitSeekBar != currentRulerSeekBar) {
            currentContentViewWp.removeView(currentRulerSeekBar);
            // The target may still sit in the root view it was inflated in; an Android view can
            // have one parent only, so addView would throw without this detach.
            ViewUtil.removeViewFromParent(digitSeekBar);
            currentContentViewWp.addView(digitSeekBar, currentRulerSeekBarIndex);
            // A new helper is made for the new child and told it is attached, replacing the one
            // stored by attachSeekBarListener.
            OrientationLabelView helper = new OrientationLabelView(apertureRenderer.context, currentContentView);
            helper.onViewAttachedToWindow(digitSeekBar);
            rulerTabState.setHelper(helper);
        }
    }

    /**
     * While recording, the tab bar is hidden and the title text names the current feature;
     * otherwise the tab bar is shown and the title cleared. Example: recording with
     * PHYSICAL_APERTURE_LEVEL current shows the physical aperture string.
     */
    static void updateRecordingTitle(ApertureRenderer apertureRenderer, RulerTabState rulerTabState) {
        boolean isRecording;
        String title;
        View modeTabitemRootLayout = rulerTabState.getModeTabBar();
        View inflatedView = rulerTabState.getView();
        if (inflatedView == null) {
            return;
        }

        TextView textView = inflatedView.findViewById(R.id.togglemode_title);
        // The content view and the tab bar must both exist; a missing title view only skips the
        // text step, after the tab bar visibility is already set.
        if (modeTabitemRootLayout == null) {
            return;
        }

        isRecording = AppUtil.getIsRecording();
        modeTabitemRootLayout.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        if (textView == null) {
            return;
        }

        if (!isRecording) {
            title = null;
        } else {
            int titleId = rulerTabState.getCurrentFeatureId() == FeatureId.PHYSICAL_APERTURE_LEVEL ? R.string.datadog_physical_aperture_toggle : R.string.settings_aperture_title;
            title = apertureRenderer.context.getString(titleId);
        }
        textView.setText(title);
        OrientationLabelView helper = rulerTabState.getHelper();
        if (helper != null) {
            // Re-applies the last sticky orientation event to the helper after the title text
            // changed.
            GlobalChangeEvent.OrientationChanged orientationChanged = apertureRenderer.bus.getStickyEvent(GlobalChangeEvent.OrientationChanged.class);
            helper.onOrientationChanged(orientationChanged);
        }
    }

    /**
     * Vibrates, then asks the layout manager to run a RulerSeekBarCallback for featureId once the
     * effect bar container is available; this needs the UI service to be a UiServiceImpl.
     */
    static void notifyEffectBarClick(ApertureRenderer apertureRenderer, FeatureId featureId) {
        VibrateUtil.doClick();
        UiServiceInterface uiService = ActivityUtil.getUiService(apertureRenderer.context);
        if (uiService instanceof UiServiceImpl) {
            ((UiServiceImpl) uiService).getUiLayoutManager().addContainerGotCallback(Location.EFFECT_BAR, new RulerSeekBarCallback(featureId));
        }
    }

    /**
     * Get feature ID list.
     *
     * @return Feature ID list.
     */
    public static List<FeatureId> getFeatureIds() {
        // The returned list is the shared fixed-size list whose order defines the tab indices and
        // seek-bar slots.
        return apertureFeatureIds;
    }

    /**
     * Builds one feature's parts: a ScrollBarToggle and an inflated content view with a ruler seek
     * bar. PHYSICAL_APERTURE_LEVEL gets a quick-choice bar in its seek bar frame, any other
     * feature a transparent background. Only APERTURE_LEVEL also inflates the function tab bar
     * with both titles and a rotation helper. Both paths end in setToggleActionAndDescription,
     * which stores the seek bar in its slot.
     */
    @Override
    public RendererItemInfo render(@NonNull RenderParams renderParams) {
        Context context = this.context;
        Log.info(TAG, "render:" + renderParams.getFeatureId());
        UiElementInterface uiElement = renderParams.getUiElement();

        int iconId = uiElement.getIconId();
        Drawable iconDrawable = uiElement.getIconDrawable();

        Drawable iconDrawableWrapper = UiFunctionUtil.resolveDrawable(context, iconId, iconDrawable);

        int activeIconId = uiElement.getActiveIconId();
        // The active icon is resolved against the theme context, the plain icon against this
        // renderer's context.
        Drawable activeIconDrawable = UiFunctionUtil.resolveDrawable(AppUtil.getThemeContext(), activeIconId, null);

        ScrollBarToggle toggle = new ScrollBarToggle(context, bus, iconDrawableWrapper, activeIconDrawable, renderParams.getFeatureId().name());
        toggle.setFeatureId(renderParams.getFeatureId());
        toggle.getToggleImageView().setContentDescription(renderParams.getUiElement().getDescriptionString(context));

        View rootView = View.inflate(context, R.layout.aperture_title_ruler_layout, null);

        ViewGroup rulerSeekBarFrame = rootView.findViewById(R.id.ruler_seek_bar);
        ViewGroup.LayoutParams params = rulerSeekBarFrame.getLayoutParams();
        // The seek bar frame gets a fixed height of 75 dp, converted to pixels.
        params.height = AppUtil.dpToPixel(75);
        rulerSeekBarFrame.setLayoutParams(params);

        if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(renderParams.getFeatureId())) {
            addQuickChoiceBarToSeekBar(rulerSeekBarFrame);
        } else {
            rulerSeekBarFrame.setBackgroundResource(android.R.color.transparent);
        }

        ViewGroup.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getDimensionPixelSize(R.dimen.menu_ruler_aperture_title_layout_height));
        rootView.setLayoutParams(lpp);
        TextView titleTextView = rootView.findViewById(R.id.togglemode_title);
        titleTextView.setTypeface(TypefaceUtil.getHeavyTypeface());

        if (apertureFeatureIds.get(0) == renderParams.getFeatureId()) {
            ViewStub tabViewStub = rootView.findViewById(R.id.camera_common_view_function_tab_stubview);
            if (tabViewStub == null) {
                // Without the stub the tab bar is not built and the main-thread runnable below is
                // not posted.
                return setToggleActionAndDescription(renderParams, toggle, rootView);
            }

            tabViewStub.inflate();

            ModeTabBarView modeTabBarView = rootView.findViewById(R.id.toggle_Function_tab_bar);
            modeTabBarView.setVisibility(View.VISIBLE);
            modeTabBarView.initTabView();
            modeTabBarView.enableClickThreshHold(false);
            // Titles follow apertureFeatureIds order, so tab 0 is APERTURE_LEVEL and tab 1
            // PHYSICAL_APERTURE_LEVEL, matching the slots swapRulerSeekBar uses.
            final List<String> list = Arrays.asList(context.getString(R.string.settings_aperture_title), context.getString(R.string.datadog_physical_aperture_toggle));
            modeTabBarView.setDataLists(list);
            modeTabBarView.setOnFunctionTabClickListener(functionTabClickListener);
            modeTabBarView.setDisablePhysicalAperture();
            RulerTabState.findByFeature(renderParams.getFeatureId()).ifPresent(rulerTabState ->
                    rulerTabState.setModeTabBar(modeTabBarView));

            FeatureId featureId = renderParams.getFeatureId();
            RulerTabState.findByFeature(featureId).ifPresent(tabState -> attachSeekBarListener(this, rootView, tabState));
        }

        FeatureId featureId = renderParams.getFeatureId();
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable3(9, this, featureId));

        return setToggleActionAndDescription(renderParams, toggle, rootView);
    }

    /**
     * Finishes render: applies the view ID, stores the seek bar in the feature's slot and builds
     * the result. Only APERTURE_LEVEL gets a primary view, the toggle with a FeatureClickListener,
     * and stores its root view as the shared content view; any other feature returns its root view
     * alone as secondary view, and its seek bar is reached through the slot.
     */
    private RendererItemInfo setToggleActionAndDescription(RenderParams renderParams, ScrollBarToggle toggle, View rootView) {
        if (renderParams.getUiElement() != null && renderParams.getUiElement().getViewId() != 0) {
            toggle.setId(renderParams.getUiElement().getViewId());
        }

        Log.info(TAG, "hide child toggle button");
        RulerTabState.findByFeature(renderParams.getFeatureId()).ifPresent(
                tabState -> bindRulerSeekBar(renderParams, rootView, tabState));

        RendererItemInfo rendererItemInfo;
        if (apertureFeatureIds.get(0).equals(renderParams.getFeatureId())) {
            RulerTabState.findByFeature(renderParams.getFeatureId()).ifPresent(tabState -> addView(rootView, tabState));
            FeatureId featureId = renderParams.getFeatureId();
            toggle.setOnClickListener(new FeatureClickListener(this, featureId));
            rendererItemInfo = new RendererItemInfo();
            rendererItemInfo.setPrimaryView(toggle);
        } else {
            rendererItemInfo = new RendererItemInfo();
        }
        rendererItemInfo.setSecondaryView(rootView);
        return rendererItemInfo;
    }

    /**
     * Adds a QuickChoiceBaseBar 34 dp high with a 22 dp top margin to the seek bar frame, tagged
     * with a fixed string.
     */
    private void addQuickChoiceBarToSeekBar(ViewGroup parentLayout) {
        Log.debug(TAG, "addQuickChoiceBarToSeekBar");
        QuickChoiceBaseBar quickChoiceBaseView = new QuickChoiceBaseBar(context);
        quickChoiceBaseView.setTag("quick_choice_view_tag");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = AppUtil.dpToPixel(34);
        lp.topMargin = AppUtil.dpToPixel(22);
        quickChoiceBaseView.setGravity(Gravity.CENTER_VERTICAL);
        parentLayout.addView(quickChoiceBaseView, lp);
    }

    @Override
    public void setEnabled(@NonNull RendererItemInfo info, final boolean enabled) {
    }

    /**
     * Configures the seek bar in the feature's slot and returns false when the state, the slot's
     * seek bar or the value list is missing; the slot is only filled by render, so render for this
     * feature must come first.
     */
    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo info, @NonNull final String value, @NonNull UiElementInterface descriptor, @NonNull final
    OnValueChangeListener listener) {
        TextView titleTextView = info.getSecondaryView().findViewById(R.id.togglemode_title);
        titleTextView.setText(descriptor.getTitleString(context));
        titleTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // APERTURE_LEVEL clears the title just set; the same title string still becomes the seek
        // bar prefix below.
        if (FeatureId.APERTURE_LEVEL == info.getFeatureId()) {
            titleTextView.setText(null);
        }
        final String title = descriptor.getTitleString(context);
        Optional<RulerTabState> tabStateOptional = RulerTabState.findByFeature(info.getFeatureId());
        // Only logged; the empty Optional makes the flatMap below empty and the method returns
        // false.
        if (!tabStateOptional.isPresent()) {
            Log.error(TAG, "get TabRendererGroup error");
        }
        Optional<RulerSeekBar> rulerSeekBarOptional = tabStateOptional.flatMap(tabState -> {
            int index = apertureFeatureIds.indexOf(info.getFeatureId());
            RulerSeekBar rulerSeekBar = tabState.getSeekBar(index);
            if (rulerSeekBar == null) {
                Log.error(TAG, "get ruler seek bar error");
                return Optional.empty();
            } else {
                Log.info(TAG, "set value and listener for :" + info.getFeatureId() + " ruler seekbar:" + rulerSeekBar);
                rulerSeekBar.setExtraParameter(null, null);
                rulerSeekBar.setSeekBarType(RulerSeekBar.getSeekBarType(info.getFeatureId()));
                rulerSeekBar.setPrefix(title);
                rulerSeekBar.setValueConvertor(new RulerTitleConvertor());
                return Optional.of(rulerSeekBar);
            }
        });
        if (!rulerSeekBarOptional.isPresent()) {
            return false;
        }

        // Only the APERTURE_LEVEL render sets a primary view, so toggle is null for
        // PHYSICAL_APERTURE_LEVEL.
        final ScrollBarToggle toggle = (ScrollBarToggle) info.getPrimaryView();
        if (descriptor instanceof UnfixedUiElements) {
            List<String> values = ((UnfixedUiElements) descriptor).getValues();
            if (values == null) {
                return false;
            } else {
                Context context = this.context;
                // A single selectable value gets the descriptor's remark as toast text; more
                // values clear it.
                if (values.size() == 1 && toggle != null) {
                    toggle.setToastRes(descriptor.getRemarkString(context));
                } else if (toggle != null) {
                    toggle.setToastRes(null);
                } else {
                    Log.pass();
                }

                // "off" is dropped before the values reach the seek bar.
                values.remove("off");
                RulerSeekBar rulerSeekBar = rulerSeekBarOptional.get();

                FeatureId featureId = info.getFeatureId();
                if (featureId == FeatureId.APERTURE_LEVEL || featureId == FeatureId.PHYSICAL_APERTURE_LEVEL) {
                    rulerSeekBar.setExtraParameter("F", RulerSeekBar.ExtraParameterType.PREFIX);
                }

                // The second argument is true for every feature except PHYSICAL_APERTURE_LEVEL.
                rulerSeekBar.setValues(values, !FeatureId.PHYSICAL_APERTURE_LEVEL.equals(info.getFeatureId()));
                rulerSeekBar.setCurrentValue(value);

                if (toggle != null) {
                    RulerTabState.findByFeature(info.getFeatureId()).ifPresent(tabState -> {
                        tabState.setToggle(toggle);
                        String rulerTabIndexStr = tabState.getRulerTabIndex();
                        String currentApertureValue;
                        // With no stored tab index the toggle shows the formatted incoming value.
                        if (rulerTabIndexStr == null) {
                            currentApertureValue = ApertureFormatter.format(value);
                        } else {
                            // With the two-entry list only index 1 passes; 0 or an out-of-range
                            // index returns from the lambda and leaves the toggle as it was. For 1
                            // the value comes from the UI service for PHYSICAL_APERTURE_LEVEL, not
                            // from value.
                            if (SecurityUtil.parseInt(rulerTabIndexStr) <= 0 || SecurityUtil.parseInt(rulerTabIndexStr) >= apertureFeatureIds.size()) {
                                return;
                            }

                            FeatureId currentFeatureId = apertureFeatureIds.get(SecurityUtil.parseInt(rulerTabIndexStr));
                            currentApertureValue = ActivityUtil.getUiService(this.context).getFeatureValue(currentFeatureId, null);
                        }

                        toggle.onScrollBarValueChanged(currentApertureValue, false);
                    });
                } else if (cachedApertureIndex != defaultIndex) {
                    // Reached when there is no toggle: if the cached tab index is not 0, for
                    // example 1, the incoming value goes to the toggle held by the first feature's
                    // state.
                    RulerTabState.findByFeature(apertureFeatureIds.get(0)).ifPresent(
                            tabState -> updateScrollBarValue(value, tabState));
                }
            }
        }

        // Set up even when descriptor is not an UnfixedUiElements, in which case no values were
        // set in this call; toggle may be null here.
        ModeTitleConvertor titleConvertor = new ModeTitleConvertor(2);
        RulerSeekBar rulerSeekBar = rulerSeekBarOptional.get();
        rulerSeekBar.setOnRulerChangedListener(
                new RulerChangedListener(listener, toggle, titleConvertor, info.getFeatureId()));

        return true;
    }

    /**
     * The owner of an effect bar tab switch: the renderer whose seek bars a switch swaps.
     */
    public static final class EffectBarOwner {
        /** Renderer that owns the effect bar. */
        public final ApertureRenderer renderer;

        /**
         * Creates the owner.
         *
         * @param renderer renderer that owns the effect bar
         */
        public EffectBarOwner(ApertureRenderer renderer) {
            this.renderer = renderer;
        }
    }
}
