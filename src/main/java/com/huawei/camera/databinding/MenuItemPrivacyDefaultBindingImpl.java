/*
 * Keeps the default text view of a privacy menu item in step with two ObservableFloat values from
 * an HwResourceModel. Setting the model, invalidating, or a change on either observable only ORs a
 * bit into mDirtyFlags and requests a rebind. executeBindings then takes a snapshot of the bits
 * and clears them under the lock, re-fetches and re-registers only the affected observables, and
 * passes each value to a ViewBindingAdapter call for the text view.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera2.ui.model.HwResourceModel;

public class MenuItemPrivacyDefaultBindingImpl extends MenuItemPrivacyDefaultBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 marks a start-observable change, bit 2 an end-observable change, bit 4 a new model and
     * bit 8 a full invalidation; invalidateAll in the constructor overwrites the initial all-ones
     * value with 8.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mboundView0;

    public MenuItemPrivacyDefaultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private MenuItemPrivacyDefaultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two local field slots match registration ids 0 and 1 in executeBindings.
        super(bindingComponent, root, 2, (TextView) bindings[1]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.menuItemTextViewDefault.setTag(null);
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
            // Mask 0xd covers bits 1, 4 and 8, and 0xe covers bits 2, 4 and 8. For example, an end
            // change alone leaves flags 2; 2 & 0xd is 0, so the start observable is neither
            // re-read nor re-registered.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableFloat hwresourceMaxPaddingStart;
                if (hwResourceModel != null) {
                    hwresourceMaxPaddingStart = hwResourceModel.getMaxPaddingStart();
                } else {
                    hwresourceMaxPaddingStart = null;
                }
                // Id 0 ties this observable's changes to onFieldChange case 0; passing null drops
                // the earlier listener, and paddingStart then stays 0.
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
                updateRegistration(1, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingEnd = hwresourceMaxPaddingEnd.get();
                }
            }
        }
        // Applied only when the start side was recomputed, so an end-only change leaves this call
        // out.
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapter.b(this.menuItemTextViewDefault, paddingStart);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ViewBindingAdapter.a(this.menuItemTextViewDefault, paddingEnd);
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
            // Bit 4 overlaps both masks, so a new model refreshes both observables on the next
            // pass.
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
        // Only change id 0 sets the bit; any other id returns false, and the base class then
        // requests no rebind.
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
