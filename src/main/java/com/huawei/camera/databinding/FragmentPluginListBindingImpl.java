/*
 * Binds the Hwresource model to the plugin list, whose start and end margins follow the model's
 * two observable padding values. Setting the model, or a change in either observable, sets a bit
 * in mDirtyFlags under the object lock and requests a rebind. executeBindings later takes and
 * clears those bits and re-reads only the values whose masks match. Listener slots 0 and 1 track
 * the start and end observables, and each pass moves them to whichever model is current.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class FragmentPluginListBindingImpl extends FragmentPluginListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slot indexes in the array mapBindings returns; slots 0
        // and 1 are the tagged root and list, so these views take 2 through 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363028, 2);
        sViewsWithIds.put(2131361973, 3);
        sViewsWithIds.put(2131361974, 4);
        sViewsWithIds.put(2131361975, 5);
        sViewsWithIds.put(2131363044, 6);
        sViewsWithIds.put(2131363050, 7);
        sViewsWithIds.put(2131363053, 8);
        sViewsWithIds.put(2131362207, 9);
    }

    public FragmentPluginListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover the root, pluginList and the eight views keyed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentPluginListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ProgressBar) bindings[8]
            , (com.huawei.androidlibary.ui.view.MultiSwipeRefreshLayout) bindings[0]
            );

        // Clears the tags mapBindings read to find these views.
        this.pluginList.setTag(null);
        this.swipeRefreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // mDirtyFlags starts with every bit set, but this call from the constructor
                // replaces it with flag 3; that bit lies in both the 0xd and 0xe masks, so the
                // next pass reapplies both margins.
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
        // Id 1 is the only variable this binding accepts; any other id returns false so the caller
        // knows nothing was applied.
        if (1 == variableId) {
            setHwresource((HwResourceModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized(this) {
            // Flag 2 lies in both margin masks, so a new model re-reads both paddings and moves
            // both listeners onto its observables.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for the start padding, 1 for
        // the end padding.
        switch (localFieldId) {
            case 0 :
                return onChangeHwresourceMaxPaddingStart((androidx.databinding.ObservableFloat) object, fieldId);
            case 1 :
                return onChangeHwresourceMaxPaddingEnd((androidx.databinding.ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHwresourceMaxPaddingStart(androidx.databinding.ObservableFloat HwresourceMaxPaddingStart, int fieldId) {
        // Only fieldId 0, the whole-value change an ObservableFloat reports on set, marks the
        // margin dirty; returning true lets the base class request a rebind.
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
            // Taking and clearing the bits under the lock means a change landing mid-pass sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HwResourceModel hwresource = mHwresource;
        androidx.databinding.ObservableFloat hwresourceMaxPaddingStart = null;
        float hwresourceMaxPaddingEndGet = 0f;
        androidx.databinding.ObservableFloat hwresourceMaxPaddingEnd = null;
        float hwresourceMaxPaddingStartGet = 0f;

        if ((dirtyFlags & 0xfL) != 0) {



                if ((dirtyFlags & 0xdL) != 0) {


                        // read hwresource != null ? hwresource.maxPaddingStart : null
                        hwresourceMaxPaddingStart = ((hwresource != null) ? hwresource.getMaxPaddingStart() : null);

                        // Re-registers slot 0 on the current observable and drops the listener on
                        // any previous one; with no model nothing is registered and the margin
                        // falls back to 0f.
                        updateRegistration(0, hwresourceMaxPaddingStart);


                        if (hwresourceMaxPaddingStart != null) {
                            // read hwresource.maxPaddingStart.get()
                            hwresourceMaxPaddingStartGet = hwresourceMaxPaddingStart.get();
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {


                        // read hwresource != null ? hwresource.maxPaddingEnd : null
                        hwresourceMaxPaddingEnd = ((hwresource != null) ? hwresource.getMaxPaddingEnd() : null);

                        updateRegistration(1, hwresourceMaxPaddingEnd);


                        if (hwresourceMaxPaddingEnd != null) {
                            // read hwresource.maxPaddingEnd.get()
                            hwresourceMaxPaddingEndGet = hwresourceMaxPaddingEnd.get();
                        }
                }
        }
        // Example: a change in maxPaddingEnd sets only 0x2; 0x2 & 0xd is 0, so the start margin is
        // skipped, while 0x2 & 0xe is nonzero and the end margin is applied.
        if ((dirtyFlags & 0xdL) != 0) {

            ViewBindingAdapterExt.setMarginStart(this.pluginList, hwresourceMaxPaddingStartGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            ViewBindingAdapterExt.setMarginEnd(this.pluginList, hwresourceMaxPaddingEndGet);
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
