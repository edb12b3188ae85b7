/*
 * Concrete binding for the switch-style row that copies two observable padding values from the
 * resource model onto the root layout. Setting the model, or a change in either observable float,
 * sets bits in mDirtyFlags and requests a rebind. executeBindings later snapshots and clears those
 * bits under the object lock, re-registers listeners on the current observables, and applies only
 * the values whose bits were set. Observable slot 0 tracks the start padding and slot 1 the end
 * padding, and onFieldChange routes on that slot number.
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

public class SwitchStyleLayoutBindingImpl extends SwitchStyleLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to indexes in the bindings array; index 0, the root layout, is not in this
     * table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_menu_item_icon, 1);
        sViewsWithIds.put(R.id.tv_menu_item_title, 2);
        sViewsWithIds.put(R.id.menu_switch_style_switch, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public SwitchStyleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three ids in the table above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SwitchStyleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching the two cases handled in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (ImageView) bindings[1]
            , (Switch) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view, which is how the static bind call can
        // find it again.
        setRootTag(root);
        // Leaves only the invalidate-all bit set, so the first executeBindings pass applies both
        // paddings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; bit 0x8 is in both masks checked by executeBindings, so
                // every value is recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is handled, the same id passed to notifyPropertyChanged in the
        // setter; any other id returns false and changes nothing.
        if (1 == variableId) {
            setHwresource((HwResourceModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel hwresource) {
        this.mHwresource = hwresource;
        synchronized(this) {
            // Bit 0x4 is in both masks, so a new model re-reads both padding observables.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHwresourceMaxPaddingStart((ObservableFloat) object, fieldId);
            case 1 :
                return onChangeHwresourceMaxPaddingEnd((ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat HwresourceMaxPaddingStart, int fieldId) {
        // Only change id 0 marks the start padding dirty; any other id returns false and leaves
        // the flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat HwresourceMaxPaddingEnd, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags together under the lock means a change that arrives during
        // binding sets fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float edHwresourceGetMaxPaddingStart = 0f;
        float edHwresourceGetMaxPaddingEnd = 0f;
        ObservableFloat hwresourceMaxPaddingStart = null;
        com.huawei.camera2.ui.model.HwResourceModel hwresource = mHwresource;
        ObservableFloat hwresourceMaxPaddingEnd = null;

        // Mask 0xd covers start padding, model and invalidate-all. If only the end padding
        // changes, the flags are 0x2: this block and the start call below are skipped, and only
        // the end path runs.
        if ((dirtyFlags & 0xdL) != 0) {

                if (hwresource != null) {
                    // read hwresource.maxPaddingStart
                    hwresourceMaxPaddingStart = hwresource.getMaxPaddingStart();
                }
                // Runs even when the observable is null, so slot 0 keeps following the current
                // model's start padding field.
                updateRegistration(0, hwresourceMaxPaddingStart);

                if (hwresourceMaxPaddingStart != null) {
                    // read maxPaddingStart.get()
                    edHwresourceGetMaxPaddingStart = hwresourceMaxPaddingStart.get();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (hwresource != null) {
                    // read hwresource.maxPaddingEnd
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingEnd();
                }
                // Slot 1 pairs with case 1 in onFieldChange, so changes here set bit 0x2.
                updateRegistration(1, hwresourceMaxPaddingEnd);

                if (hwresourceMaxPaddingEnd != null) {
                    // read maxPaddingEnd.get()
                    edHwresourceGetMaxPaddingEnd = hwresourceMaxPaddingEnd.get();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // With a null model or a null observable the value stays 0f and is still passed on.
            ViewBindingAdapter.a(this.mboundView0, edHwresourceGetMaxPaddingEnd);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapter.b(this.mboundView0, edHwresourceGetMaxPaddingStart);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hwresource.maxPaddingStart
        flag 1 (0x2L): hwresource.maxPaddingEnd
        flag 2 (0x4L): hwresource
        flag 3 (0x8L): null
    flag mapping end*/
}
