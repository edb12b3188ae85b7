/*
 * Concrete binding for resolution_description_title that passes HwResourceModel's observable
 * maxPaddingStart float to its single root TextView through ViewBindingAdapter.b. setHwresource,
 * the observable's callback and invalidateAll each set a bit in mDirtyFlags, and setHwresource and
 * invalidateAll also request a rebind. executeBindings takes and clears the mask under the lock,
 * re-registers the observable in slot 0 and reapplies the value whenever any bit is set.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera2.ui.model.HwResourceModel;

public class ResolutionDescriptionTitleBindingImpl extends ResolutionDescriptionTitleBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the maxPaddingStart observable changed, bit 2 a new model was set, and bit 4
     * full invalidation; the mask 7 in executeBindings covers all three.
     */
    private long mDirtyFlags;
    @NonNull
    private final TextView mboundView0;

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the maxPaddingStart observable, is the only registration, so any other slot
        // reports no change.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
    }

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat observableFloat, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = 1 | this.mDirtyFlags;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (1 == variableId) {
            setHwresource((HwResourceModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public ResolutionDescriptionTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ResolutionDescriptionTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        // invalidateAll overwrites this -1 with 4, which still triggers the first full update.
        this.mDirtyFlags = -1;
        this.mboundView0 = (TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel hwresource) {
        this.mHwresource = hwresource;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        // Id 1 matches the variable id that setVariable routes to setHwresource.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing the mask inside the lock lets a change made during binding set a new bit
            // for the next pass instead of being dropped.
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwResourceModel = this.mHwresource;
        float maxPaddingStart = 0.0f;
        long dirtyFlags2 = dirtyFlags & 7;
        if (dirtyFlags2 != 0) {
            ObservableFloat maxPaddingStartValue;
            // With a null model the listener is dropped and 0.0f is applied. For example,
            // setHwresource(null) leaves the mask at 2, 2 & 7 is nonzero, and the view receives 0.
            if (hwResourceModel != null) {
                maxPaddingStartValue = hwResourceModel.getMaxPaddingStart();
            } else {
                maxPaddingStartValue = null;
            }
            updateRegistration(0, maxPaddingStartValue);
            if (maxPaddingStartValue != null) {
                maxPaddingStart = maxPaddingStartValue.get();
            }
        }
        if (dirtyFlags2 != 0) {
            ViewBindingAdapter.b(this.mboundView0, maxPaddingStart);
        }
    }
}
