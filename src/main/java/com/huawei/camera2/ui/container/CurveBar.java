/*
 * Container view that holds the current mode's curve-bar UI elements and also serves as the zoom
 * service. On a mode change it swaps its child views on the UI thread, keeping each Conflictable
 * and Moveable child registered with the managers given to init. It also hooks capture callbacks
 * that hide the bar while a capture runs. A visibility listener on the conflict manager tracks
 * whether a ZoomVerticalBar is visible, reports changes to the shown listeners and the user-action
 * callback, and decides whether touches go first to the vertical scroll listeners.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.ui.element.ZoomVerticalBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CurveBar extends RelativeLayout
        implements IPluginManager.CurrentModeChangedListener, ZoomService
{
    private static final String TAG = CurveBar.class.getSimpleName();
    /**
     * init replaces this default instance, and only the manager passed to init gets this class's
     * visibility listener.
     */
    private ConflictManager curveBarManager = new ConflictManager();
    /**
     * Views this bar added itself; each new element list is compared with it, so views kept across
     * a change stay attached.
     */
    private List<View> addedViews = new ArrayList();
    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop is iterating
     * over them.
     */
    private CopyOnWriteArraySet<ZoomService.OnZoomBarShownListener> shownListeners = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<ZoomService.OnVerticalScrollListener> verticalScrollListeners =
            new CopyOnWriteArraySet<>();
    /**
     * True when the last visibility report held a ZoomVerticalBar; dispatchTouchEvent reads it,
     * and newly added shown listeners receive it.
     */
    private boolean zoomBarShown = false;
    private UserActionService.ActionCallback userActionCallback = null;
    private ConflictManager.ContentVisibilityChangeListener notifyCurveBarVisibilityChanged = new ConflictManager.ContentVisibilityChangeListener()
    {
        // Kept apart from zoomBarShown and updated only while a user-action callback is set, so
        // the callback hears a change relative to the last state it was sent.
        public boolean lastVisibility = false;

        @Override
        public void onContentVisibilityChanged(List<Conflictable> visibleItems)
        {
            boolean curveBarVisible = false;
            // Any ZoomVerticalBar among the visible items counts as shown; an empty list means
            // hidden.
            for (Conflictable item : visibleItems)
            {
                if ((item instanceof ZoomVerticalBar))
                {
                    curveBarVisible = true;
                }
            }
            // Shown listeners are called only on a real change, not on every report.
            if (curveBarVisible != CurveBar.this.zoomBarShown)
            {
                CurveBar.this.zoomBarShown = curveBarVisible;
                for (ZoomService.OnZoomBarShownListener listener : CurveBar.this.shownListeners)
                {
                    listener.onShownChanged(curveBarVisible);
                }
            }
            if ((CurveBar.this.userActionCallback != null) && (curveBarVisible != this.lastVisibility))
            {
                this.lastVisibility = curveBarVisible;
                CurveBar.this.userActionCallback.onAction(UserActionService.UserAction.ACTION_CURVE_BAR_VISIBILITY_CHANGED, Boolean.valueOf(curveBarVisible));
            }
        }
    };

    private MoveManager moveManager;

    public CurveBar(Context context)
    {
        super(context);
    }

    public CurveBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CurveBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public CurveBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before any mode change adds views, because child registration uses both of these
     * managers.
     */
    public void init(ConflictManager crossRegionConflictManager, MoveManager moveManager)
    {
        this.curveBarManager = crossRegionConflictManager;
        this.curveBarManager.addContentVisibilityChangeListener(this.notifyCurveBarVisibilityChanged);
        this.moveManager = moveManager;
    }

    public void setUserActionService(UserActionService.ActionCallback service)
    {
        this.userActionCallback = service;
    }

    public void onCurrentModeChanged(final ModePluginWrap currentMode)
    {
        // A null mode leaves the views and capture callbacks as they are.
        if (currentMode == null)
        {
            return;
        }
        // getContext() is cast to Activity here, so the bar must live in an Activity; views are
        // updated on the UI thread, while the capture-callback wiring below runs on the calling
        // thread.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable()
        {
            public void run()
            {
                Log.begin(CurveBar.TAG, "CurveBar onCurrentModeChanged");
                List<UiElement> uiElements = currentMode.getUiElements(Location.CURVE_BAR);
                // When the mode has no elements for this location, removeOldViews is called with
                // null instead of refreshViews.
                if (CurveBar.this.curveBarManager != null)
                {
                    if (!CollectionUtil.isEmptyCollection(uiElements))
                    {
                        CurveBar.this.refreshViews(uiElements);
                    }
                    else
                    {
                        CurveBar.this.removeOldViews(null);
                    }
                }
                // bringToFront keeps the bar above its sibling views after its children change.
                CurveBar.this.bringToFront();
                CurveBar.this.invalidate();
                Log.end(CurveBar.TAG, "CurveBar onCurrentModeChanged");
            }
        });
        // A null plugin, mode or capture flow ends the method without adding the capture callback.
        if (currentMode.getModePlugin() == null)
        {
            return;
        }
        Mode mode = currentMode.getModePlugin().getMode();
        if (mode == null)
        {
            return;
        }
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow == null)
        {
            return;
        }
        // Only flows that affect the UI during capture get the callback that hides the bar.
        if (captureFlow.influenceUIWhenCapture())
        {
            captureFlow.addCaptureProcessCallback(this.captureStateCallback);
        }
    }

    /**
     * Hides the bar with GONE when a capture starts, and shows it again when the capture completes
     * or fails.
     */
    CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback()
    {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType)
        {
            CurveBar.this.updateVisibleUielements(false);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult)
        {
            CurveBar.this.updateVisibleUielements(true);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure)
        {
            CurveBar.this.updateVisibleUielements(true);
        }
    };

    /**
     * Posted to the view's message queue so that capture callbacks on other threads don't touch
     * the view directly; it uses GONE, while hide() uses INVISIBLE and keeps the layout space.
     */
    public void updateVisibleUielements(final boolean visible)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                CurveBar.this.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Removing before adding means a view kept across modes is neither detached nor added twice.
     */
    private void refreshViews(List<UiElement> uiElements)
    {
        List<View> uiViews = UiControllerUtil.getViewsFromUiElements(uiElements);
        removeOldViews(uiViews);
        addNewViews(uiViews);
    }

    private void removeOldViews(List<View> uiViews)
    {
        // Each removed view is first unregistered from both managers, then detached, and finally
        // dropped from addedViews.
        List<View> neededRemove = CollectionUtil.subtraction(this.addedViews, uiViews);
        for (View view : neededRemove)
        {
            if ((view instanceof Conflictable))
            {
                this.curveBarManager.remove((Conflictable)view);
            }
            if ((view instanceof Moveable))
            {
                this.moveManager.remove((Moveable)view);
            }
            removeView(view);
        }
        this.addedViews.removeAll(neededRemove);
    }

    private void addNewViews(List<View> uiViews)
    {
        // Only views not yet added are registered; removeParentView first detaches a view from any
        // earlier parent, because addView throws for a view that already has one.
        List<View> neededAdd = CollectionUtil.subtraction(uiViews, this.addedViews);
        for (View view : neededAdd)
        {
            if ((view instanceof Conflictable))
            {
                this.curveBarManager.addChildConflictable((Conflictable)view);
            }
            if ((view instanceof Moveable))
            {
                this.moveManager.addChildMoveable((Moveable)view);
            }
            UIUtil.removeParentView(view);
            addView(view);
        }
        this.addedViews.addAll(neededAdd);
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a listener told whether a zoom bar of this bar is shown; it gets the current state at
     * once.
     */
    @Override
    public void addOnZoomBarShownListener(ZoomService.OnZoomBarShownListener listener)
    {
        if (listener == null)
        {
            Log.error(TAG, "addOnZoomBarShownListener: listener is null!");
            return;
        }
        this.shownListeners.add(listener);
        listener.onShownChanged(this.zoomBarShown);
    }

    /**
     * Removes a listener added by addOnZoomBarShownListener.
     */
    @Override
    public void removeOnZoomBarShownListener(ZoomService.OnZoomBarShownListener listener)
    {
        this.shownListeners.remove(listener);
    }

    /**
     * Adds a listener asked first about every touch on this bar's zoom bars.
     */
    @Override
    public void addZoomBarVerticalScrollListener(ZoomService.OnVerticalScrollListener listener)
    {
        if (listener == null)
        {
            Log.error(TAG, "addZoomBarVerticalScrollListener: listener is null!");
            return;
        }
        this.verticalScrollListeners.add(listener);
    }

    /**
     * Removes a listener added by addZoomBarVerticalScrollListener.
     */
    @Override
    public void removeZoomBarVerticalScrollListener(ZoomService.OnVerticalScrollListener listener)
    {
        this.verticalScrollListeners.remove(listener);
    }

    /**
     * While a zoom bar is shown, the scroll listeners see each touch first; the bar's children get
     * it only when none of them consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every listener sees the event, even after one consumed it.
        boolean consume = false;
        // With no zoom bar shown, the listeners are skipped and the children get the touch as
        // usual.
        if (this.zoomBarShown)
        {
            for (ZoomService.OnVerticalScrollListener listener : this.verticalScrollListeners)
            {
                if (listener.onZoomBarTouchEvent(event))
                {
                    consume = true;
                }
            }
        }
        // If any listener consumed the event, super.dispatchTouchEvent is skipped, so the children
        // never see that touch.
        return consume || super.dispatchTouchEvent(event);
    }
}
