/*
 * Binds a radio-style menu item layout to an HwResourceModel and keeps the root LinearLayout's
 * start and end padding equal to the model's two maximum-padding observables. The constructor maps
 * the inflated views into a slot array, hands the child views to the superclass and invalidates
 * everything so the first executeBindings pass applies both paddings. All change tracking lives in
 * mDirtyFlags. Value 1 means the start observable changed, 2 means the end observable changed, 4
 * means the model was replaced and 8 means a full invalidation. setHwresource and the observable
 * callbacks only set bits, and executeBindings snapshots and clears them, then re-reads just the
 * affected side.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera2.ui.model.HwResourceModel;

public class MenuItemRadioBindingImpl extends MenuItemRadioBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starting at -1, with every bit set, makes hasPendingBindings true even before the
     * constructor's invalidateAll narrows the value to 8.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout boundLayout;

    static {
        sViewsWithIds.put(2131362862, 1);
        sViewsWithIds.put(2131362861, 2);
        sViewsWithIds.put(2131362860, 3);
        sViewsWithIds.put(2131362859, 4);
        sViewsWithIds.put(2131362753, 5);
    }

    public MenuItemRadioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: index 0 for the root LinearLayout plus the five ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private MenuItemRadioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves registration slots 0 and 1 for the start and end
        // padding observables that executeBindings registers.
        super(bindingComponent, root, 2, (View) bindings[5], (RadioButton) bindings[4],
                (TextView) bindings[3], (TextView) bindings[2], (TextView) bindings[1]);
        this.boundLayout = (LinearLayout) bindings[0];
        // Clears the tag on the root layout once mapBindings has located it.
        this.boundLayout.setTag(null);
        setRootTag(root);
        // Flag 8 passes both the 13 and 14 checks in executeBindings, so the first pass writes
        // both paddings.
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
            // Assigning replaces any pending bits. Value 8 alone is enough because both masks, 13
            // and 14, contain it.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    /**
     * localFieldId 0 and 1 match the updateRegistration slots. Returning true tells the base class
     * that a rebind is needed.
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
        // ObservableFloat reports its changes with field id 0, so any other id is ignored.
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
        // Variable id 1 is the only one accepted. Other ids return false, and a value that is not
        // an HwResourceModel throws ClassCastException.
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
            // Bit 4 is in both 13 and 14, so a new model re-reads both paddings and moves both
            // observer registrations to the new model's observables.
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
            // The snapshot and clear happen under the lock, so a change that arrives while views
            // are updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwresource = this.mHwresource;
        float paddingEnd2 = 0.0f;
        float paddingStart2 = 0.0f;
        // 15 covers all four bits. If none is set, neither padding setter below runs.
        if ((dirtyFlags & 15) != 0) {
            // 13 is 8, 4 and 1 combined: a full invalidation, a new model or a change to the start
            // observable.
            if ((dirtyFlags & 13) != 0) {
                if (hwresource != null) {
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingStart();
                } else {
                    hwresourceMaxPaddingEnd = null;
                }
                // Moves slot 0's listener to the current observable, or drops it when the model or
                // the observable is null.
                updateRegistration(0, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingStart2 = hwresourceMaxPaddingEnd.get();
                }
                paddingStart = paddingStart2;
            } else {
                paddingStart = 0.0f;
            }
            // 14 is 8, 4 and 2 combined, which is the matching test for the end side.
            if ((dirtyFlags & 14) != 0) {
                if (hwresource != null) {
                    hwresourceMaxPaddingEnd = hwresource.getMaxPaddingEnd();
                } else {
                    hwresourceMaxPaddingEnd = null;
                }
                updateRegistration(1, hwresourceMaxPaddingEnd);
                if (hwresourceMaxPaddingEnd != null) {
                    paddingEnd2 = hwresourceMaxPaddingEnd.get();
                }
                paddingEnd = paddingEnd2;
            }
            // from here on paddingEnd holds the start padding and paddingEnd2 the end padding
            float startPadding = paddingStart;
            // Example: with start 12 and end 4, before the swap paddingStart is 12 and paddingEnd
            // is 4. Afterwards paddingEnd2 is 4 and paddingEnd is 12, so the setters below receive
            // 12 for start and 4 for end.
            paddingEnd2 = paddingEnd;
            paddingEnd = startPadding;
        }
        if ((dirtyFlags & 13) != 0) {
            // Only the dirty side is written, so a change to one observable leaves the other
            // padding as it was.
            ViewBindingAdapter.setPaddingStart(this.boundLayout, paddingEnd);
        }
        if ((dirtyFlags & 14) != 0) {
            ViewBindingAdapter.setPaddingEnd(this.boundLayout, paddingEnd2);
        }
    }
}
