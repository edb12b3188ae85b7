/*
 * Concrete binding for the landscape treasure box layout: the constructor collects the inflated
 * views into an array, hands them to the parent and requests a first binding pass. No view
 * expression reads a variable here, so executeBindings only clears the pending state and
 * setUiModel just stores the model.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.container.treasurebox.BoxLinearLayoutEx;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;

public class TreasureBoxLandscapeLayoutBindingImpl extends TreasureBoxLandscapeLayoutBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Pending-change bits, read and written under this object's lock; any nonzero value means a
     * binding pass is still due.
     */
    private long mDirtyFlags;

    static {
        // Views found by id land at these array slots; slot 0, the root, is found by its binding
        // tag instead.
        sViewsWithIds.put(R.id.lyt_landscape_items_holder, 1);
        sViewsWithIds.put(R.id.lyt_landscape_flash_options, 2);
    }

    public TreasureBoxLandscapeLayoutBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // Three slots: root at 0, items holder at 1, flash options at 2.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private TreasureBoxLandscapeLayoutBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Zero local fields, since nothing here listens to observable data.
        super(dataBindingComponent, view, 0, (TreasureBoxLandscapeLayout) objArr[0], (BoxLinearLayoutEx) objArr[2], (RelativeLayout) objArr[1]);
        this.mDirtyFlags = -1;
        // Clears the tag that mapBindings used to find the root, then tags the root with this
        // binding so later bind calls on the same view can return it.
        this.lytLandscapeBoxHolder.setTag(null);
        setRootTag(view);
        // Replaces the -1 set above with bit 2 alone and schedules executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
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
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setUiModel(@Nullable BaseUiModel baseUiModel) {
        // Only stores the model; no view reads it, so no dirty bit is set.
        this.mUiModel = baseUiModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Only variable id 2 is accepted; any other id returns false, telling the caller the
        // variable does not belong to this layout.
        if (2 != variableId) {
            return false;
        }
        setUiModel((BaseUiModel) value);
        return true;
    }
}
