package app.ui.container;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mode3.ModePluginWrap;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The container of the effect bar (the toggles, scroll bars and slide panel above the footer). It
 * puts the rendered feature views into the {@link EffectBarLayout}, follows the current mode and,
 * while the mode switches, fades the bar out and back in once the new mode's views are in place.
 */
public final class CameraContainer implements Container {
    private static final String TAG = "EffectBar";

    /** Delay before the bar is shown again after a mode switch began. */
    private static final long SHOW_AGAIN_DELAY_MS = 550L;

    /**
     * Used for both the fade-out and the fade-in. With the 550 ms show delay, a bar that fades out
     * at once stays fully hidden for about 400 ms (550 - 150) before it fades back in.
     */
    private static final long FADE_DURATION_MS = 150L;

    /** Platform service the bar was attached to. */
    final PlatformService platformService;

    /** Main thread handler for the switch animation tasks. */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows the bar again at the end of a mode switch. */
    final Runnable hideTask = new TaskRunnable2(this, 2);

    /** True once the fade-out of a mode switch has ended and the bar waits for {@link #hideTask}. */
    boolean doAnim = false;

    /** Name of the mode being switched to. */
    String targetModeName;

    private final EffectBarLayout layout;

    @Nullable
    private final ProMenulayout proMenuLayout;

    @Nullable
    private ModePluginWrap currentMode;

    private List<RendererItemInfo> lastItems = new ArrayList<>();

    @Nullable
    private ObjectAnimator fadeAnimator;

    /**
     * Holds the container for a task posted on its behalf.
     */
    static final class ContainerCallback {
        final CameraContainer cameraContainer;

        ContainerCallback(CameraContainer cameraContainer) {
            this.cameraContainer = cameraContainer;
        }
    }

