/*
 * Keeps the back button's start margin equal to the resource model's default start padding.
 * setHwresource, or a change in that observable float, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings reads and clears the bits under the lock, re-registers the observer in
 * slot 0 and applies the value with ViewBindingAdapterExt. Bit 0x1 marks a padding change, 0x2 a
 * new model and 0x4 a full invalidate.
 */
package com.huawei.camera.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProModeInfoLayoutBindingImpl extends ProModeInfoLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Four view ids fill slots 2 to 5. Slots 0 and 1, the root and the back button, are found
        // through their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131363106, 2);
        sViewsWithIds.put(2131363100, 3);
        sViewsWithIds.put(2131361977, 4);
        sViewsWithIds.put(2131363099, 5);
    }
    // views
    @NonNull
    private final com.huawei.camera2.function.pro.ProModeTipsView mboundView0;

    public ProModeInfoLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ProModeInfoLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the constructor's parameter order: the title is slot 4 and
        // the tips layout is slot 2. Changing the id map means changing these indexes too.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (com.huawei.camera2.commonui.CustomFlingListView) bindings[5]
            , (com.huawei.camera2.ui.element.OrientationLinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.btnProModeInfoBack.setTag(null);
        // The root is cast to ProModeTipsView and kept only so that its binding tag can be
        // cleared.
        this.mboundView0 = (com.huawei.camera2.function.pro.ProModeTipsView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // With no model set, the first pass gives the back button a start margin of 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies within mask 0x7, so a full invalidate reapplies the margin.
                mDirtyFlags = 0x4L;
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
        if (1 == variableId) {
            setHwresource((com.huawei.camera2.ui.model.HwResourceExtModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHwresource(@Nullable com.huawei.camera2.ui.model.HwResourceExtModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized(this) {
            // Bit 0x2 is ORed in, so a pending padding change keeps its bit as well.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHwresourceDefaultPaddingStart((androidx.databinding.ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHwresourceDefaultPaddingStart(androidx.databinding.ObservableFloat HwresourceDefaultPaddingStart, int fieldId) {
        // Only field id 0 marks the padding dirty; returning true lets the base class schedule the
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Bits are cleared under the lock, so a change made during this pass sets new bits and
            // triggers another pass.
            mDirtyFlags = 0;
        }
        float hwresourceDefaultPaddingStartGet = 0.0f;
        androidx.databinding.ObservableFloat hwresourceDefaultPaddingStart = null;
        com.huawei.camera2.ui.model.HwResourceExtModel hwresource = mHwresource;

        if ((dirtyFlags & 0x7L) != 0) {


                if (hwresource != null) {
                    // read hwresource.defaultPaddingStart
                    hwresourceDefaultPaddingStart = hwresource.getDefaultPaddingStart();
                }
                // Example: if the model's default start padding holds 24.0f, the back button gets
                // a start margin of 24.0f. A later set on that observable sets bit 0x1 and repeats
                // this step.
                updateRegistration(0, hwresourceDefaultPaddingStart);


                if (hwresourceDefaultPaddingStart != null) {
                    // read hwresource.defaultPaddingStart.get()
                    hwresourceDefaultPaddingStartGet = hwresourceDefaultPaddingStart.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Only the back button reads this value. The title, list and tips layout keep their
            // layout-defined margins.
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginStart(this.btnProModeInfoBack, hwresourceDefaultPaddingStartGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
