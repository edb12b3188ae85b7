/*
 * Static helpers that shape how Android accessibility services see the camera views. Most public
 * methods install a View.AccessibilityDelegate. Its onInitializeAccessibilityNodeInfo first runs
 * the default implementation and then overrides flags such as clickable, long-clickable, checked,
 * selected and enabled, along with the class name or the action list. Each install replaces the
 * view's previous delegate, so the last helper called on a view decides what it reports. A second
 * group controls the reading order of the activity root. reorderElements makes the root rebuild
 * its child list from ACCESSIBILITY_QUEUE. injectBefore(View, int) queues extra views for the next
 * rebuild. onFullScreenPageShow and onFullScreenPageHide turn that rebuilding off and on through
 * canReorderNodeNow. The remaining helpers send announcements, move focus and track monkey-test
 * state.
 */
package com.huawei.camera2.utils;

import app.belmetra.CameraCallbacks;

import ui.treasurebox.ViewVisibilityRunnable;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.RunnableById;

import com.airbnb.lottie.StepById;
import com.huawei.camera2.R;
import com.huawei.camera2.ui.render.zoom.ZoomBar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * accessibility util
 *
 */
public class AccessibilityUtil {
    /**
     * The order of these ids is the order in which the root node's children are re-added. A view's
     * index in this list is also its key in ACCESSIBILITY_INJECT_MAP. For example, R.id.topBar is
     * at index 2, so views injected before it are added right after gl_view_texture_view.
     */
    private static final List<Integer> ACCESSIBILITY_QUEUE = Arrays.asList(
            R.id.workspace_background_view,
            R.id.gl_view_texture_view,
            R.id.topBar,
            R.id.top_right_container,
            R.id.bottom_bar,
            R.id.bottom_bar_left_container,
            R.id.bottom_bar_right_container,
            R.id.bottom_bar_right_aiLifeForSegmentContainer,
            R.id.bottom_bar_compact_right_container,
            R.id.bottom_bar_middle_container,
            R.id.bottom_bar_middle_line_bar,
            R.id.bottom_bar_mode_carousel_compact,
            R.id.bottom_bar_mode_carousel,
            R.id.carousel_ai_life_container_component,
            R.id.thumbnail_container,
            R.id.thumbnail_view,
            R.id.thumbnail_bg,
            R.id.thumbnail_layout_container,
            R.id.ai_life_remove_single_container);
    private static final String TAG = AccessibilityUtil.class.getSimpleName();
    /**
     * Passed as the event action on announcements sent by announceWithoutInterrupt.
     */
    private static final int ACTION_NO_INTERRUPT = 1;
    private static final int ACTION_NO_VIBRATION = 2;
    /**
     * Delay in milliseconds before the runnables posted by the obtainFocusActively helpers run.
     */
    private static final int DESCRIPTION_DELAY_TIME = 300;
    private static final String LOG_NULL_MAIN_VIEW = "main view is null";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION = "IllegalArgumentException";
    /**
     * The value List.indexOf returns for an id not in ACCESSIBILITY_QUEUE. Views registered
     * against such an id are keyed by the queue size, so they are added after every queue view.
     */
    private static final int NOT_IN_QUEUE = -1;
    /**
     * Held both when registering an injection and when a rebuild consumes the injections. This
     * stops a view from being added to the map while it is being iterated and cleared.
     */
    private static final Object ACCESSIBILITY_INJECTION_LOCK = new Object();
    /**
     * Cleared while a full-screen page is shown and set again when it hides. It is volatile
     * because addAccessibilityChild reads it outside the lock.
     */
    private static volatile boolean canReorderNodeNow = true;
    /**
     * Maps a position from 0 to the queue size to the views added just before the queue view at
     * that position. The map is emptied at the end of every rebuild.
     */
    private static final Map<Integer, LinkedList<View>> ACCESSIBILITY_INJECT_MAP = new HashMap<>();
    /**
     * Written only by the background task that setUserInMonkey starts, so it reads false until
     * that task has run.
     */
    private static boolean isUserInMonkey = false;