    /**
     * Builds the container over the effect bar layout of the root view and attaches the layout to
     * the platform.
     *
     * @param rootView the root view holding the effect bar
     * @param bus the event bus
     * @param platformService the platform service
     * @param moveManager the move manager
     * @param pluginManager the plugin manager, told about destroyed modes
     */
    public CameraContainer(@NonNull ViewGroup rootView, @NonNull Bus bus, @NonNull PlatformService platformService,
        @NonNull MoveManagerInterface moveManager, @NonNull PluginManagerInterface pluginManager) {
        this.platformService = platformService;
        // Null when the root view holds no effect bar. Every use below checks for null first,
        // except getView, which may return null.
        this.layout = rootView.findViewById(R.id.effect_bar_layout);
        View proMenu = rootView.findViewById(R.id.pro_menu_layout);
        // The instanceof test also turns a missing view into null.
        this.proMenuLayout = proMenu instanceof ProMenulayout ? (ProMenulayout) proMenu : null;
        if (proMenuLayout != null) {
            proMenuLayout.init(platformService, bus);
            proMenuLayout.setRefresher(moveManager);
        }
        // Without both views the bar is never attached to the platform; the rest of the setup
        // still runs.
        if (layout != null && proMenuLayout != null) {
            layout.attachToPlatform(platformService, moveManager, proMenuLayout);
        } else {
            Log.error(TAG, "effect bar layout or pro menu not found");
        }
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        // Without the mode switch service no switch callback is added, so the switch fade never
        // runs.
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback2(new ModeSwitchListener(this));
        }
        pluginManager.addCurrentModeDestroyedListener(new CurrentModeDestroyedRelay(this));
    }

    @Override
    public View getView() {
        return layout;
    }

    /**
     * Follows a new current mode.
     *
     * @param modePlugin the current mode
     */
    public void setCurrentMode(@NonNull ModePluginWrap modePlugin) {
        // Kept so a later destroy notice can tell whether it concerns this mode.
        this.currentMode = modePlugin;
        if (layout != null) {
            layout.onCurrentModeChanged(modePlugin);
        }
        if (proMenuLayout != null) {
            proMenuLayout.onCurrentModeChanged(modePlugin);
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean isTransition) {
        if (layout != null) {
            layout.onUiType(uiType, isTransition);
        }
        if (proMenuLayout != null) {
            proMenuLayout.onUiType(uiType, isTransition);
        }
        // Posted rather than run here; it runs on the main thread after both layouts have taken
        // the new UI type.
        handler.post(new ActionRunnable(this, 2));
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> items) {
        if (layout == null) {
            return;
        }
        // A null list counts as empty, so every view of the last update is removed.
        List<RendererItemInfo> newItems = items != null ? items : new ArrayList<>();
        // Only the difference to the last update is applied, so views in both lists stay attached.
        for (Object removed : CollectionUtil.subtraction(lastItems, newItems)) {
            RendererItemInfo item = (RendererItemInfo) removed;
            layout.removeEffectView(item.getPrimaryView(), item.getSecondaryView(), item.getFeatureId());
        }
        for (Object added : CollectionUtil.subtraction(newItems, lastItems)) {
            RendererItemInfo item = (RendererItemInfo) added;
            layout.addEffectView(item.getPrimaryView(), item.getSecondaryView(), item.getFeatureId(), item.getLabel(),
                FeatureUiConfig.getEffectBarFeatureType(item.getFeatureId()));
        }
        // A copy, so later changes to the caller's list cannot shift the base of the next diff.
        lastItems = new ArrayList<>(newItems);
        // The toggles that a mode switch hid show again for the new mode's elements.
        layout.refreshScrollBarState();
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isOrientationReverse) {
        // Both arguments are ignored; only a task is posted to the main thread.
        handler.post(new ShowRunnable(this, 1));
    }

    /**
     * Set by the fade animation: false when it starts, true when it has ended.
     *
     * @param isDoAnim the new value
     */
    void setDoAnim(boolean isDoAnim) {
        this.doAnim = isDoAnim;
    }

    /**
     * Lays the bar out anew for the mode being switched to.
     *
     * @param container the container
     */
    static void updateContainer(CameraContainer container) {
        if (container.layout != null) {
            Log.debug(TAG, "updateContainer for " + container.targetModeName);
            // The toggles stay hidden until the next updateElements refreshes the scroll bar
            // state.
            container.layout.hideToggles();
            EffectBarLayout.refreshLayout(container.layout);
        }
    }

    /**
     * Lays the bar out anew.
     *
     * @param container the container
     */
    public static void refreshContainer(CameraContainer container) {
        if (container.layout != null) {
            EffectBarLayout.refreshLayout(container.layout);
        }
    }

    /**
     * Refreshes the scroll bar state and the movable views after a UI type change.
     *
     * @param container the container
     */
    static void refreshCameraContainer(CameraContainer container) {
        if (container.layout != null) {
            container.layout.refreshScrollBarState();
            EffectBarLayout.refreshMoveManager(container.layout);
        }
    }

    /**
     * Puts the bar back to its resting state: no animation pending, fully shown, panels closed.
     *
     * @param container the container
     */
    static void resetCameraContainer(CameraContainer container) {
        // Dropped first, so a queued show cannot run after the reset.
        container.handler.removeCallbacks(container.hideTask);
        if (container.fadeAnimator != null) {
            container.fadeAnimator.cancel();
        }
        // Cleared after the cancel, because cancelling a running animator also calls its end
        // listeners, which set the flag to true.
        container.doAnim = false;
        if (container.layout != null) {
            // A cancelled fade leaves the bar at whatever alpha it had reached.
            container.layout.setAlpha(1.0f);
            container.layout.hideSlidePanel();
            container.layout.hideTransientView(false);
        }
    }

    /**
     * The mode the bar belonged to is destroyed: its scroll bars and toggles go away.
     *
     * @param container the container
     * @param modePluginWrap the destroyed mode
     */
    static void handleCurrentModeDestroyed(CameraContainer container, ModePluginWrap modePluginWrap) {
        Log.debug(TAG, "onCurrentModeDestroyed " + (modePluginWrap != null ? modePluginWrap.getModeName() : null));
        // Compared by identity; destroying any other mode leaves the current mode alone.
        if (modePluginWrap != null && modePluginWrap == container.currentMode) {
            container.currentMode = null;
        }
        // Posted whatever mode was destroyed, even a null one.
        container.handler.post(new PreviewRunnable(container, 1));
    }

    /**
     * Shows the bar again at the end of a mode switch.
     *
     * @param container the container
     */
    static void runDeferred(CameraContainer container) {
        Log.debug(TAG, "show effect bar after switching to " + container.targetModeName);
        container.doAnim = false;
        if (container.layout != null) {
            // Fades from the alpha the fade-out left to fully shown over 150 ms.
            container.layout.animate().alpha(1.0f).setDuration(FADE_DURATION_MS).start();
        }
    }

    /**
     * Closes the open scroll bars (after an orientation change, or when asked to hide them).
     *
     * @param container the container
     */
    static void applyOrientationChange(CameraContainer container) {
        if (container.layout != null) {
            container.layout.hideTransientView(false);
            container.layout.hidePersistentView(false);
        }
    }

    /**
     * Notes the mode a switch goes to.
     *
     * @param container the container
     * @param newMode the target mode
     */
    static void updateEffectTarget(CameraContainer container, ModeSwitchService.ModeParam newMode) {
        container.targetModeName = newMode.name;
        Log.debug(TAG, "effect target " + newMode.name);
    }

    /**
     * Fades the bar out for a mode switch and shows it again after a delay. A bar that is not shown
     * or a switch within the same mode needs no animation.
     *
     * @param container the container
     * @param oldMode the mode switched from
     * @param newMode the mode switched to
     */
    static void switchModeWithAnim(CameraContainer container, ModeSwitchService.ModeParam oldMode,
        ModeSwitchService.ModeParam newMode) {
        // Noted before the checks below, so logs name the target even when no fade follows.
        updateEffectTarget(container, newMode);
        EffectBarLayout view = container.layout;
        // A null new name with a named old mode still counts as a switch and animates.
        if (view == null || !view.isShown() || oldMode.name == null || oldMode.name.equals(newMode.name)) {
            return;
        }
        if (container.fadeAnimator != null) {
            // Only the latest fade may drive alpha, so an earlier one still running is stopped.
            container.fadeAnimator.cancel();
        }
        // Starts from the current alpha, so a partly faded bar does not jump back to fully shown.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0.0f);
        animator.setDuration(FADE_DURATION_MS);
        animator.addListener(new AnimationStartListener(container));
        animator.addListener(new AnimationEndListener(container));
        container.fadeAnimator = animator;
        // Started through the main handler, so the animator runs on the main looper whichever
        // thread reported the switch.
        container.handler.post(animator::start);
        // Rescheduled, not added: after quick switches only one show is pending, 550 ms after the
        // latest switch.
        container.handler.removeCallbacks(container.hideTask);
        container.handler.postDelayed(container.hideTask, SHOW_AGAIN_DELAY_MS);
    }

    /**
     * Height of the navigation bar below the bottom area, when the navigation bar is shown.
     *
     * @param context a context
     * @return the height in pixels, 0 without a navigation bar
     */
    public static int getBottomNaviHeight(Context context) {
        // Any other navigation status counts as no navigation bar and gives 0.
        return AppUtil.getNavigationStatus() == 0 ? AppUtil.getNavigationBarHeight(context) : 0;
    }

    /**
     * Height of the bottom area (the footer bar and the navigation bar below it).
     *
     * @param context a context
     * @return the height in pixels
     */
    public static int getBottomAreaHeight(Context context) {
        // For example a 200 px footer over a shown 120 px navigation bar gives 320 px.
        return AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height) + getBottomNaviHeight(context);
    }
}
