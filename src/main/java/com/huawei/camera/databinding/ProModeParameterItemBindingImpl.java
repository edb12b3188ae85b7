/*
 * Concrete binding for pro_mode_parameter_item that keeps the end margin of three views equal to
 * the model's maxPaddingEnd value. The bit mask mDirtyFlags records what changed. setHwresource,
 * the observable's change callback and invalidateAll each set a bit, and setHwresource and
 * invalidateAll also request a rebind. executeBindings takes and clears the mask under the
 * object's lock, then re-reads getMaxPaddingEnd. It moves the observable listener to slot 0 with
 * updateRegistration and passes the float to ViewBindingAdapterExt.setMarginEnd for each view.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class ProModeParameterItemBindingImpl extends ProModeParameterItemBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to indices 4 to 8 of the bindings array, which leaves indices 0 to 3 for the
     * views that this binding drives itself.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 1 means the maxPaddingEnd observable changed, bit 2 means a new model was set, and bit 4
     * means full invalidation; 0 means nothing is pending.
     */
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView3;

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
            // Assigns rather than ORs; 4 alone falls inside the mask 7 that executeBindings tests,
            // so all three margin updates run.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the maxPaddingEnd float, is the only registered observable, so any other slot
        // reports no change.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat observableFloat, int fieldId) {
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

    static {
        sViewsWithIds.put(R.id.pro_mode_parameter_icon_holder, 4);
        sViewsWithIds.put(R.id.pro_mode_parameter_icon_textview, 5);
        sViewsWithIds.put(R.id.pro_mode_parameter_icon_imageview, 6);
        sViewsWithIds.put(R.id.pro_mode_parameter_tipTitle, 7);
        sViewsWithIds.put(R.id.view_line, 8);
    }

    public ProModeParameterItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root, the two inner LinearLayouts and the tip message take 0 to 3, and
        // the five id-mapped views take 4 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ProModeParameterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (RelativeLayout) bindings[4], (ImageView) bindings[6], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[7], (View) bindings[8]);
        // invalidateAll below replaces this -1 with 4, so the first executeBindings still runs the
        // whole update.
        this.mDirtyFlags = -1;
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.proModeParameterTipMsg.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel hwresource) {
        this.mHwresource = hwresource;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        // Id 1 is the same id that setVariable accepts for this model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Because the mask is cleared under the lock, a change that arrives while the views
            // are being updated sets a fresh bit and causes another pass instead of being lost.
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwResourceModel = this.mHwresource;
        float maxPaddingEnd = 0.0f;
        long dirtyFlags2 = dirtyFlags & 7;
        if (dirtyFlags2 != 0) {
            ObservableFloat maxPaddingEndValue;
            // A null model unregisters slot 0 and leaves maxPaddingEnd at 0.0f. For example, after
            // setHwresource(null) the mask is 2, 2 & 7 is nonzero, and each of the three views
            // receives 0.
            if (hwResourceModel != null) {
                maxPaddingEndValue = hwResourceModel.getMaxPaddingEnd();
            } else {
                maxPaddingEndValue = null;
            }
            updateRegistration(0, maxPaddingEndValue);
            if (maxPaddingEndValue != null) {
                maxPaddingEnd = maxPaddingEndValue.get();
            }
        }
        if (dirtyFlags2 != 0) {
            ViewBindingAdapterExt.setMarginEnd(this.mboundView1, maxPaddingEnd);
            ViewBindingAdapterExt.setMarginEnd(this.mboundView3, maxPaddingEnd);
            ViewBindingAdapterExt.setMarginEnd(this.proModeParameterTipMsg, maxPaddingEnd);
        }
    }
}
