/*
 * Keeps a dialog turned to match the device orientation while this wrapper is registered on the
 * activity's event bus, which lasts from enable() until disable(). Each usable orientation event
 * rotates the dialog through DialogRotate and then runs the caller's refresh callback. The dialog
 * can be given to the constructor or set later with setDialog.
 */
package com.huawei.camera2.ui.menu.item;

import android.app.Dialog;
import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import org.greenrobot.eventbus.Subscribe;

public class DialogRotateWrapper {
    /**
     * Tracks whether this instance is on the bus, so repeated enable() or disable() calls register
     * or unregister it at most once.
     */
    private boolean mHasRegistered = false;
    private final DialogRotate mDialogRotate = new DialogRotate();
    private final Context mContext;
    private final Runnable mRefreshContentRunnable;

    public DialogRotateWrapper(Dialog dialog, Context context, Runnable refreshContentRunnable) {
        this.mDialogRotate.setDialog(dialog);
        this.mContext = context;
        this.mRefreshContentRunnable = refreshContentRunnable;
    }

    /**
     * No dialog is set here; it is passed in later through setDialog.
     */
    public DialogRotateWrapper(Context context, Runnable refreshContentRunnable) {
        this.mContext = context;
        this.mRefreshContentRunnable = refreshContentRunnable;
    }

    public void setDialog(Dialog dialog) {
        this.mDialogRotate.setDialog(dialog);
    }

    public void enable() {
        if (!this.mHasRegistered) {
            Bus bus = ActivityUtil.getBus(this.mContext);
            // If the context yields no bus, the flag stays false and a later enable() tries again.
            if (bus != null) {
                bus.register(this);
                this.mHasRegistered = true;
            }
        }
    }

    public void disable() {
        if (this.mHasRegistered) {
            Bus bus = ActivityUtil.getBus(this.mContext);
            if (bus != null) {
                bus.unregister(this);
                this.mHasRegistered = false;
            }
        }
    }

    /**
     * Marked sticky, so on registration a bus that keeps sticky events hands over the last
     * orientation at once.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged evt) {
        // -1 is treated as no orientation, and nothing happens when rotation support is off.
        if (CustomConfigurationUtil.isSupportRotation() && evt != null && evt.getOrientationChanged() != -1) {
            this.mDialogRotate.setOrientation(evt.getOrientationChanged(), true);
            // The refresh runs after the rotation, so the content is refreshed for the new
            // orientation.
            if (this.mRefreshContentRunnable != null) {
                this.mRefreshContentRunnable.run();
            }
        }
    }
}
