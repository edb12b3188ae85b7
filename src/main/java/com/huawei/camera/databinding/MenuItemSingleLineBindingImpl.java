/*
 * Concrete binding for the single-line menu item. It maps eleven views from the inflated layout
 * and keeps layoutMenuItemTitle's start and end padding equal to the model's maximum-padding
 * observables. mDirtyFlags carries all pending work. Value 1 means the start observable changed, 2
 * the end observable changed, 4 a new model and 8 a full invalidation. setHwresource and
 * onFieldChange set bits, and executeBindings takes and clears them, re-registers and re-reads
 * only the affected observables, then writes only the affected padding.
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
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera2.ui.model.HwResourceModel;

public class MenuItemSingleLineBindingImpl extends MenuItemSingleLineBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Set to -1, meaning all bits, so the binding reports pending work until the first pass clears
     * the flags.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(2131362720, 2);
        sViewsWithIds.put(2131362684, 3);
        sViewsWithIds.put(2131363504, 4);
        sViewsWithIds.put(2131363503, 5);
        sViewsWithIds.put(2131363502, 6);
        sViewsWithIds.put(2131362722, 7);
        sViewsWithIds.put(2131363505, 8);
        sViewsWithIds.put(2131362719, 9);
        sViewsWithIds.put(2131361889, 10);
    }

    public MenuItemSingleLineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the ten views located above plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MenuItemSingleLineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves registration slots for the two padding observables.
        // The casts follow the superclass order, for example bindings[10] to arrow, bindings[0] to
        // singleItem and bindings[1] to layoutMenuItemTitle.
        super(bindingComponent, root, 2, (ImageView) bindings[10], (ImageView) bindings[3],
                (LinearLayout) bindings[9], (LinearLayout) bindings[2], (LinearLayout) bindings[1],
                (LinearLayout) bindings[7], (LinearLayout) bindings[0], (TextView) bindings[6],
                (ImageView) bindings[5], (TextView) bindings[4], (TextView) bindings[8]);
        // Clears the tags on layoutMenuItemTitle and singleItem once mapBindings has placed them
        // in slots 1 and 0.
        this.layoutMenuItemTitle.setTag(null);
        this.singleItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with 8, which both masks, 13 and 14, include, so the
            // next pass redoes both paddings.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    /**
     * Slot 0 holds the start padding observable and slot 1 the end padding observable, matching
     * the updateRegistration calls.
     */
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

    private boolean onChangeHwresourceMaxPaddingStart(ObservableFloat object, int fieldId) {
        // Only field id 0, which ObservableFloat uses for its own change notices, marks the start
        // padding dirty.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeHwresourceMaxPaddingEnd(ObservableFloat object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        // Only id 1 is accepted. A value of the wrong type throws ClassCastException in the cast.
        if (1 == variableId) {
            setHwresource((HwResourceModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHwresource(@Nullable HwResourceModel Hwresource) {
        this.mHwresource = Hwresource;
        synchronized (this) {
            // Bit 4 lies in both 13 and 14, so replacing the model refreshes both sides and moves
            // both registrations.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    protected void executeBindings() {
        long dirtyFlags;
        float paddingStart;
        float paddingEnd = 0.0f;
        ObservableFloat hwresourceMaxPaddingEnd;
        synchronized (this) {
            // Copying and zeroing under the lock lets changes that arrive during the view updates
            // queue a fresh pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwresource = this.mHwresource;
        // 15 tests whether any of the four bits is set.
        if ((dirtyFlags & 15) != 0) {
            // 13 is 8, 4 and 1 combined: a full invalidation, a new model or a start observable
            // change.
            if ((dirtyFlags & 13) != 0) {
                if (hwresource != null) {
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingStart();
                } else {
                    hwresourceMaxPaddingEnd = null;
                }
                // Moves slot 0's listener to the current start observable, or unregisters it when
                // there is none.
                updateRegistration(0, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingStart = hwresourceMaxPaddingEnd.get();
                } else {
                    // A null model or a null observable gives a start padding of 0.
                    paddingStart = 0.0f;
                }
            } else {
                paddingStart = 0.0f;
            }
            // 14 is 8, 4 and 2 combined for the end side.
            if ((dirtyFlags & 14) != 0) {
                if (hwresource != null) {
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingEnd();
                } else {
                    hwresourceMaxPaddingEnd = null;
                }
                updateRegistration(1, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingEnd = hwresourceMaxPaddingEnd.get();
                }
            } else {
                paddingEnd = 0.0f;
            }
        } else {
            // With no bits set, both values stay 0, but neither setter below runs.
            paddingStart = 0.0f;
            paddingEnd = 0.0f;
        }
        // Example: after setHwresource with start 16 and end 8, the flags are 4, so setPaddingEnd
        // gets 8 and then setPaddingStart gets 16. With flags 2, only the end padding is written.
        if ((dirtyFlags & 14) != 0) {
            ViewBindingAdapter.setPaddingEnd(this.layoutMenuItemTitle, paddingEnd);
        }
        if ((dirtyFlags & 13) != 0) {
            ViewBindingAdapter.setPaddingStart(this.layoutMenuItemTitle, paddingStart);
        }
    }
}
