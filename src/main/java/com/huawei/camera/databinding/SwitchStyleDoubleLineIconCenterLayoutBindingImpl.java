/*
 * Fills the icon-center switch binding from a six-slot bindings array: slot 0 is the root
 * background container and slots 1 to 5 come from the id map. There are no variables or
 * observables, so variable values are not stored, field changes are ignored and a binding pass
 * only clears mDirtyFlags.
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
import androidx.databinding.ViewDataBinding;

public class SwitchStyleDoubleLineIconCenterLayoutBindingImpl extends SwitchStyleDoubleLineIconCenterLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.menu_switch_style_img, 1);
        sViewsWithIds.put(R.id.menu_switch_style_title, 2);
        sViewsWithIds.put(R.id.menu_switch_style_spacing, 3);
        sViewsWithIds.put(R.id.menu_switch_style_remark, 4);
        // Slots: 1 icon, 2 title, 3 spacing, 4 remark, 5 switch; the constructor reorders them
        // into the parent's parameter order.
        sViewsWithIds.put(R.id.menu_switch_style_switch, 5);
    }

    public SwitchStyleDoubleLineIconCenterLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SwitchStyleDoubleLineIconCenterLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[4], (ImageView) bindings[3], (Switch) bindings[5], (TextView) bindings[2]);
        this.mDirtyFlags = -1;
        // Clears the tag on the background container taken from slot 0.
        this.itemBackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings resets it.
            this.mDirtyFlags = 1;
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
        // Returns true for every id and ignores the value; nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered (local field count 0), so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            synchronized (this) {
                this.mDirtyFlags = 0L;
            }
        }
    }
}
