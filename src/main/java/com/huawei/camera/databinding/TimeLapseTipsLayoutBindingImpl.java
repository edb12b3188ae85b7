/*
 * Concrete binding for the time-lapse tips layout that sets the tips container's height and top
 * margin from the model's observable rectangle. A new model or a change in that observable sets
 * bits in mDirtyFlags and requests a rebind. executeBindings then snapshots and clears the bits
 * under the object lock, re-registers slot 0 on the current observable and applies the rectangle's
 * height and top. Slot 0 is the single observable slot, which onFieldChange routes to its only
 * handler.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.menu.list.TimeLapseTipsView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class TimeLapseTipsLayoutBindingImpl extends TimeLapseTipsLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to indexes 5 to 7; indexes 0 to 4 are the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_interval, 5);
        sViewsWithIds.put(R.id.text_record_duration, 6);
        sViewsWithIds.put(R.id.text_real_duration, 7);
    }
    @NonNull
    private final TimeLapseTipsView mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    private final LinearLayout mboundView4;

    public TimeLapseTipsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: indexes 0 to 4 plus the three id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private TimeLapseTipsLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow the id table: interval at 5, real duration at 7, record duration at 6;
        // the 1 is the single observable slot.
        super(bindingComponent, root, 1
            , (View) bindings[5]
            , (View) bindings[7]
            , (View) bindings[6]
            , (LinearLayout) bindings[1]
            );
        this.mboundView0 = (TimeLapseTipsView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.timeLapseTipsLayout.setTag(null);
        setRootTag(root);
        // Leaves only the invalidate-all bit, so the first pass applies height and margin.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR; bit 0x4 lies inside mask 0x7, so every value is
                // recomputed.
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
        // Only variable id 2 is handled, matching the id sent by notifyPropertyChanged in the
        // setter; other ids return false.
        if (2 == variableId) {
            setUiModel((BaseUiModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUiModel(@Nullable BaseUiModel uiModel) {
        this.mUiModel = uiModel;
        synchronized(this) {
            // Bit 0x2 marks a new model, so its rectangle observable is fetched again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUiModelTabBarRect((ObservableField<android.graphics.Rect>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUiModelTabBarRect(ObservableField<android.graphics.Rect> TabBarRect, int fieldId) {
        // Only change id 0 marks the rectangle dirty; any other id returns false with the flags
        // unchanged.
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
        // Reading and clearing under one lock keeps a change made during binding for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int uiModelTabBarRectHeight = 0;
        int uiModelTabBarRectTop = 0;
        android.graphics.Rect uiModelTabBarRect = null;
        com.huawei.camera2.ui.model.BaseUiModel uiModel = mUiModel;
        ObservableField<android.graphics.Rect> uiModelTabBarRect1 = null;

        // Mask 0x7 includes all three bits, so any dirty bit recomputes both values.
        if ((dirtyFlags & 0x7L) != 0) {

                if (uiModel != null) {
                    // read uiModel.tabBarRect
                    uiModelTabBarRect1 = uiModel.getTabBarRect();
                }
                // Registration runs even for a null observable, keeping slot 0 tied to the current
                // model.
                updateRegistration(0, uiModelTabBarRect1);

                if (uiModelTabBarRect1 != null) {
                    // read uiModel.tabBarRect.get()
                    uiModelTabBarRect = uiModelTabBarRect1.get();
                }

                // With no model, observable or rectangle, height and top stay 0 and those zeros
                // are still applied.
                if (uiModelTabBarRect != null) {
                    // read uiModel.tabBarRect.height()
                    uiModelTabBarRectHeight = uiModelTabBarRect.height();
                    // read uiModel.tabBarRect.top
                    uiModelTabBarRectTop = uiModelTabBarRect.top;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: a rectangle with top 100 and bottom 220 gives height 120 and top margin
            // 100; the rectangle's horizontal values are not used here.
            ViewBindingAdapterExt.setLayoutHeight(this.timeLapseTipsLayout, uiModelTabBarRectHeight);
            ViewBindingAdapterExt.setMarginTop(this.timeLapseTipsLayout, uiModelTabBarRectTop);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): uiModel.tabBarRect
        flag 1 (0x2L): uiModel
        flag 2 (0x4L): null
    flag mapping end*/
}
