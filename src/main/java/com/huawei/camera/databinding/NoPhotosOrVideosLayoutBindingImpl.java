/*
 * Keeps the start and end margins of the image view and of two text views in step with the
 * resource model's maximum padding values. setHwresource, or a change in either observable float,
 * sets bits in mDirtyFlags and requests a rebind. executeBindings takes and clears those bits
 * under the lock, re-registers the observers and calls ViewBindingAdapterExt. Bit 0x1 is the start
 * padding, 0x2 the end padding, 0x4 a new model and 0x8 a full invalidate. Separate masks let one
 * padding update without touching the other.
 */
package com.huawei.camera.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoPhotosOrVideosLayoutBindingImpl extends NoPhotosOrVideosLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view ids are mapped, so all four slots come from tagged views that mapBindings finds.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The two text views have no public fields. They are kept here only so executeBindings can set
     * their margins.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public NoPhotosOrVideosLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are used: the root at 0, the image at 1 and the two text views at 2 and 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NoPhotosOrVideosLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local field slots are reserved: 0 for the start padding observable and 1 for the end
        // padding observable, matching the ids handled in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            );
        this.allPhotos.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // The first pass runs with no model, so all margins start at 0 until setHwresource
        // supplies one.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 lies inside both masks, 0xd and 0xe, so a full invalidate refreshes both
                // margins.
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
        if (1 == variableId) {
            setHwresource((com.huawei.camera2.ui.model.HwResourceModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHwresource(@Nullable com.huawei.camera2.ui.model.HwResourceModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized(this) {
            // Bit 0x4 also falls in both masks, because a new model may carry different start and
            // end observables.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot passed to updateRegistration. Id 0 routes to the start
        // handler and id 1 to the end handler; any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeHwresourceMaxPaddingStart((androidx.databinding.ObservableFloat) object, fieldId);
            case 1 :
                return onChangeHwresourceMaxPaddingEnd((androidx.databinding.ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHwresourceMaxPaddingStart(androidx.databinding.ObservableFloat HwresourceMaxPaddingStart, int fieldId) {
        // Only field id 0 counts as a value change. The bit set here is later tested by mask 0xd.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHwresourceMaxPaddingEnd(androidx.databinding.ObservableFloat HwresourceMaxPaddingEnd, int fieldId) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableFloat hwresourceMaxPaddingStart = null;
        com.huawei.camera2.ui.model.HwResourceModel hwresource = mHwresource;
        float hwresourceMaxPaddingEndGet = 0.0f;
        float hwresourceMaxPaddingStartGet = 0.0f;
        androidx.databinding.ObservableFloat hwresourceMaxPaddingEnd = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // Mask 0xd is 0x1|0x4|0x8. Example: if only the end padding changed, the flags are
            // 0x2. Then 0x2 & 0xd is 0, so this block is skipped, while 0x2 & 0xe selects the end
            // block.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (hwresource != null) {
                        // read hwresource.maxPaddingStart
                        hwresourceMaxPaddingStart = hwresource.getMaxPaddingStart();
                    }
                    // Re-registering on each pass keeps slot 0 watching the current model's
                    // observable. With a null model, the value stays 0.0f.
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
                    // Slot 1 must match the case-1 branch in onFieldChange, otherwise end padding
                    // changes would be routed to the wrong handler.
                    updateRegistration(1, hwresourceMaxPaddingEnd);


                    if (hwresourceMaxPaddingEnd != null) {
                        // read hwresource.maxPaddingEnd.get()
                        hwresourceMaxPaddingEndGet = hwresourceMaxPaddingEnd.get();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The image view gets only a start margin, while the two text views get both a start
            // and an end margin.
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginStart(this.allPhotos, hwresourceMaxPaddingStartGet);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginStart(this.mboundView2, hwresourceMaxPaddingStartGet);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginStart(this.mboundView3, hwresourceMaxPaddingStartGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginEnd(this.mboundView2, hwresourceMaxPaddingEndGet);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginEnd(this.mboundView3, hwresourceMaxPaddingEndGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
