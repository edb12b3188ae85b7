/*
 * Binds the double-line switch layout to an HwResourceModel. Its maxPaddingStart and maxPaddingEnd
 * observable floats are passed for the inner LinearLayout to ViewBindingAdapter.b and
 * ViewBindingAdapter.a. mDirtyFlags records what changed: bit 1 the start float, 2 the end float,
 * 4 a new model and 8 a full invalidation. Setters and change callbacks only set bits, under a
 * lock on this instance. executeBindings snapshots and clears them, then reapplies just the values
 * whose mask matches, re-registering listeners on the current floats as it goes.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera2.ui.model.HwResourceModel;

public class SwitchStyleDoubleLineLayoutBindingImpl extends SwitchStyleDoubleLineLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    /**
     * Root container from slot 0; only its tag is cleared.
     */
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Inner container from slot 1, the view passed to ViewBindingAdapter.a and b.
     */
    @NonNull
    private final LinearLayout mboundView1;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.menu_switch_style_img, 2);
        sViewsWithIds.put(R.id.menu_switch_style_title, 3);
        sViewsWithIds.put(R.id.menu_switch_style_spacing, 4);
        sViewsWithIds.put(R.id.menu_switch_style_remark, 5);
        // Slots 2 to 6 are found by id; slots 0 and 1 are the two containers, which are not in
        // this map.
        sViewsWithIds.put(R.id.menu_switch_style_switch, 6);
    }

    public SwitchStyleDoubleLineLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private SwitchStyleDoubleLineLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two registration slots: 0 for maxPaddingStart and 1 for maxPaddingEnd. Views are
        // reordered from slot order into the parent's parameter order.
        super(bindingComponent, root, 2, (ImageView) bindings[2], (TextView) bindings[5], (ImageView) bindings[4], (Switch) bindings[6], (TextView) bindings[3]);
        this.mDirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        LinearLayout linearLayout2 = (LinearLayout) bindings[1];
        this.mboundView1 = linearLayout2;
        linearLayout2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any earlier bits with 8, which lies in both masks 13 and 14, so the next
            // pass reapplies both values.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 1 maps to the model; a value of another type throws ClassCastException
        // at the cast.
        if (1 != variableId) {
            return false;
        }
        setHwresource((HwResourceModel) variable);
        return true;
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized (this) {
            // Bit 4 makes both padding blocks run even when the model is null, so both values drop
            // to 0.0f and both registrations are cleared.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings; other slots return
        // false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
        }
        return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
    }

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat HwresourceMaxPaddingStart, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat HwresourceMaxPaddingEnd, int fieldId) {
        // Only field id 0 counts as an end change; any other id leaves the flags as they were.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        float AndroidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingEnd = 0.0f;
        float androidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingStart = 0.0f;
        synchronized (this) {
            // Snapshot and clear under the lock, so bits set while the pass runs survive for the
            // next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        HwResourceModel Hwresource = this.mHwresource;
        // Example: a new model sets flags to 4; 4 & 13 and 4 & 14 are both nonzero, so both floats
        // are read and both are registered.
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 13) != 0) {
                ObservableFloat HwresourceMaxPaddingStart = Hwresource != null ? Hwresource.getMaxPaddingStart() : null;
                // Registering on the new float, or on null, detaches the listener from the
                // previous one.
                updateRegistration(0, HwresourceMaxPaddingStart);
                androidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingStart = HwresourceMaxPaddingStart != null ? HwresourceMaxPaddingStart.get() : 0.0f;
            }
            if ((dirtyFlags & 14) != 0) {
                ObservableFloat HwresourceMaxPaddingEnd = Hwresource != null ? Hwresource.getMaxPaddingEnd() : null;
                updateRegistration(1, HwresourceMaxPaddingEnd);
                if (HwresourceMaxPaddingEnd != null) {
                    AndroidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingEnd = HwresourceMaxPaddingEnd.get();
                }
            }
        }
        if ((dirtyFlags & 14) != 0) {
            // Runs when bit 2, 4 or 8 is set; the end value is 0.0f when the model or its float is
            // null.
            ViewBindingAdapter.a(this.mboundView1, AndroidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingEnd);
        }
        if ((dirtyFlags & 13) != 0) {
            // The start value goes to b on the same inner container; bit 1, 4 or 8 triggers it.
            ViewBindingAdapter.b(this.mboundView1, androidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingStart);
        }
    }
}
