package com.huawei.camera2.function.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera2.commonui.RotatableImageView;
import com.huawei.camera2.utils.Log;

/**
 * Image item in the effect list that holds one effect name and the controller it belongs to.
 */
public class EffectViewItem extends RotatableImageView {
    /** the tag of log */
    private static final String TAG = "EffectViewItem";
    /** the name of effect */
    private String effectName;
    /** the effect group */
    private EffectColorController effectGroup;
    /**
     * Starts true so the first show() goes through the refresh path.
     */
    private boolean pendingRefresh = true;

    public EffectViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads under the same lock bind() takes, so the name is never read halfway through a rebind.
     */
    public final String getEffectName() {
        synchronized (this) {
            return effectName;
        }
    }

    public final void requestRefresh() {
        // Not synchronized; show() reads this flag before taking the lock.
        pendingRefresh = true;
    }

    /**
     * Binds the effect group and the effect name to this item.
     * @param effectGroup the effect group
     * @param effectName the effect name
     */
    public final synchronized void bind(EffectColorController effectGroup, String effectName) {
        this.effectName = effectName;
        this.effectGroup = effectGroup;
    }

    /**
     * Sets the effect this item shows, as an item of the given view group.
     *
     * @param group the view group that holds the item
     * @param name the effect name
     */
    public final synchronized void setEffectInfo(EffectViewGroup group, String name) {
        this.effectName = name;
    }

    /**
     * Shows the item, or hides it while keeping its place in the layout.
     *
     * @param shown true to show the item
     */
    public final void setShownStatus(boolean shown) {
        if (shown) {
            show();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Called when the group is shown: the next show refreshes the item.
     */
    public final void onShow() {
        requestRefresh();
    }

    /**
     * Called when the group is hidden: the item drops its image and is hidden.
     */
    public final void onHide() {
        setImageBitmap(null);
        setVisibility(INVISIBLE);
    }

    public final void show() {
        setVisibility(VISIBLE);
        // Once the flag is false, show() only makes the view visible.
        if (!pendingRefresh) {
            return;
        }
        synchronized (this) {
            // Copied to a local under the item lock so the null check and the later use see the
            // same controller.
            EffectColorController group = effectGroup;
            if (group != null) {
                synchronized (group) {
                }
                // Reached on every non-null group; pendingRefresh is never cleared here, so each
                // show() logs again.
                Log.error(TAG, Log.Domain.MISC, "Recent BitmapWrap is null.");
            } else {
                Log.error(TAG, Log.Domain.MISC, "effectGroup is null.");
            }
        }
    }
}
