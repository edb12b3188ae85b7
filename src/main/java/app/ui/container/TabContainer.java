/*
 * Manages the tab bar area: a tab layout whose children are the primary views of renderer
 * elements, plus an external container for extra views such as a story clips progress view.
 * updateElements hands element lists to the main thread, and layoutTabs, given a list, drops
 * children no longer backed by an element, sorts the list and lets a product-dependent layout
 * strategy place the views through viewAdder. UI type changes store the type that margin and
 * visibility logic read, hide the root in landscape and re-run the strategy. A mode-switch
 * callback and setPendingSwitch decide whether tab changes are animated.
 */
package app.ui.container;

import android.animation.LayoutTransition;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.velsalia.DispatchRunnable;
import app.mode3.ModePluginWrap;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.VideoFpsResShowTextView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.AntiColorUpdater;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface;
import com.huawei.camera2.uiservice.container.tab.TabLayoutHolder;
import com.huawei.camera2.uiservice.container.tab.ViewAdderInterface;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import seldalix.FixedSpacingLayoutStrategy;
import seldalix.SeldaLixLayoutStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public final class TabContainer implements Container, ContainerAdapterInterface,
        PluginManagerInterface.CurrentModeChangedListener
{
    /**
     * Converted from dp to pixels once, when the class loads.
     */
    private static final int       foldLeftMargin          = AppUtil.dpToPixel(504);
    private static final int       phoneLeftMargin         = AppUtil.dpToPixel(12);
    private static final int       defaultLeftMargin       = AppUtil.dpToPixel(32);
    private View                   storyClipsView;
    /**
     * Set from outside through setPendingSwitch; read only when a mode switch begins.
     */
    private boolean                pendingSwitch           = false;
    /**
     * True between the begin and end of a mode switch that started while pendingSwitch was set;
     * layoutTabs skips animation while it holds.
     */
    private boolean                wasSwitching            = false;
    /**
     * Same list object that layoutTabs was last given, so it reflects that method's in-place sort;
     * null until the first layout.
     */
    private List<RendererItemInfo> elements                = null;
    private boolean                firstLayout             = true;
    private UiType                 uiType                  = null;
    /**
     * Bound to the main looper so the delayed hide posted in onUiType runs on the UI thread.
     */
    private Handler                handler                 = new Handler(Looper.getMainLooper());
    private Bus                    bus;
    private final UiServiceImpl    uiHelper;
    private final ViewGroup        externalContainer;
    private final ViewGroup        rootView;
    private final TabLayoutHolder  tabLayout;
    private final View             dividerView;
    private final LayoutStrategyInterface layoutStrategy;

    // Adds a view to the tab layout, or only updates its params when it is already there.
    private ViewAdderInterface viewAdder = new ViewAdderInterface()
    {
        @Override
        public final void addNewView(@NonNull View view, @NonNull RelativeLayout.LayoutParams layoutParams) {
            // A non-negative index means the view is already a child, so only its params are
            // replaced.
            if (tabLayout.indexOfChild(view) >= 0) {
                view.setLayoutParams(layoutParams);
            } else {
                // Detached from any previous parent first, because Android rejects adding a view
                // that still has a parent.
                UiUtil.removeParentView(view);
                tabLayout.addView(view, layoutParams);
            }
        }
    };

    public TabContainer(@NonNull View root, @NonNull Bus bus,
                        @NonNull PlatformService platform, UiServiceImpl helper) {
        this.bus = bus;
        uiHelper = helper;
        // The four views are looked up by resource id inside the given root.
        externalContainer = root.findViewById(2131362799);
        rootView = root.findViewById(2131362797);
        tabLayout = root.findViewById(2131362800);
        dividerView = root.findViewById(2131362798);

        // Disappearing lasts 100 ms and every other change 200 ms; the listener uses these
        // durations for its fade animators.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, 200);
        transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
        transition.setDuration(LayoutTransition.CHANGING, 200);
        transition.setDuration(LayoutTransition.DISAPPEARING, 100);
        transition.setDuration(LayoutTransition.APPEARING, 200);
        transition.addTransitionListener(new TabTransitionListener(transition));
        tabLayout.setLayoutTransition(transition);

        // Car products get fixed spacing; all others use the other strategy.
        layoutStrategy = ProductTypeUtil.isCarProduct()
                ? new FixedSpacingLayoutStrategy()
                : new SeldaLixLayoutStrategy();

        ModeSwitchService modeSwitchService = platform.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(new ModeSwitchService.ModeSwitchCallback() {
                @Override
                public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromSetting,
                                              @NonNull String toMode, @Nullable String toSetting) {
                    // Captures the pending flag at switch start, so only switches flagged
                    // beforehand suppress the tab animation.
                    wasSwitching = pendingSwitch;
                }

                @Override
                public void onSwitchModeEnd() {
                    wasSwitching = false;
                }
            });
        }
        // Registration is what lets the sticky anti-color subscription below receive events.
        bus.register(this);
    }

    public static void showExternalContainer(TabContainer c) {
        // Reveal of the external container, done through the shared animation helper.
        ViewAnimUtil.showTabArea(c.externalContainer);
    }

    public static void layoutTabs(TabContainer c, List<RendererItemInfo> list) {
        // In landscape the tabs are not laid out at all, unless the product is an out-fold one.
        if (UiUtil.isLandscapeModeWithOutBaliFold(c.uiType) && !ProductTypeUtil.isOutFoldProduct()) return;
        // Runs before elements is replaced, so flash options are hidden on the previous list's
        // popup buttons.
        c.hideFlashOptions2();
        LayoutTransition savedTransition = null;
        TabLayoutHolder layout = c.tabLayout;
        // No transition animation on the first layout, while the divider is shown or during a mode switch.
        if (c.firstLayout || c.dividerView.getVisibility() == View.VISIBLE || c.wasSwitching) {
            // The transition is removed and kept so it can be put back after layout; firstLayout
            // is cleared so only the very first call is forced to skip animation.
            savedTransition = layout.getLayoutTransition();
            layout.setLayoutTransition(null);
            c.firstLayout = false;
        }
        c.elements = list;
        layout.setRenderResults(list);

        // Remove children that no longer belong to any element.
        List<View> stale = new ArrayList<>(10);
        // Each child is compared by identity with every element's primary view, so the cost is
        // children times elements.
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            boolean active = false;
            for (RendererItemInfo item : list) {
                if (child == item.getPrimaryView()) { active = true; break; }
            }
            if (!active) stale.add(child);
        }
        for (View v : stale) layout.removeView(v);
        // Sorts the caller's list in place; because elements refers to the same object, it is
        // sorted too.
        list.sort(new LocationComparator());

        // The strategy gets the current tab bar width in pixels from the UI model.
        int tabBarWidth = BaseUiModel.from(c.rootView.getContext()).getTabBarRect().get().width();
        c.layoutStrategy.layout(c.elements, tabBarWidth, c.viewAdder, c.uiHelper);
        // Only restored when it was taken away above, so an animated layout leaves the transition
        // untouched.
        if (savedTransition != null) layout.setLayoutTransition(savedTransition);
    }

    public static void applyMargin(TabContainer c, int margin) {
        // Re-layout happens only when the strategy reports a changed margin and a list has already
        // been laid out; it goes through updateElements rather than running directly.
        if (c.layoutStrategy.changeMargin(margin)) {
            List<RendererItemInfo> list = c.elements;
            if (list != null) c.updateElements(list);
        }
    }

    /**
     * Places a view below the tab bar's top edge with a left margin chosen by the stored uiType,
     * so uiType must be set before this runs; views without RelativeLayout params are left alone.
     */
    private void adjustExternalViewLayout(View view) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) return;
        Rect tabRect = BaseUiModel.from(rootView.getContext()).getTabBarRect().get();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        lp.topMargin = tabRect.top;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Phone and multi-window get 12 dp, fold gets 504 dp with its own top margin, and every
        // other type gets 32 dp without a start rule.
        if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
            lp.leftMargin = phoneLeftMargin;
            // ALIGN_PARENT_START keeps the view on the start side, unlike the default branch.
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if (uiType != UiType.ALT_FOLD) {
            lp.leftMargin = defaultLeftMargin;
        } else {
            lp.leftMargin = foldLeftMargin;
            // On fold the top margin comes from half the main view height minus two dimension
            // resources instead of the tab bar top.
            lp.topMargin = AltProductUtil.getHalfMainViewHeight(rootView.getContext())
                    - AppUtil.getDimensionPixelSize(2131167521)
                    - AppUtil.getDimensionPixelSize(2131167396);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        // The params object was changed in place; setting it again makes the view apply the new
        // margins and rules.
        view.setLayoutParams(params);
    }

    @Override
    public final void addExternalView(View view) {
        if (externalContainer == null || view == null) return;
        externalContainer.addView(view);
        Object tag = view.getTag();
        // Only when the tag is this exact string object does the view get tab-relative layout and
        // become the target of alpha changes and UI-type relayout.
        if (tag == "story_clips_progress_view") {
            adjustExternalViewLayout(view);
            storyClipsView = view;
        }
    }

    public final TabLayoutHolder getTabLayout() { return tabLayout; }
    @Override
    public final View getView() { return rootView; }
    public final List<RendererItemInfo> getElements() { return elements; }

    /**
     * Walks the current elements and closes the flash options of every popup button among their
     * primary views; does nothing before the first layout.
     */
    public final void hideFlashOptions2() {
        List<RendererItemInfo> list = elements;
        if (list == null) return;
        for (RendererItemInfo item : list) {
            if (item.getPrimaryView() instanceof PopupButton) {
                ((PopupButton) item.getPrimaryView()).hideFlashOptions();
            }
        }
    }

    public final boolean isTabLayoutActive() { return tabLayout.getTabClicked(); }
    public final void setPendingSwitch(boolean v) { pendingSwitch = v; }

    public final void setExternalViewAlpha(float alpha) {
        // Ignored until a story clips view has been added.
        if (storyClipsView == null) return;
        storyClipsView.setAlpha(alpha);
    }

    public final void updateAntiColor(UiType uiType) {
        // Anti-color updates apply only on products with an out-fold front camera or a
        // full-display front camera.
        boolean shouldShow = ProductTypeUtil.isOutFoldWithFrontCamera() || CameraUtil.isSupportedFrontCameraDisplayFull();
        if (!shouldShow) return;
        boolean isFull = UiType.TAH_FULL.equals(uiType);
        // The latest sticky event is passed as it is, which is null when none has been posted.
        GlobalChangeEvent.AntiColorBackgroundEvent event =
                bus.getStickyEvent(GlobalChangeEvent.AntiColorBackgroundEvent.class);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            if (child instanceof AntiColorUpdater) {
                ((AntiColorUpdater) child).update(isFull, event);
                // Each updated child is redrawn through postInvalidate, which may be called off
                // the UI thread.
                child.postInvalidate();
            }
        }
    }

    public final void hideRootView() {
        if (rootView == null) return;
        rootView.setVisibility(View.GONE);
    }

    @Override
    public final void onCurrentModeChanged(@NonNull ModePluginWrap pluginWrap) {
        // Only the first video fps/resolution text view among the children receives the mode
        // change.
        VideoFpsResShowTextView textView = null;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            if (child instanceof VideoFpsResShowTextView) {
                textView = (VideoFpsResShowTextView) child;
                break;
            }
        }
        if (textView != null) textView.onCurrentModeChanged(pluginWrap);
    }

    /**
     * Sticky, so the most recent background event is also delivered right after registration, and
     * updateAntiColor then runs with whatever uiType is stored.
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        if (event == null) return;
        updateAntiColor(uiType);
    }

    @Override
    public final void onOrientationChanged(int orientation, boolean isUiRotated) {
    }

    @Override
    public final void onUiType(UiType uiType, boolean isPortrait) {
        // Stored before adjustExternalViewLayout, which reads the field to pick margins.
        this.uiType = uiType;
        adjustExternalViewLayout(storyClipsView);
        // Landscape hides the whole root and skips anti-color, relayout and the external container
        // handling below.
        if (UiUtil.isLandscapeMode(this.uiType)) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        updateAntiColor(uiType);
        // The last element list is laid out again at the current tab bar width, since the width
        // can change with the UI type.
        if (elements != null) {
            int tabBarWidth = BaseUiModel.from(rootView.getContext()).getTabBarRect().get().width();
            layoutStrategy.layout(elements, tabBarWidth, viewAdder, uiHelper);
        }
        // On this fold type the external container is hidden with animation and a HideRunnable
        // follows 250 ms later; other types clear any vertical translation left on it.
        if (uiType == UiType.BAL_FOLD) {
            ViewAnimUtil.hideTabArea(externalContainer);
            handler.postDelayed(new HideRunnable(this, 1), 250L);
        } else {
            externalContainer.setTranslationY(0f);
        }
    }

    @Override
    public final void removeAllExternalViews() {
    }

    @Override
    public final void removeExternalView(View view) {
        if (externalContainer == null) return;
        externalContainer.removeView(view);
    }

    @Override
    public final void updateElements(@NonNull List<RendererItemInfo> elements) {
        // Hands the list to the main thread through a DispatchRunnable with action code 6 and this
        // container as its target.
        HandlerThreadUtil.runOnMainThread(false,
                new DispatchRunnable(6, this, elements));
    }
}
