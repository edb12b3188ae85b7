/*
 * Concrete binding for resolution_description_text that feeds two floats from HwResourceModel,
 * maxPaddingStart and maxPaddingEnd, into its single root TextView. Each float is an observable
 * with its own listener slot, 0 for start and 1 for end, and its own dirty bit, so a change to one
 * float re-reads and reapplies only that value. setHwresource and invalidateAll set bits that
 * cover both paths. executeBindings takes and clears the mask, re-registers the observables it
 * re-reads, and passes start to ViewBindingAdapter.b and end to ViewBindingAdapter.a.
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

public class ResolutionDescriptionTextBindingImpl extends ResolutionDescriptionTextBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Null because only the root view is bound, so no view is looked up by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the start observable changed, bit 2 the end observable changed, bit 4 a new
     * model was set, and bit 8 full invalidation.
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
            // 8 falls within both masks 13 and 14, so a full invalidation reapplies both start and
            // end.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 1 holds maxPaddingEnd and slot 0 holds maxPaddingStart, matching the
        // updateRegistration calls in executeBindings.
        if (localFieldId == 1) {
            return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
        }
        if (localFieldId != 0) {
            return false;
        }
        return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat observableFloat, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = 2 | this.mDirtyFlags;
        }
        return true;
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

    public ResolutionDescriptionTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ResolutionDescriptionTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two listener slots, one for each observable float.
        super(bindingComponent, root, 2);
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
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        ObservableFloat maxPaddingEndValue;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        float maxPaddingEnd = 0.0f;
        float maxPaddingStart = 0.0f;
        HwResourceModel hwResourceModel = this.mHwresource;
        // 15 covers all four bits, 13 leaves out bit 2 and 14 leaves out bit 1, so each observable
        // triggers only its own path. For example, when the end observable fires the mask is 2: 2
        // & 13 is 0, so start is neither re-read nor reapplied, while 2 & 14 is 2, so only
        // ViewBindingAdapter.a runs.
        if ((15 & dirtyFlags) != 0) {
            if ((dirtyFlags & 13) != 0) {
                ObservableFloat maxPaddingStartValue;
                // A null model unregisters the slot and leaves the value at 0.0f, which is still
                // passed to the view.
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
            if ((dirtyFlags & 14) != 0) {
                if (hwResourceModel != null) {
                    maxPaddingEndValue = hwResourceModel.getMaxPaddingEnd();
                } else {
                    maxPaddingEndValue = null;
                }
                updateRegistration(1, maxPaddingEndValue);
                if (maxPaddingEndValue != null) {
                    maxPaddingEnd = maxPaddingEndValue.get();
                }
            }
        } else {
            maxPaddingEnd = 0.0f;
            maxPaddingStart = 0.0f;
        }
        if ((13 & dirtyFlags) != 0) {
            ViewBindingAdapter.b(this.mboundView0, maxPaddingStart);
        }
        if ((dirtyFlags & 14) != 0) {
            ViewBindingAdapter.a(this.mboundView0, maxPaddingEnd);
        }
    }
}
