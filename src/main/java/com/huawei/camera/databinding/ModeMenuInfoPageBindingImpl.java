/*
 * Applies the hwresource model's defaultPaddingStart observable float as the start margin of the
 * back button on the mode-menu information page. setHwresource, a change to that float and
 * invalidateAll each set a bit in mDirtyFlags and request a rebind. executeBindings takes and
 * clears the bits under lock, re-reads the float, re-registers its listener as local field 0 and
 * sets the margin. Every dirty bit leads to the same single margin update.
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

import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.ui.container.modeswitch.view.modeinfo.ModeMenuInfoPage;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class ModeMenuInfoPageBindingImpl extends ModeMenuInfoPageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(2131362903, 2);
        sViewsWithIds.put(2131362898, 3);
        sViewsWithIds.put(2131361957, 4);
        sViewsWithIds.put(2131362904, 5);
    }

    /**
     * Bit 0 is a defaultPaddingStart change, bit 1 is a new model and bit 2 is a full invalidate;
     * -1 keeps everything pending until the constructor's invalidateAll sets it to 4.
     */
    private long mDirtyFlags = -1L;

    public ModeMenuInfoPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 6 slots, one for each view passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ModeMenuInfoPageBindingImpl(DataBindingComponent bindingComponent,
                                        View root,
                                        Object[] bindings) {
        // The 1 is the single local observable field, the defaultPaddingStart float handled as id
        // 0 in onFieldChange.
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (ModeMenuInfoPage) bindings[0]
                , (OrientationLinearLayout) bindings[3]
                , (LinearLayout) bindings[2]
                , (CustomFlingListView) bindings[5]
        );
        // Clears the lookup tags of the two views that were found by tag rather than by ID.
        this.btnModeMenuInformationBack.setTag(null);
        this.layoutModeMenuInformation.setTag(null);
        setRootTag(root);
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
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted; for any other id nothing changes and false is returned.
        if (1 == variableId) {
            setHwresource((HwResourceExtModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHwresource(@Nullable HwResourceExtModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized (this) {
            // Bit 2 would mean a full invalidate, so a new model uses bit 1; both still pass the
            // 0x7 mask in executeBindings.
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHwresourceDefaultPaddingStart((ObservableFloat) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeHwresourceDefaultPaddingStart(ObservableFloat observable, int fieldId) {
        // Only whole-object notifications count, since a set on the float sends BR._all; returning
        // true tells the base class to schedule a rebind.
        if (fieldId == com.huawei.camera.BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshotting and clearing under the lock lets changes made during binding set new
            // bits for a later pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        float hwresourceDefaultPaddingStartGet = 0.0f;
        HwResourceExtModel hwresource = this.mHwresource;

        ObservableFloat hwresourceDefaultPaddingStart = null;
        // 0x7 covers all three bits, so any cause re-reads the float; with a null model the margin
        // falls back to 0.0f and the listener on the old float is dropped.
        if ((dirtyFlags & 0x7L) != 0) {
            // read hwresource.defaultPaddingStart
            // read hwresource != null ? hwresource.defaultPaddingStart : null

            if (hwresource != null) {
                // read hwresource.defaultPaddingStart
                hwresourceDefaultPaddingStart = hwresource.getDefaultPaddingStart();
            }
            updateRegistration(0, hwresourceDefaultPaddingStart);

            if (hwresourceDefaultPaddingStart != null) {
                // read hwresource.defaultPaddingStart.get()
                hwresourceDefaultPaddingStartGet = hwresourceDefaultPaddingStart.get();
            }
        }
        // This uses the same mask as above, so the margin is written on every pass that had a
        // dirty bit; for example, flags 2 after setHwresource give 2 & 7 = 2.
        if ((dirtyFlags & 0x7L) != 0) {
            ViewBindingAdapterExt.setMarginStart(this.btnModeMenuInformationBack, hwresourceDefaultPaddingStartGet);
        }
    }

}
