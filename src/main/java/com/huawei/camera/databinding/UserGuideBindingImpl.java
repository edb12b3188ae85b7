/*
 * Concrete binding for the user guide layout that keeps the buttons layout in step with two
 * ObservableFloat values from the HwResourceModel. setHwresource and the observable callbacks set
 * bits in mDirtyFlags and ask for a rebind. executeBindings then takes and clears those bits under
 * the lock, re-reads only the values whose bits are set, moves its listeners onto the current
 * observables and passes the floats to ViewBindingAdapter. The other views are only looked up by
 * id and exposed through the parent's fields.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.ui.model.HwResourceModel;

public class UserGuideBindingImpl extends UserGuideBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        // Slots 0 and 1 are absent: the root and the buttons layout are found by their binding
        // tags instead of by id.
        sViewsWithIds.put(R.id.spacing_guide, 2);
        sViewsWithIds.put(R.id.user_guide_image_view_container, 3);
        sViewsWithIds.put(R.id.user_guide_bg_image_view, 4);
        sViewsWithIds.put(R.id.user_guide_image_view, 5);
        sViewsWithIds.put(R.id.user_guide_scroll, 6);
        sViewsWithIds.put(R.id.user_guide_text_container, 7);
        sViewsWithIds.put(R.id.user_guide_text_layout, 8);
        sViewsWithIds.put(R.id.user_guide_title_margin_top_holder, 9);
        sViewsWithIds.put(R.id.user_guide_title, 10);
        sViewsWithIds.put(R.id.user_guide_detail_text, 11);
        sViewsWithIds.put(R.id.user_guide_left_button, 12);
        sViewsWithIds.put(R.id.user_guide_right_button, 13);
    }

    public UserGuideBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 14, sIncludes, sViewsWithIds));
    }

    private UserGuideBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Two local fields, matching the slots 0 and 1 that executeBindings registers the
        // observables under.
        super(dataBindingComponent, view, 2, (ImageView) objArr[2], (ImageView) objArr[4], (LinearLayout) objArr[1], (TextView) objArr[11], (ImageView) objArr[5], (RelativeLayout) objArr[3], (UserGuideLayout) objArr[0], (Button) objArr[12], (Button) objArr[13], (ScrollView) objArr[6], (LinearLayout) objArr[7], (LinearLayout) objArr[8], (TextView) objArr[10], (View) objArr[9]);
        this.mDirtyFlags = -1;
        // Clears the tags mapBindings used to find these two views, then tags the root with this
        // binding.
        this.userGuideButtonsLayout.setTag(null);
        this.userGuideLayout.setTag(null);
        setRootTag(view);
        // Overwrites the -1 above with bit 8, so the first pass reads and applies both values.
        invalidateAll();
    }

    private boolean onChangeHwresourceDefaultPaddingEnd(ObservableFloat observableFloat, int fieldId) {
        // Only a field id 0 notification marks the end value dirty; any other id is ignored and
        // returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Sets bit 1 so the next pass re-reads only the end value; returning true makes the
            // base class request a rebind.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeHwresourceDefaultPaddingStart(ObservableFloat observableFloat, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    // Dirty bits: 1 = padding end, 2 = padding start, 4 = hwresource, 8 = invalidate all.
    @Override
    protected void executeBindings() {
        float paddingEnd;
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing in one locked step means a change arriving while this pass runs
            // sets bits for the next pass instead of being wiped out.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HwResourceModel hwResourceModel = this.mHwresource;
        float paddingStart = 0.0f;
        // Mask 15 covers all four bits; with none set, both values stay 0.0 and neither adapter
        // call below runs.
        if ((15 & dirtyFlags) != 0) {
            ObservableFloat observableFloat = null;
            // Mask 13 is bits 8, 4 and 1. For example, after setHwresource the flags are 4, so 13
            // & 4 = 4 and 14 & 4 = 4, and both values are re-read.
            if ((13 & dirtyFlags) != 0) {
                if (hwResourceModel != null) {
                    observableFloat = hwResourceModel.getDefaultPaddingEnd();
                }
                // Moves listener slot 0 onto the current observable, or clears it when null, so
                // later changes reach onFieldChange with localFieldId 0.
                updateRegistration(0, observableFloat);
                if (observableFloat != null) {
                    paddingEnd = observableFloat.get();
                } else {
                    // A null model or a null observable yields 0.0, which is still applied below.
                    paddingEnd = 0.0f;
                }
            } else {
                paddingEnd = 0.0f;
            }
            // Mask 14 is bits 8, 4 and 2; an end-only change (flags 1) gives 14 & 1 = 0 and skips
            // this block.
            if ((dirtyFlags & 14) != 0) {
                if (hwResourceModel != null) {
                    // With a null model, observableFloat is still null here, since the end branch
                    // also assigns it only from a non-null model.
                    observableFloat = hwResourceModel.getDefaultPaddingStart();
                }
                updateRegistration(1, observableFloat);
                if (observableFloat != null) {
                    paddingStart = observableFloat.get();
                }
            }
        } else {
            paddingEnd = 0.0f;
        }
        if ((13 & dirtyFlags) != 0) {
            // Each call runs only when its own bits are set, so a change to one value leaves the
            // other untouched.
            ViewBindingAdapter.a(this.userGuideButtonsLayout, paddingEnd);
        }
        if ((dirtyFlags & 14) != 0) {
            ViewBindingAdapter.b(this.userGuideButtonsLayout, paddingStart);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 alone matches both masks 13 and 14, so the next pass reapplies both values.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateRegistration slots: 0 for the end value, 1 for the start
        // value.
        if (localFieldId == 0) {
            return onChangeHwresourceDefaultPaddingEnd((ObservableFloat) object, fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        return onChangeHwresourceDefaultPaddingStart((ObservableFloat) object, fieldId);
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel hwResourceModel) {
        this.mHwresource = hwResourceModel;
        synchronized (this) {
            // Bit 4 makes the next pass re-read both values from the new model and move both
            // listener registrations.
            this.mDirtyFlags |= 4;
        }
        // Property id 1 is the same id that setVariable routes here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Only variable id 1 is accepted; any other id returns false without changing anything.
        if (1 != variableId) {
            return false;
        }
        setHwresource((HwResourceModel) value);
        return true;
    }
}
