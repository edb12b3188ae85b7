/*
 * Binds the menu group title layout to an HwResourceModel, turning its maxPaddingStart and
 * maxPaddingEnd observable floats into the start and end margin values of the title text view.
 * mDirtyFlags records what changed: bit 1 the start float, 2 the end float, 4 a new model and 8 a
 * full invalidation. Setters and change callbacks only set bits, under a lock on this instance.
 * executeBindings takes and clears those bits and reapplies only the margins whose mask they hit.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class SettingMenuGroupTitleBindingImpl extends SettingMenuGroupTitleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView0;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The divider is found by id and lands in slot 2 of the bindings array; slot 1, which is
        // not in this map, holds the title text.
        sparseIntArray.put(R.id.divider_off_btn_onkeyhdr, 2);
    }

    public SettingMenuGroupTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root LinearLayout, 1 the title TextView and 2 the divider; the
        // private constructor casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SettingMenuGroupTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves registration slots 0 and 1 for the start and end padding
        // observables used by updateRegistration.
        super(bindingComponent, root, 2, (TextView) bindings[1], (View) bindings[2]);
        // Starts with every bit set; invalidateAll below narrows this to bit 8 before the first
        // pass.
        this.mDirtyFlags = -1;
        this.listMenuItemGroupTitle.setTag(null);
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so earlier bits are dropped; bit 8 alone satisfies both
            // masks 13 and 14 in executeBindings, so both margins are recomputed.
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
        // Only variable id 1 is accepted; other ids return false. A value for id 1 that is not an
        // HwResourceModel throws ClassCastException at the cast.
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
            // Bit 4 is in both masks 13 and 14, so a new model, null included, rebinds both
            // margins and moves both registrations to the new model's floats.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Registration slot 0 carries maxPaddingStart and slot 1 maxPaddingEnd, matching the
        // updateRegistration calls in executeBindings; unknown slots return false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
        }
        return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
    }

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat HwresourceMaxPaddingStart, int fieldId) {
        // Only field id 0 marks the start margin dirty; any other id returns false and changes no
        // flag.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat HwresourceMaxPaddingEnd, int fieldId) {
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
            // Flags are read and cleared under the lock, so bits set by another thread during this
            // pass are kept for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        HwResourceModel Hwresource = this.mHwresource;
        // Example: only the end float changed, so flags = 2; 2 & 13 = 0 skips the start block and
        // 2 & 14 = 2 runs the end block, so only the end margin is set.
        if ((dirtyFlags & 15) != 0) {
            ObservableFloat HwresourceMaxPaddingStart = null;
            if ((dirtyFlags & 13) != 0) {
                if (Hwresource != null) {
                    HwresourceMaxPaddingStart = Hwresource.getMaxPaddingStart();
                }
                // Registering null when the model is null drops the listener from the previous
                // float; the start value then falls back to 0.0f.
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
        // Runs for end changes, a new model or a full invalidation; with no model or no float it
        // applies 0.0f.
        if ((dirtyFlags & 14) != 0) {
            ViewBindingAdapterExt.setMarginEnd(this.listMenuItemGroupTitle, AndroidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingEnd);
        }
        if ((dirtyFlags & 13) != 0) {
            ViewBindingAdapterExt.setMarginStart(this.listMenuItemGroupTitle, androidXDatabindingViewDataBindingSafeUnboxHwresourceMaxPaddingStart);
        }
    }
}
