/*
 * Concrete tab bar binding that sizes and positions the tab bar view from the model's observable
 * rectangle. A new model or a change in that observable sets bits in mDirtyFlags and requests a
 * rebind. executeBindings then snapshots and clears the bits under the object lock, re-registers
 * slot 0 on the current observable, reads the rectangle and pushes width, height and margins
 * through the adapter helpers. Slot 0 is the only observable slot, so onFieldChange has a single
 * case.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;
import com.huawei.camera2.uiservice.container.tab.TabLayoutHolder;
import com.huawei.camera2.uiservice.widget.ex.LinearLayoutEx;
import com.huawei.camera2.uiservice.widget.ex.RelativeLayoutEx;

public class TabBarLayoutBindingImpl extends TabBarLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only indexes 2 and 3 come from ids; indexes 0 and 1 are the holder and bar views whose tags
     * are cleared in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tab_layout, 2);
        sViewsWithIds.put(R.id.lyt_tab_bar_flash_options, 3);
    }

    public TabBarLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the holder at 0, the bar at 1 and the two id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TabBarLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots, matching the single case in onFieldChange.
        super(bindingComponent, root, 1
            , (RelativeLayoutEx) bindings[1]
            , (LinearLayoutEx) bindings[3]
            , (RelativeLayout) bindings[0]
            , (TabLayoutHolder) bindings[2]
            );
        this.lytTabBar.setTag(null);
        this.lytTabBarHolder.setTag(null);
        setRootTag(root);
        // Sets only the invalidate-all bit, so the first pass applies the rectangle.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing; bit 0x4 is inside mask 0x7, which forces a full
                // recompute.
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
        // Only variable id 2 is accepted, the same id the setter passes to notifyPropertyChanged;
        // anything else returns false.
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
            // Bit 0x2 marks the model itself, so the rectangle observable is fetched again from
            // the new model.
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
        // Only change id 0 sets the rectangle bit; any other id returns false and the flags stay
        // as they were.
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
        // Snapshot and clear happen under one lock, so a change during binding leaves its bit for
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int uiModelTabBarRectHeight = 0;
        int uiModelTabBarRectWidth = 0;
        int uiModelTabBarRectLeft = 0;
        int uiModelTabBarRectTop = 0;
        android.graphics.Rect uiModelTabBarRect = null;
        com.huawei.camera2.ui.model.BaseUiModel uiModel = mUiModel;
        ObservableField<android.graphics.Rect> uiModelTabBarRect1 = null;

        // Mask 0x7 covers all three flags, so any dirty bit recomputes every value.
        if ((dirtyFlags & 0x7L) != 0) {

                if (uiModel != null) {
                    // read uiModel.tabBarRect
                    uiModelTabBarRect1 = uiModel.getTabBarRect();
                }
                // Registers even a null observable, so slot 0 always follows the current model.
                updateRegistration(0, uiModelTabBarRect1);

                if (uiModelTabBarRect1 != null) {
                    // read uiModel.tabBarRect.get()
                    uiModelTabBarRect = uiModelTabBarRect1.get();
                }

                // A null model, null observable or null rectangle leaves all four ints at 0, and
                // those zeros are still applied below.
                if (uiModelTabBarRect != null) {
                    // read uiModel.tabBarRect.height()
                    uiModelTabBarRectHeight = uiModelTabBarRect.height();
                    // read uiModel.tabBarRect.width()
                    uiModelTabBarRectWidth = uiModelTabBarRect.width();
                    // read uiModel.tabBarRect.left
                    uiModelTabBarRectLeft = uiModelTabBarRect.left;
                    // read uiModel.tabBarRect.top
                    uiModelTabBarRectTop = uiModelTabBarRect.top;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: a rectangle with left 40, top 100, right 1040 and bottom 220 gives width
            // 1000, height 120, top margin 100 and start margin 40.
            ViewBindingAdapterExt.setLayoutWidth(this.lytTabBar, uiModelTabBarRectWidth);
            ViewBindingAdapterExt.setLayoutHeight(this.lytTabBar, uiModelTabBarRectHeight);
            ViewBindingAdapterExt.setMarginTop(this.lytTabBar, uiModelTabBarRectTop);
            ViewBindingAdapterExt.setMarginStart(this.lytTabBar, uiModelTabBarRectLeft);
            ViewBindingAdapterExt.setMarginEnd(this.lytTabBar, uiModelTabBarRectLeft);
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