    private AccessibilityUtil() {
        // util use
    }

    /**
     * force give focus to view (for screen reader)
     *
     * @param view to be focused
     */
    public static void forceFocus(View view) {
        // Touch-mode focusability must be set before requestFocus, because in touch mode a view
        // that is not focusable in touch mode refuses focus.
        view.setFocusableInTouchMode(true);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        view.requestFocus();
    }

    /**
     * Appends children to nodeInfo in queue order. At each index the injected views for that index
     * are added first, then the queue view itself. It does nothing while a full-screen page has
     * disabled reordering.
     */
    private static void addAccessibilityChild(AccessibilityNodeInfo nodeInfo, final Activity activity) {
        if (nodeInfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (!canReorderNodeNow) {
            return;
        }
        synchronized (ACCESSIBILITY_INJECTION_LOCK) {
            for (int i = 0; i < ACCESSIBILITY_QUEUE.size(); i++) {
                if (ACCESSIBILITY_INJECT_MAP.containsKey(i)) {
                    injectBefore(i, nodeInfo);
                }
                View view = activity.findViewById(ACCESSIBILITY_QUEUE.get(i));
                // A view marked not important for accessibility would be left out by services even
                // after being added as a child, so it is promoted to YES first.
                if (view != null && !view.isImportantForAccessibility()) {
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                nodeInfo.addChild(view);
            }
            // Views keyed by the queue size, from ids that are not in the queue, are added after
            // the last queue view.
            if (ACCESSIBILITY_INJECT_MAP.containsKey(ACCESSIBILITY_QUEUE.size())) {
                injectBefore(ACCESSIBILITY_QUEUE.size(), nodeInfo);
            }
            // Injections are consumed by one pass; later rebuilds omit them unless injectBefore is
            // called again. Views keyed by queue size are added after the last queue view above.
            ACCESSIBILITY_INJECT_MAP.clear();
        }
    }

    /**
     * add button accessibility for view
     *
     * @param view need set accessibility.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void addButtonAccessibility(View view) {
        if (view == null) {
            return;
        }
        // The delegate makes the node report itself as a Button with a click action, even if the
        // view itself is not clickable.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                try {
                  // If the default initialization throws IllegalArgumentException, it is logged
                  // and the Button overrides below are still applied.
                  super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                      Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setClickable(true);
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * add button accessibility for view
     *
     * @param view need set accessibility.
     * @param isEnabled set status for view
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void addButtonAccessibilityForBox(View view, final boolean isEnabled) {
        // isEnabled is captured when the delegate is created. To report a new enabled state, call
        // this method again so a fresh delegate replaces the old one.
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setClickable(true);
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                info.setEnabled(isEnabled);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * add click accessibility for view
     *
     * @param view need set accessibility.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void addClickAccessibility(View view) {
        if (view == null) {
            return;
        }

        Log.info(TAG, "addClickAccessibility");

        // The try covers only installing the delegate. Exceptions thrown inside the callback when
        // the node is built are not caught here.
        try {
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    if (host == null || info == null) {
                        return;
                    }
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(true);
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            });
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException addClickAccessibility");
        }
    }

    /**
     * add long press accessibility for view
     *
     * @param view need set accessibility.
     */
    public static void addLongPressAccessibility(View view) {
        if (view == null) {
            return;
        }

        // Adds the long-click flag and action on top of whatever the default initialization
        // reports. Click settings are left unchanged.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setLongClickable(true);
                info.addAction(AccessibilityAction.ACTION_LONG_CLICK);
            }
        });
    }

    /**
     * announce notice without interrupt
     *
     * @param context which invoke
     * @param annouceText content
     */
    public static void announceWithoutInterrupt(@NonNull final Context context, final String annouceText) {
        // The service is looked up on the application context, and the method returns quietly when
        // it is not an AccessibilityManager.
        Object service = context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!(service instanceof AccessibilityManager)) {
            return;
        }
        AccessibilityManager accessibilityManager = (AccessibilityManager) service;
        // Nothing is sent while accessibility is off, so callers need not check first.
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        try {
            // The event is taken from the platform pool and handed to the manager. Its text is the
            // single string annouceText, and its class and package identify the calling context.
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
            accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            accessibilityEvent.setClassName(context.getClass().getName());
            accessibilityEvent.setPackageName(context.getApplicationContext().getPackageName());
            accessibilityEvent.getText().add(annouceText);
            accessibilityEvent.setAction(ACTION_NO_INTERRUPT);
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
        }
    }

    /**
     * perform focus action
     *
     * @param view view
     */
    public static void performFocusAction(View view) {
        // Requests the accessibility ACTION_FOCUS on the view. sendFocusEvent, by contrast, only
        // emits a hover-enter event.
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
    }

    /**
     * set selected status for view
     *
     * @param view need set accessibility.
     * @param isChecked set status for view
     */
    public static void changeCheckedAccessibility(View view, final boolean isChecked) {
        // isChecked is fixed when the delegate is created, so the node reports checkable and this
        // value until the method is called again.
        Log.info(TAG, "changeCheckedAccessibility");
        if (view == null) {
            return;
        }

        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setCheckable(true);
                info.setChecked(isChecked);
            }
        });
    }

    /**
     * set selected status for view
     *
     * @param view need set accessibility.
     * @param isEnable set status for view
     */
    public static void changeCheckedAccessibilityRadio(View view, final boolean isChecked, final boolean isEnable) {
        if (view == null) {
            Log.error(TAG, "view is null when changeCheckedAccessibilityRadio");
            return;
        }

        // All overrides sit inside the try, so an IllegalArgumentException from the default
        // initialization skips them all. The node then keeps its default state.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(RadioButton.class.getName());
                    info.setClickable(false);
                    info.removeAction(AccessibilityAction.ACTION_CLICK);
                    info.setEnabled(isEnable);
                    // Checkable is the inverse of isChecked. With isChecked true, the node reports
                    // checkable false while selected and checked are both true. With false, it
                    // reports checkable true, not selected and not checked.
                    info.setCheckable(!isChecked);
                    info.setSelected(isChecked);
                    info.setChecked(isChecked);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
            }
        });
    }

    /**
     * set click action and long click action for view
     *
     * @param view need set accessibility.
     * @param clickString click content for access
     * @param longClickString longclick content for access
     * @param supportClick set status for view
     * @param supportLongClick set status for view
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void changeClickAndLongPressAccessibility(View view, final String clickString,
        final String longClickString, final boolean supportClick, boolean supportLongClick) {
        if (view == null) {
            return;
        }

        // The long-click choice can only be downgraded here. On a ZoomBar under a monkey test,
        // long click is forced off whatever the caller passed.
        boolean tmpSupportLongClick = supportLongClick;
        if (view instanceof ZoomBar) {
            if (ActivityManager.isUserAMonkey()) {
                Log.info(TAG, "is in monkey state,set zoom longclick false");
                tmpSupportLongClick = false;
            }
        }
        // A final copy is needed because the anonymous delegate can capture only effectively final
        // locals.
        final boolean finalIsSupportLongClick = tmpSupportLongClick;

        try {
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    if (host == null || info == null) {
                        return;
                    }
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(supportClick);
                    info.setLongClickable(finalIsSupportLongClick);
                    // Both actions carry the caller's labels, which services can read out. Each is
                    // added only when its flag is true; otherwise the matching standard action is
                    // removed from the node.
                    AccessibilityAction clickAction =
                    new AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, clickString);
                    AccessibilityAction longClickAction =
                    new AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK, longClickString);
                    if (supportClick) {
                        info.addAction(clickAction);
                    } else {
                        info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                    }
                    if (finalIsSupportLongClick) {
                        info.addAction(longClickAction);
                    } else {
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException changeClickAndLongPressAccessibility");
        }
    }

    /**
     * set long click action for view
     *
     * @param view need set accessibility.
     * @param longClickString click content for access
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void changeLongPressAccessibility(View view, final String longClickString) {
        if (view == null) {
            return;
        }
        // Reports both clickable and long-clickable. The click uses the standard action without a
        // label, and only the long click gets longClickString as its label.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setLongClickable(true);
                AccessibilityAction clickAction =
                    new AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK, longClickString);
                info.addAction(AccessibilityAction.ACTION_CLICK);
                info.addAction(clickAction);
            }
        });
    }

    /**
     * change view selected status for access
     *
     * @param view need set accessibility.
     * @param isSelected view selected status
     */
    public static void changeSelectedAccessibility(View view, final boolean isSelected) {
        if (view == null) {
            Log.error(TAG, "view is null, return");
            return;
        }
        Log.info(TAG, "changeSelectedAccessibility");
        // Only the selected flag is overridden. An exception from the default initialization is
        // logged and selected is still set.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setSelected(isSelected);
            }
        });
    }

    /**
     * send accessibility hover enter event for view
     *
     * @param view need to send
     */
    public static void sendFocusEvent(View view) {
        // Emits hover-enter only; unlike forceFocus, it does not request focus.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * get feature state string for accessibility announce
     *
     * @param descriptionId text resource id
     * @param state feature state
     * @return announce string
     */
    public static String getFeatureStateString(int descriptionId, boolean state) {
        // Builds the description text, a comma, then the already-open or not-open string chosen by
        // state, for example "<description>,<already-open text>".
        return CameraCallbacks.concatStrings(AppUtil.getString(descriptionId), ",")
        .append(state ? AppUtil.getString(R.string.accessibility_already_open) :
        AppUtil.getString(R.string.accessibility_not_open)).toString();
    }

    /**
     * Adds every view registered for the given position, in the order it was registered. The map
     * is not changed here; addAccessibilityChild clears it after the whole pass.
     */
    private static void injectBefore(int beforeWhere, AccessibilityNodeInfo nodeInfo) {
        LinkedList<View> nodeToInject = ACCESSIBILITY_INJECT_MAP.getOrDefault(beforeWhere, new LinkedList<View>());
        if (nodeToInject == null) {
            nodeToInject = new LinkedList<>();
        }
        for (View view : nodeToInject) {
            nodeInfo.addChild(view);
        }
    }

    /**
     * inject viewgroup before the view
     *
     * @param beforeView the ui need to be injected
     * @param injectAfterWhichView the view will be injected
     */
    public static void injectBefore(View beforeView, int injectAfterWhichView) {
        // injectAfterWhichView is a view id that is looked up in ACCESSIBILITY_QUEUE. For example,
        // R.id.topBar gives position 2. An id not in the queue gives position 19, the queue size,
        // which is placed at the end. Repeated calls append, so the same view can be added twice.
        // Entries last until the next rebuild.
        if (beforeView == null) {
            return;
        }
        synchronized (ACCESSIBILITY_INJECTION_LOCK) {
            int pos = ACCESSIBILITY_QUEUE.indexOf(injectAfterWhichView);
            if (pos == NOT_IN_QUEUE) {
                pos = ACCESSIBILITY_QUEUE.size();
            }
            LinkedList<View> beforeViews = ACCESSIBILITY_INJECT_MAP.getOrDefault(pos, new LinkedList<View>());
            if (beforeViews != null) {
                beforeViews.add(beforeView);
            }
            // put stores the list when getOrDefault returned a new one. For an existing key it
            // puts back the same list.
            ACCESSIBILITY_INJECT_MAP.put(pos, beforeViews);
        }
    }

    /**
     * app is actually using ScreenReader mode.
     * @param context Context
     * @return context is null, screen reader is not enabled, true is
     * TalkBack mode. Else is false.
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }

        AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(
            Context.ACCESSIBILITY_SERVICE);
        // True only when the manager exists, accessibility is enabled and touch exploration is on.
        return accessibilityManager != null && accessibilityManager.isEnabled()
            && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * isUserInMonkey
     *
     * @return if user in monkey true, no false
     */
    public static boolean isUserInMonkey() {
        // Returns the cached value written by setUserInMonkey, not a fresh query.
        return isUserInMonkey;
    }

    /**
     * view obtain focus actively
     *
     * @param view need active obtain focus
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public static void obtainFocusActively(View view) {
        // Does nothing outside the mode reported by AppUtil.isInScreenReadMode, so callers can
        // call it unconditionally.
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (view != null) {
            Handler handler = view.getHandler();
            // getHandler is null while the view is detached from a window, so the main looper is
            // used instead and the task still runs on the UI thread.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Runs after DESCRIPTION_DELAY_TIME, not immediately, so the posted work happens after
            // the current UI pass.
            handler.postDelayed(new RunnableById(view, 23), DESCRIPTION_DELAY_TIME);
        }
    }

    /**
     * view obtain focus actively for care box
     *
     * @param view need active obtain focus
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public static void obtainFocusActivelyForBox(final View view) {
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (view != null) {
            Handler handler = view.getHandler();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Uses the same screen-read check, handler fallback and delay as obtainFocusActively
            // but posts a different runnable.
            handler.postDelayed(new StepById(view, 29), DESCRIPTION_DELAY_TIME);
        }
    }

    /**
     * view actively get forcus without requestFocus
     *
     * @param view need focus
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public static void obtainFocusActivelyWithoutRequest(View view) {
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (view != null) {
            Handler handler = view.getHandler();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Uses the same screen-read check, handler fallback and delay as obtainFocusActively
            // but posts a different runnable.
            handler.postDelayed(new ViewVisibilityRunnable(view, 1), DESCRIPTION_DELAY_TIME);
        }
    }

    /**
     * reset workspace background relative accessibility delegates
     *
     * @param activity main activity
     */
    public static void onFullScreenPageHide(Activity activity) {
        if (activity == null) {
            Log.warn(TAG, "activity is null when reset background accessibility");
            return;
        }
        // The flag is set before the root view lookup, so reordering is allowed again even if the
        // root view is missing.
        canReorderNodeNow = true;
        View mainView = activity.findViewById(R.id.activity_root_view);
        if (mainView == null) {
            Log.warn(TAG, LOG_NULL_MAIN_VIEW);
            return;
        }
        // Builds a fresh node for the root and re-adds the queue views and any pending injections
        // to it.
        AccessibilityNodeInfo mainNodeInfo = mainView.createAccessibilityNodeInfo();
        if (mainNodeInfo != null) {
            addAccessibilityChild(mainNodeInfo, activity);
        }
    }

    /**
     * set workspace background relative accessibility delegates
     *
     * @param activity main activity
     */
    public static void onFullScreenPageShow(Activity activity) {
        if (activity == null) {
            Log.warn(TAG, "activity is null");
            return;
        }
        // The flag is cleared first, so any later rebuild through the root delegate removes the
        // queue views and does not add them back while the page is shown.
        canReorderNodeNow = false;
        View mainView = activity.findViewById(R.id.activity_root_view);
        if (mainView == null) {
            Log.warn(TAG, LOG_NULL_MAIN_VIEW);
            return;
        }
        AccessibilityNodeInfo mainNodeInfo = mainView.createAccessibilityNodeInfo();
        if (mainNodeInfo != null) {
            removeAccessibilityChild(mainNodeInfo, activity);
        }
    }

    private static void removeAccessibilityChild(AccessibilityNodeInfo nodeInfo, final Activity activity) {
        if (nodeInfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Removes each queue view in turn. A failure on one view is logged and the loop moves on
        // to the next.
        for (int viewId : ACCESSIBILITY_QUEUE) {
            View view = activity.findViewById(viewId);
            try {
                nodeInfo.removeChild(view);
            } catch (IllegalStateException e) {
                Log.error(TAG, "remove node child failed" + view.getId());
            }
        }
    }

    /**
     * remove click accessibility for view
     *
     * @param view need remove
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void removeClickAccessibility(View view) {
        if (view == null) {
            return;
        }
        // Removes the click flag and action. An exception from the default initialization skips
        // both overrides, because they share the try.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.removeAction(AccessibilityAction.ACTION_CLICK);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
            }
        });
    }

    /**
     * remove click and set selected for view
     *
     * @param view need to be removed
     * @param isSelected set view selected status
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void removeClickAndSelectAccessibility(View view, final boolean isSelected) {
        if (view == null) {
            return;
        }
        // Unlike removeClickAccessibility, the overrides here run even if the default
        // initialization throws. Selected is reported from the captured isSelected.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                info.setSelected(isSelected);
            }
        });
    }

    /**
     * remove click accessibility and set to button for view
     *
     * @param view need to be set
     */
    public static void removeClickAndSetButton(View view) {
        if (view == null) {
            return;
        }
        // Reports the node as a Button while removing click. All three overrides are skipped if
        // the default initialization throws.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.setClassName(Button.class.getName());
                    info.removeAction(AccessibilityAction.ACTION_CLICK);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                }
        });
    }

    /**
     * remove long press ability for view
     *
     * @param view need removed
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void removeLongPressAccessibility(View view) {
        if (view == null) {
            return;
        }
        // Removes the long-click flag and action after the default initialization. It runs even
        // when that initialization logged an exception.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    return;
                }
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, ILLEGAL_ARGUMENT_EXCEPTION);
                }
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
        });
    }

    /**
     * reorder elements for accessibility delegates
     *
     * @param activity current activity
     */
    public static void reorderElements(final Activity activity) {
        Log.debug(TAG, Log.Domain.GUI, "try to reorder accessibility nodes");
        if (activity == null) {
            Log.warn(TAG, "activity is null when reorder elements");
            return;
        }
        View mainView = activity.findViewById(R.id.activity_root_view);
        if (mainView == null) {
            Log.warn(TAG, LOG_NULL_MAIN_VIEW);
            return;
        }
        // Every time the root's node info is built, the queue views are removed and then re-added.
        // Because addChild appends, they end up after any other children, in queue order with the
        // injections in between. The removal has to come first so that views are not listed twice.
        mainView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    removeAccessibilityChild(info, activity);
                    addAccessibilityChild(info, activity);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "IllegalArgument when reordering");
                }
            }
        });
    }

    public static void setUserInMonkey() {
        // The query runs on HandlerThreadUtil.SINGLE_THREAD_EXECUTOR, and the result reaches the
        // static field only once that task has executed.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> isUserInMonkey = ActivityManager.isUserAMonkey());
    }

    /**
     * set accessibility node info to view to be selected and not clickable
     * @param view target
     * @param isSelected selected status
     * @param isClickable clickable status
     */
    public static void setViewSelectAndClickStatus(final View view, final boolean isClickable,
        final boolean isSelected) {
        if (view == null) {
            Log.error(TAG, "view is null when setViewSelectedAndNotClickable");
            return;
        }
        // Only the clickable flag follows isClickable; the click action is removed in every case.
        // For example, isClickable true with isSelected true reports clickable and selected but no
        // click action.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(isClickable);
                    info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                    info.setSelected(isSelected);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "IllegalArgument when setViewSelectedAndNotClickable");
                }
            }
        });
    }
}
