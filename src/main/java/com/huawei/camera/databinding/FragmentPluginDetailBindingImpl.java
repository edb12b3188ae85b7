/*
 * Concrete binding for the plugin detail layout that keeps the start and end margins of three
 * views in step with the model's maxPaddingStart and maxPaddingEnd observables. Setters and
 * observable callbacks only set bits in mDirtyFlags under the object's lock and request a rebind.
 * executeBindings later takes and clears the bits, re-registers the two observables and applies
 * margins only for the sides whose bits are set. The bits are 0x1 for a start value change, 0x2
 * for an end value change, 0x4 for a replaced model and 0x8 for a full invalidate.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class FragmentPluginDetailBindingImpl extends FragmentPluginDetailBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps 18 view ids to binding slots 4 to 21. Slots 0 to 3 are not in this table; they are the
     * four views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    /**
     * The LinearLayout at slot 3 is held only here, with no field in the base class, and it gets
     * the same margins as pictureList and pluginDescription.
     */
    @NonNull
    private final LinearLayout mboundView3;

    public FragmentPluginDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 22-slot array from the view tree, and the private constructor then
        // casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private FragmentPluginDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the base constructor's parameter order. The 2 is the count of
        // observed fields: local field ids 0 and 1, for maxPaddingStart and maxPaddingEnd.
        super(bindingComponent, root, 2, (LinearLayout)bindings[6], (ImageView)bindings[7], (TextView)bindings[8], (ImageView)bindings[16], (LinearLayout)bindings[15], (RelativeLayout)bindings[9], (Button)bindings[18], (ProgressBar)bindings[17], (TextView)bindings[20], (RecyclerView)bindings[2], (ScrollView)bindings[19], (RelativeLayout)bindings[1], (RelativeLayout)bindings[0], (TextView)bindings[12], (ImageView)bindings[10], (TextView)bindings[21], (TextView)bindings[11], (RelativeLayout)bindings[14], (RatingBar)bindings[13], (ProgressBar)bindings[5], (RelativeLayout)bindings[4]);
        this.mboundView3 = (LinearLayout)bindings[3];
        this.mboundView3.setTag(null);
        this.pictureList.setTag(null);
        this.pluginDescription.setTag(null);
        this.pluginDetailBase.setTag(null);
        setRootTag(root);
        // Schedules the first full binding pass.
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363116, 4);
        sViewsWithIds.put(2131363115, 5);
        sViewsWithIds.put(2131361970, 6);
        sViewsWithIds.put(2131361971, 7);
        sViewsWithIds.put(2131361972, 8);
        sViewsWithIds.put(2131362113, 9);
        sViewsWithIds.put(2131363036, 10);
        sViewsWithIds.put(2131363038, 11);
        sViewsWithIds.put(2131363035, 12);
        sViewsWithIds.put(2131363054, 13);
        sViewsWithIds.put(2131363042, 14);
        sViewsWithIds.put(2131362027, 15);
        sViewsWithIds.put(2131362026, 16);
        sViewsWithIds.put(2131362154, 17);
        sViewsWithIds.put(2131362153, 18);
        sViewsWithIds.put(2131363030, 19);
        sViewsWithIds.put(2131362651, 20);
        sViewsWithIds.put(2131363037, 21);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending bits collapse into 0x8. Both the 0xD and 0xE
            // masks include 0x8, so the next pass applies both sides.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including one set by an observable callback, means a binding pass is
            // still owed.
            if (this.mDirtyFlags != 0L)
                return true;
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean bool = true;
        // Only id 1, the same id setHwresource passes to notifyPropertyChanged, is accepted. Any
        // other id returns false, telling the caller that the variable is not part of this layout.
        if (1 == variableId) {
            setHwresource((HwResourceModel)variable);
        } else {
            bool = false;
        }
        return bool;
    }

    public void setHwresource(@Nullable HwResourceModel hwresource) {
        // The field is written outside the lock; only the flag update is synchronized.
        this.mHwresource = hwresource;
        synchronized (this) {
            // 0x4 falls in both the 0xD and 0xE masks, so a new model rebinds both margin sides.
            this.mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Ids 0 and 1 are the registrations made in executeBindings for maxPaddingStart and
        // maxPaddingEnd; any other id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeHwresourceMaxPaddingStart((ObservableFloat)object, fieldId);
            case 1:
                return onChangeHwresourceMaxPaddingEnd((ObservableFloat)object, fieldId);
        }
        return false;
    }

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat observableFloat, int fieldId) {
        // Only field id 0 counts as a change, and returning true tells ViewDataBinding to schedule
        // a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat observableFloat, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the flags together under the lock means a change that arrives
            // mid-pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        HwResourceModel hwResourceModel = this.mHwresource;
        // A margin falls back to 0 when the model or its observable is null.
        float paddingStart = 0.0F;
        float paddingEnd = 0.0F;
        // 0xF means any bit is set. 0xD is start, model or full (0x1|0x4|0x8), and 0xE is end,
        // model or full (0x2|0x4|0x8). Example: if only the end observable changed, the flags are
        // 0x2, so 0x2 & 0xD is 0 and 0x2 & 0xE is 2, and only the end margins are read and set.
        if ((dirtyFlags & 0xFL) != 0L) {
            if ((dirtyFlags & 0xDL) != 0L) {
                ObservableFloat maxPaddingStart = null;
                if (hwResourceModel != null) {
                    maxPaddingStart = hwResourceModel.getMaxPaddingStart();
                }
                // Runs even with null, so slot 0 follows the current model's observable, and a
                // null argument drops the previous registration.
                updateRegistration(0, maxPaddingStart);
                if (maxPaddingStart != null) {
                    paddingStart = maxPaddingStart.get();
                }
            }
            if ((dirtyFlags & 0xEL) != 0L) {
                ObservableFloat maxPaddingEnd = null;
                if (hwResourceModel != null) {
                    maxPaddingEnd = hwResourceModel.getMaxPaddingEnd();
                }
                updateRegistration(1, maxPaddingEnd);
                if (maxPaddingEnd != null) {
                    paddingEnd = maxPaddingEnd.get();
                }
            }
        }
        // Uses the same mask as the read, so margins are set only in passes that have just read
        // their value.
        if ((0xDL & dirtyFlags) != 0L) {
            ViewBindingAdapterExt.setMarginStart(this.mboundView3, paddingStart);
            ViewBindingAdapterExt.setMarginStart(this.pictureList, paddingStart);
            ViewBindingAdapterExt.setMarginStart(this.pluginDescription, paddingStart);
        }
        // End margins follow the same rule with the 0xE mask.
        if ((dirtyFlags & 0xEL) != 0L) {
            ViewBindingAdapterExt.setMarginEnd(this.mboundView3, paddingEnd);
            ViewBindingAdapterExt.setMarginEnd(this.pictureList, paddingEnd);
            ViewBindingAdapterExt.setMarginEnd(this.pluginDescription, paddingEnd);
        }
    }
}
