/*
 * Runs a view's long-click action after a delay chosen by the caller, instead of the platform's
 * own long-press timing. A caller queues the check on the view with postCheckForLongPress and
 * withdraws it with cancelLongPress. When the queued CheckForLongPress runs, it calls the
 * listener, or the view's own performLongClick, if the view is still attached, passes the optional
 * window-focus test and has not already handled the press. Both public methods and the runnable do
 * nothing unless the modify flag was set true and a view was given.
 */
package com.huawei.camera2.ui.utils;

import app.belmetra.CameraLogHelper;

import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * A long click processor
 *
 */

public class LongClickProcessor {

    private static final String TAG = "LongClickProcessor";
    private static final int MINUS_ONE = -1;
    /**
     * Default timeout for a long press.
     */
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 400;

    /**
     * Created on first post and reused afterwards, so cancelLongPress can remove it from the
     * view's queue by identity.
     */
    private CheckForLongPress pendingCheckForLongPress;
    // check the view windows has focus
    private boolean isNeedCheckWindowsFocus = true;
    // long click delay
    private int longPressTimeout;
    // if is need modify long click time
    private boolean isNeedModifyLongClickTime;
    // has performed long press
    private boolean isHasPerformedLongPress;
    private View view;
    private View.OnLongClickListener longClickListener;

    /**
     * Constructor.
     *
     * @param view  listener view
     * @param listener view longclick listener
     */
    public LongClickProcessor(View view, View.OnLongClickListener listener) {
        // Passes a timeout of -1 and a false flag, so every public method and the runnable return
        // early and this instance never fires a long click.
        this(view, listener, MINUS_ONE, false);
    }

    /**
     * Constructor.
     *
     * @param view  listener view
     * @param listener view longclick listener
     * @param longPressTimeout custom long press timeout
     * @param isNeedModifyLongClickTime if is need modify long click time
     */
    public LongClickProcessor(View view, View.OnLongClickListener listener, int longPressTimeout,
                              boolean isNeedModifyLongClickTime) {
        this.view = view;
        this.longClickListener = listener;
        this.longPressTimeout = longPressTimeout;
        this.isNeedModifyLongClickTime = isNeedModifyLongClickTime;
        CameraLogHelper.logDebugWithFlag("LongClickProcessor: ", isNeedModifyLongClickTime, TAG);
    }

    /**
     * cancel Long Press.
     */
    public void cancelLongPress() {
        if (!isNeedModifyLongClickTime || view == null) {
            Log.debug(TAG, "cancelLongPress: " + isNeedModifyLongClickTime + ", view" + view);
            return;
        }
        // Clearing the handled state here lets a later post fire again.
        isHasPerformedLongPress = false;
        Log.debug(TAG, "cancelLongPress: " + pendingCheckForLongPress);
        // Null when nothing has been posted since the last cancel; clearing it makes the next post
        // build a fresh runnable.
        if (pendingCheckForLongPress != null) {
            view.removeCallbacks(pendingCheckForLongPress);
            pendingCheckForLongPress = null;
        }
    }

    /**
     * post Check For LongPress.
     */
    public void postCheckForLongPress() {
        if (!isNeedModifyLongClickTime || view == null) {
            Log.debug(TAG, "postCheckForLongPress: " + isNeedModifyLongClickTime + ", view" + view);
            return;
        }
        // Resets the handled state so this new check can fire even if the previous one succeeded.
        isHasPerformedLongPress = false;
        if (pendingCheckForLongPress == null) {
            pendingCheckForLongPress = new CheckForLongPress();
        }
        Log.debug(TAG, "postCheckForLongPress: " + pendingCheckForLongPress);
        // With a timeout of 600, the check runs 600 ms from now on the view's message queue;
        // posting again without cancelling queues the same runnable a second time.
        view.postDelayed(pendingCheckForLongPress, longPressTimeout);
    }

    /**
     * set isNeedCheckWindowsFocus
     *
     * @param isNeedCheckWindowsFocus if is need check windows focus
     */
    public void setIsNeedCheckWindowsFocus(boolean isNeedCheckWindowsFocus) {
        // When false, the long click fires even if the view's window has no focus.
        this.isNeedCheckWindowsFocus = isNeedCheckWindowsFocus;
    }

    /**
     * Reads the processor's fields when it runs rather than when it was posted, so a focus-flag
     * change made in between still applies.
     */
    private class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            Log.debug(TAG, "CheckForLongPress run.");
            if (!LongClickProcessor.this.isNeedModifyLongClickTime || LongClickProcessor.this.view == null) {
                return;
            }
            final boolean isWindowsFocusPass =
                    !LongClickProcessor.this.isNeedCheckWindowsFocus || LongClickProcessor.this.view.hasWindowFocus();
            // A null parent means the view was detached while waiting; the handled flag stops a
            // second queued run from firing again.
            if (LongClickProcessor.this.view.getParent() != null && isWindowsFocusPass &&
                    !LongClickProcessor.this.isHasPerformedLongPress) {
                // A non-null listener takes precedence, and performLongClick is used only without
                // one; a false result leaves the state unchanged.
                if ((LongClickProcessor.this.longClickListener != null) ?
                        LongClickProcessor.this.longClickListener.onLongClick(LongClickProcessor.this.view) :
                        LongClickProcessor.this.view.performLongClick()) {
                    // Unpresses the view so its pressed look does not stay after the long click
                    // has been consumed.
                    LongClickProcessor.this.view.setPressed(false);
                    LongClickProcessor.this.isHasPerformedLongPress = true;
                }
            } else {
                Log.debug(TAG,
                        "no response long click, isWindowsFocusPass = {}, isHasPerformedLongPress = {}",
                        isWindowsFocusPass, LongClickProcessor.this.isHasPerformedLongPress);
            }
        }
    }
}
