/*
 * Binds a HwResourceModel to an item layout by applying its maxPaddingStart and maxPaddingEnd
 * observable floats as the start and end margins of three inner LinearLayouts. Setting the model,
 * a change to either float, or invalidateAll each sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the object's lock and rewrites only the
 * margins whose bits are set. The two floats are tracked as local fields 0 and 1 and re-registered
 * on each pass that reads them, so replacing the model moves the listeners to the new model's
 * floats.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class ModeMenuInfoItemBindingImpl extends ModeMenuInfoItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(2131362892, 4);
        sViewsWithIds.put(2131362913, 5);
        sViewsWithIds.put(2131362888, 6);
        sViewsWithIds.put(2131363562, 7);
    }

    @NonNull
    private final LinearLayout mboundView0;

    @NonNull
    private final LinearLayout mboundView1;

    @NonNull
    private final LinearLayout mboundView2;

    @NonNull
    private final LinearLayout mboundView3;

    /**
     * Bit 0 means maxPaddingStart changed, bit 1 means maxPaddingEnd changed, bit 2 means a new
     * model was set and bit 3 means a full invalidate. The initial -1 keeps everything pending
     * until the constructor's invalidateAll sets it to 8.
     */
    private long mDirtyFlags = -1L;

    public ModeMenuInfoItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 views, one for each slot used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ModeMenuInfoItemBindingImpl(DataBindingComponent bindingComponent,
                                        View root,
                                        Object[] bindings) {
        // The 2 is the number of local observable fields, matching the two ids handled in
        // onFieldChange.
        super(bindingComponent, root, 2
                , (TextView) bindings[6]
                , (ImageView) bindings[4]
                , (TextView) bindings[5]
                , (View) bindings[7]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout-time tag that mapBindings used to locate this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to apply both margins, since bit 3 falls inside both
        // the 0xd and 0xe masks.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted; for any other id nothing changes and false is returned.
        if (1 == variableId) {
            setHwresource((HwResourceModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized (this) {
            // Bit 2 is in both masks, so a new model, or null, re-reads and reapplies both the
            // start and end margins.
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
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

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat observable, int fieldId) {
        // Only whole-object notifications count, and a plain set on the float sends BR._all;
        // returning true makes the base class schedule a rebind.
        if (fieldId == com.huawei.camera.BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat observable, int fieldId) {
        if (fieldId == com.huawei.camera.BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are snapshotted and cleared under the lock, so changes arriving while the
            // views are updated set fresh bits for another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        float hwresourceMaxPaddingStartGet = 0.0f;
        HwResourceModel hwresource = this.mHwresource;
        float hwresourceMaxPaddingEndGet = 0.0f;
        ObservableFloat hwresourceMaxPaddingStart = null;

        ObservableFloat hwresourceMaxPaddingEnd = null;
        // 0xf covers every bit; 0xd is the start bits 0, 2 and 3, and 0xe is the end bits 1, 2 and
        // 3. For example, if only maxPaddingStart changed the flags are 1, so 1 & 0xd is nonzero,
        // 1 & 0xe is zero, and the end margins are left alone.
        if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0xdL) != 0) {

                if (hwresource != null) {
                    // read hwresource.maxPaddingStart
                    hwresourceMaxPaddingStart = hwresource.getMaxPaddingStart();
                }
                // Registers a listener on the current float as field 0; with a null model the
                // value stays null and the listener on the previous float is dropped.
                updateRegistration(0, hwresourceMaxPaddingStart);

                if (hwresourceMaxPaddingStart != null) {
                    // read hwresource.maxPaddingStart.get()
                    hwresourceMaxPaddingStartGet = hwresourceMaxPaddingStart.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                if (hwresource != null) {
                    // read hwresource.maxPaddingEnd
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingEnd();
                }
                updateRegistration(1, hwresourceMaxPaddingEnd);

                if (hwresourceMaxPaddingEnd != null) {
                    // read hwresource.maxPaddingEnd.get()
                    hwresourceMaxPaddingEndGet = hwresourceMaxPaddingEnd.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // With no model or no float, the margin written here is 0.0f.
            ViewBindingAdapterExt.setMarginStart(this.mboundView1, hwresourceMaxPaddingStartGet);
            ViewBindingAdapterExt.setMarginStart(this.mboundView2, hwresourceMaxPaddingStartGet);
            ViewBindingAdapterExt.setMarginStart(this.mboundView3, hwresourceMaxPaddingStartGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ViewBindingAdapterExt.setMarginEnd(this.mboundView1, hwresourceMaxPaddingEndGet);
            ViewBindingAdapterExt.setMarginEnd(this.mboundView2, hwresourceMaxPaddingEndGet);
            ViewBindingAdapterExt.setMarginEnd(this.mboundView3, hwresourceMaxPaddingEndGet);
        }
    }
}
