/*
 * Keeps a group title's start and end margins in step with two ObservableFloat values taken from
 * an HwResourceModel. setHwresource, invalidateAll and the observable callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes a snapshot of those bits and clears
 * them under the lock, re-reads and re-registers the observables whose bits are set, and passes
 * the values on for the title.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class MenuItemGroupTitleBindingImpl extends MenuItemGroupTitleBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 marks a start-observable change, bit 2 an end-observable change, bit 4 a new model and
     * bit 8 a full invalidation; the constructor replaces the initial all-ones value with 8.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final RelativeLayout mboundView0;

    public MenuItemGroupTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private MenuItemGroupTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two local field slots match registration ids 0 and 1 used in executeBindings.
        super(bindingComponent, root, 2, (TextView) bindings[1]);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.menuItemGroupTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwResourceModel = this.mHwresource;
        float paddingStart = 0.0f;
        float paddingEnd = 0.0f;
        if ((dirtyFlags & 0xfL) != 0) {
            // Mask 0xd is bits 1, 4 and 8, and 0xe is bits 2, 4 and 8. After setHwresource alone
            // the flags are 4, and both 4 & 0xd and 4 & 0xe are nonzero, so both sides are
            // recomputed. A start change alone gives flags 1, and since 1 & 0xe is 0 the end side
            // is skipped.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableFloat hwresourceMaxPaddingStart;
                if (hwResourceModel != null) {
                    hwresourceMaxPaddingStart = hwResourceModel.getMaxPaddingStart();
                } else {
                    hwresourceMaxPaddingStart = null;
                }
                // Registers a listener on the current start observable under id 0 and replaces any
                // earlier one; null drops it, and with no model the margin value stays 0.
                updateRegistration(0, hwresourceMaxPaddingStart);
                if (hwresourceMaxPaddingStart != null) {
                    paddingStart = hwresourceMaxPaddingStart.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                ObservableFloat hwresourceMaxPaddingEnd = null;
                if (hwResourceModel != null) {
                    hwresourceMaxPaddingEnd = hwResourceModel.getMaxPaddingEnd();
                }
                // Same as the start side but under id 1, so an end change sets bit 2 through
                // onFieldChange.
                updateRegistration(1, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingEnd = hwresourceMaxPaddingEnd.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapterExt.setMarginStart(this.menuItemGroupTitle, paddingStart);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ViewBindingAdapterExt.setMarginEnd(this.menuItemGroupTitle, paddingEnd);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        if (1 == variableId) {
            setHwresource((HwResourceModel) variable);
        } else {
            handled = false;
        }
        return handled;
    }

    public void setHwresource(@Nullable HwResourceModel hwResourceModel) {
        this.mHwresource = hwResourceModel;
        synchronized (this) {
            // Bit 4 makes both observables be fetched again from the new model on the next pass.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
            case 1:
                return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat hwresourceMaxPaddingStart, int fieldId) {
        // Only change id 0, the whole-value change, sets the bit; returning true lets the base
        // class request a rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat hwresourceMaxPaddingEnd, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }
}
