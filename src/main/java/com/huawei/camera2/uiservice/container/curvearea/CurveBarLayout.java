/*
 * Hosts the views the current mode places at Location.CURVE_BAR, including a ZoomBar, and exposes
 * the zoom bar's shown state and scroll events through ZoomService. On each mode change,
 * refreshForMode works out which children to drop and which to add, then routes both sets through
 * removeChildViews and addChildViews. Those two methods keep childViews, the conflict manager, the
 * move manager and the ZoomBar hooks in step. Views registered through addDeferredView survive
 * mode changes until removeDeferredView or flushDeferredRemovals. setVisibility refuses to show
 * the layout while applyVisibility(GONE) has set hiddenByMode, until the next refreshForMode
 * clears it.
 */
package com.huawei.camera2.uiservice.container.curvearea;

import app.uicallback.IndicatorClickListener;

import app.callback.ViewActionRunnable;
import app.callback.ViewCleanupRunnable;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ViewDispatchRunnable;
import com.huawei.camera.controller.ActionRunnable;
import com.huawei.camera.controller.hm.UiEventActionRunnable;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import app.mode3.ModePluginWrap;

/**
 * The Layout of ZoomBar, leaf of ZoomBar it is.
 */
public class CurveBarLayout extends RelativeLayout implements PluginManagerInterface.CurrentModeChangedListener,
        ZoomService,
        ContainerAdapterInterface {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Starts as a fresh instance so refreshForMode syncs views even before attachManagers; passing
     * null to attachManagers makes refreshForMode skip all view syncing.
     */
    private ConflictManager conflictManager = new ConflictManager();
    /**
     * Null until attachManagers, so adding a Moveable child before that call throws a
     * NullPointerException.
     */
    private MoveManagerInterface moveManager;
    /**
     * Set from the ZoomBar's visibility when it is added, cleared when it is removed, or written
     * directly by setZoomBarShown.
     */
    private boolean zoomBarShown;
    /**
     * Set only by applyVisibility(GONE) and cleared by refreshForMode; while set, setVisibility
     * ignores VISIBLE.
     */
    private boolean hiddenByMode;
    /**
     * A value of zero makes setEffectBarAlpha do nothing.
     */
    private float baseAlpha = 1.0f;
    /**
     * Cached result of the lookup in setEffectBarAlpha; it stays null if the lookup fails.
     */
    private ZoomBar zoomBar;
    private Context context;
    /**
     * Copy-on-write sets let listeners add or remove themselves while being notified, and adding a
     * listener twice stores it once.
     */
    private CopyOnWriteArraySet<ZoomService.OnZoomBarShownListener> shownListeners = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<ZoomService.OnVerticalScrollListener> verticalScrollListeners = new CopyOnWriteArraySet<>();

    // Views whose removal is deferred; they are kept when the mode changes.
    private List<View> deferredRemovals = new ArrayList<>(10);

    // Views currently added to this layout.
    private List<View> childViews = new ArrayList<>(10);

    // Told when the bar's visibility changes; null until setUserActionService.
    private UserActionService.ActionCallback userActionCallback;

    /**
     * @param context context.
     * @param attrs   attrs.
     */
    public CurveBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void attachManagers(@NonNull ViewGroup parent, ConflictManager conflictManager,
                                      MoveManagerInterface moveManager) {
        // The context is kept only so setEffectBarAlpha can look up the zoom bar through the
        // Activity.
        context = parent.getContext();
        this.conflictManager = conflictManager;
        this.moveManager = moveManager;
    }

    @Override
    public final void show() {
        // Hands a runnable bound to this layout to HandlerThreadUtil.runOnMainThread and changes
        // no view state here; hide works the same way.
        HandlerThreadUtil.runOnMainThread(new BackgroundTask(this, 17));
    }

    @Override
    public final void hide() {
        HandlerThreadUtil.runOnMainThread(new ViewActionRunnable(this, 22));
    }

    public final boolean getZoomBarShown() {
        return zoomBarShown;
    }

    /**
     * Every listener is notified even when the value does not change.
     */
    public static void setZoomBarShown(CurveBarLayout curveBarLayout, boolean shown) {
        curveBarLayout.zoomBarShown = shown;
        for (ZoomService.OnZoomBarShownListener listener : curveBarLayout.shownListeners) {
            listener.onShownChanged(shown);
        }
    }

    public final void setEffectBarAlpha(float alpha) {
        // While the base alpha is zero, effect-bar fades are ignored, so the layout stays fully
        // transparent.
        if (baseAlpha == 0) {
            return;
        }
        setAlpha(alpha);
        // The lookup is retried on every call until it finds the view.
        if (context instanceof Activity && zoomBar == null) {
            // view id of the zoom bar
            zoomBar = (ZoomBar) (((Activity) context).findViewById(2131363631));
        }
        if (zoomBar != null) {
            zoomBar.setAlphaFromEffectBar(alpha);
        } else {
            Log.error("CurveBarLayout", "zoomBar is null,setAlphaFromEffectBar refresh not continue.");
        }
    }

    public final void setBaseAlpha(float baseAlpha) {
        this.baseAlpha = baseAlpha;
        // A base alpha of 0 hides the layout and also blocks setEffectBarAlpha; any other value
        // re-enables it.
        setAlpha(baseAlpha);
    }

    public static void refreshForMode(final CurveBarLayout curveBarLayout, ModePluginWrap modePlugin) {
        Log log = Log.begin("CurveBarLayout", "CurveBar onCurrentModeChanged");

        ArrayList<UiElement> elemList = modePlugin.getUiElements(Location.CURVE_BAR);
        if (curveBarLayout.conflictManager != null) {
            if (!CollectionUtil.isEmptyCollection(elemList)) {
                List<View> views = UiControllerUtil.getViewsFromUiElements(elemList);
                // The child views of rank-42 elements are placed first, and the views from
                // getViewsFromUiElements follow them.
                List<View> rankViews = new ArrayList<>(10);
                for (UiElement element : elemList) {
                    if (element.getRank() == 42) {
                        View view = element.getChildView();
                        if (view != null) {
                            rankViews.add(view);
                        }
                    }
                }
                if (views != null) {
                    rankViews.addAll(views);
                }
                // Example: childViews [A, B, D], deferred [D], new views [B, C]: the old set [A,
                // D] minus D leaves [A]. A is removed, C is added, and B is left alone.
                List<View> oldViews = CollectionUtil.subtraction(curveBarLayout.childViews, rankViews);
                oldViews.removeAll(curveBarLayout.deferredRemovals);
                curveBarLayout.removeChildViews(oldViews);
                curveBarLayout.addChildViews(rankViews);
            } else {
                List<View> oldViews = CollectionUtil.subtraction(curveBarLayout.childViews, null);
                // Deferred views are excluded here too, so they survive a mode that has no
                // curve-bar elements.
                oldViews.removeAll(curveBarLayout.deferredRemovals);
                curveBarLayout.removeChildViews(oldViews);
            }
        }

        // Notify shown listeners of the current zoom bar state.
        for (ZoomService.OnZoomBarShownListener listener : curveBarLayout.shownListeners) {
            // The state is broadcast even when it has not changed, because addChildViews and
            // removeChildViews update zoomBarShown without notifying listeners.
            listener.onShownChanged(curveBarLayout.zoomBarShown);
        }
        // Clearing the flag lets a later setVisibility(VISIBLE) take effect again.
        curveBarLayout.hiddenByMode = false;
        curveBarLayout.bringToFront();
        curveBarLayout.invalidate();
        log.end();
    }

    @Override
    public final void addExternalView(View element) {
        HandlerThreadUtil.runOnMainThread(new ViewDispatchRunnable(8, this, element));
    }

    @Override
    public final void removeExternalView(View element) {
        HandlerThreadUtil.runOnMainThread(new ActionRunnable(2, this, element));
    }

    @Override
    public final void removeAllExternalViews() {
        HandlerThreadUtil.runOnMainThread(new ViewCleanupRunnable(this, 16));
    }

    @Override
    public final void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        // With a non-Activity context, mode changes are ignored and the children are never
        // refreshed.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) getContext(), new UiEventActionRunnable(11, this, modePlugin));
    }

    private void addChildViews (List<View> views) {
        // Views already in childViews are filtered out, so passing a view that is already present
        // does not register it twice.
        List<View> additionalViews = CollectionUtil.subtraction(views, childViews);
        for (View additionalView : additionalViews) {
            if (additionalView instanceof Conflictable) {
                conflictManager.addChildConflictable((Conflictable) additionalView);
            }
            if (additionalView instanceof Moveable) {
                moveManager.addChildMoveable((Moveable) additionalView);
            }
            // The view is detached from any earlier parent, because addView throws if the child
            // already has one.
            UiUtil.removeParentView(additionalView);
            addView(additionalView);
            if (additionalView instanceof ZoomBar) {
                ZoomBar zoomBar = (ZoomBar) additionalView;
                zoomBar.setOnVisibilityChangeListener(new IndicatorClickListener(this));
                // Every listener is called, with no short-circuit, and the event counts as
                // consumed if any of them returns true.
                zoomBar.setOnVerticalScrollListener(event -> {
                    boolean consume = false;
                    for (ZoomService.OnVerticalScrollListener l : verticalScrollListeners) {
                        if (l.onZoomBarTouchEvent(event)) {
                            consume = true;
                        }
                    }
                    return consume;
                });
                // Listeners are not told here; refreshForMode broadcasts the state after the add.
                zoomBarShown = additionalView.getVisibility() == View.VISIBLE;
            }
        }
        childViews.addAll(additionalViews);
    }

    private void removeChildViews(List<View> views) {
        for (View view : views) {
            if (view instanceof Conflictable) {
                conflictManager.remove((Conflictable) view);
            }
            // The alpha is reset so a removed view does not keep a faded alpha wherever it is
            // shown next.
            view.setAlpha(1.0f);
            // Focus is cleared from a focused child before the view is removed from the hierarchy.
            if (view == findFocus()) {
                Log.info("CurveBarLayout", "clearChildFocus");
                clearChildFocus(view);
                Log.info("CurveBarLayout", "clearChildFocus end");
            }
            removeView(view);
            if (view instanceof ZoomBar) {
                zoomBarShown = false;
                ZoomBar zoomBar = (ZoomBar) view;
                // Unhooking the listeners stops a detached ZoomBar from calling back into this
                // layout's listener sets.
                zoomBar.setOnVisibilityChangeListener(null);
                zoomBar.setOnVerticalScrollListener(null);
            }
        }
        childViews.removeAll(views);
    }

    @Override
    public final void addOnZoomBarShownListener(ZoomService.OnZoomBarShownListener onZoomBarShownListener) {
        if (onZoomBarShownListener == null) {
            Log.error("CurveBarLayout", "addOnZoomBarShownListener: listener is null!");
            return;
        }
        shownListeners.add(onZoomBarShownListener);
        // A new listener is immediately told the current state, so it does not have to wait for
        // the next change.
        onZoomBarShownListener.onShownChanged(zoomBarShown);
    }

    @Override
    public final void removeOnZoomBarShownListener(ZoomService.OnZoomBarShownListener onZoomBarShownListener) {
        if (onZoomBarShownListener == null) {
            Log.error("CurveBarLayout", "removeOnZoomBarShownListener: listener is null!");
            return;
        }
        shownListeners.remove(onZoomBarShownListener);
    }

    @Override
    public final void addZoomBarVerticalScrollListener(OnVerticalScrollListener onVerticalScrollListener) {
        if (onVerticalScrollListener == null) {
            Log.error("CurveBarLayout", "addZoomBarVerticalScrollListener: listener is null!");
            return;
        }
        verticalScrollListeners.add(onVerticalScrollListener);
    }

    @Override
    public final void removeZoomBarVerticalScrollListener(OnVerticalScrollListener onVerticalScrollListener) {
        if (onVerticalScrollListener == null) {
            Log.error("CurveBarLayout", "removeZoomBarVerticalScrollListener: listener is null!");
            return;
        }
        verticalScrollListeners.remove(onVerticalScrollListener);
    }

    @Override
    public final void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }

    public static void addDeferredView(CurveBarLayout curveBarLayout, View view) {
        curveBarLayout.addChildViews(Collections.singletonList(view));
        // Recording the view lets refreshForMode skip it, so it stays attached across mode
        // changes.
        curveBarLayout.deferredRemovals.add(view);
    }

    public static void removeDeferredView(CurveBarLayout curveBarLayout, View view) {
        curveBarLayout.removeChildViews(Collections.singletonList(view));
        curveBarLayout.deferredRemovals.remove(view);
    }

    public static void flushDeferredRemovals(CurveBarLayout curveBarLayout) {
        // The list is cleared only afterwards, because removeChildViews iterates this same list.
        curveBarLayout.removeChildViews(curveBarLayout.deferredRemovals);
        curveBarLayout.deferredRemovals.clear();
    }

    /**
     * Sets the callback that is told, through ACTION_CURVE_BAR_VISIBILITY_CHANGED, when the bar is
     * shown or hidden.
     *
     * @param callback the user action callback
     */
    public final void setUserActionService(UserActionService.ActionCallback callback) {
        this.userActionCallback = callback;
    }

    public final void applyVisibility(int visibility) {
        // Only GONE marks the layout as hidden by the mode; VISIBLE or INVISIBLE clears the mark.
        hiddenByMode = visibility == View.GONE;
        setVisibility(visibility);
    }

    @Override
    public final void setVisibility(int visibility) {
        // While hidden by a mode, stay hidden until the next mode change.
        if (hiddenByMode && visibility == View.VISIBLE) {
            Log.debug("CurveBarLayout", "more mode exit need hide wait mode changed");
            return;
        }
        // The callback fires only when visibility crosses to or from VISIBLE; for example,
        // INVISIBLE to GONE reports nothing.
        boolean wasVisible = getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);
        boolean isVisible = visibility == View.VISIBLE;
        if (userActionCallback != null && wasVisible != isVisible) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_CURVE_BAR_VISIBILITY_CHANGED,
                    Boolean.valueOf(isVisible));
        }
    }
}
