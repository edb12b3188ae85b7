/*
 * Sizes and places the more-menu item bar from the uiModel's tabBarRect, an ObservableField<Rect>:
 * the bar's height becomes the rectangle's height and its top margin becomes the rectangle's top.
 * setUiModel, a change to the field and invalidateAll each set a bit in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits under lock, re-reads the field, re-registers
 * its listener as local field 0 and applies both values. A missing model, field or rectangle
 * yields 0 for both.
 */
package com.huawei.camera.databinding;

import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwoverscrolllayout.widget.HwOverScrollLayout;

public class MoreMenuLayoutBindingImpl extends MoreMenuLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(2131361958, 2);
        sViewsWithIds.put(2131361960, 3);
        sViewsWithIds.put(2131361962, 4);
        sViewsWithIds.put(2131362786, 5);
        sViewsWithIds.put(2131363017, 6);
        sViewsWithIds.put(2131362906, 7);
        sViewsWithIds.put(2131362929, 8);
        sViewsWithIds.put(2131362907, 9);
        sViewsWithIds.put(2131363558, 10);
    }

    /**
     * Bit 0 is a tabBarRect change, bit 1 is a new model and bit 2 is a full invalidate; -1 leaves
     * everything pending until the constructor's invalidateAll sets it to 4.
     */
    private long mDirtyFlags = -1L;

    public MoreMenuLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 11 slots, one for each view passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MoreMenuLayoutBindingImpl(DataBindingComponent bindingComponent,
                                      View root,
                                      Object[] bindings) {
        // The 1 is the single local observable field, the tabBarRect field handled as id 0.
        super(bindingComponent, root, 1
                , (RotateImageView) bindings[2]
                , (RotateImageView) bindings[3]
                , (RotateImageView) bindings[4]
                , (LinearLayout) bindings[5]
                , (HwOverScrollLayout) bindings[7]
                , (HwDotsPageIndicator) bindings[9]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (MoreMenuRecyclerView) bindings[8]
                , (LinearLayout) bindings[6]
                , (HwViewPager) bindings[10]
        );
        this.moreMenu.setTag(null);
        this.moreMenuItemBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is accepted here; any other id leaves the binding unchanged and
        // returns false.
        if (2 == variableId) {
            setUiModel((BaseUiModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUiModel(@Nullable BaseUiModel UiModel) {
        this.mUiModel = UiModel;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUiModelTabBarRect((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeUiModelTabBarRect(ObservableField<Rect> fieldRef, int fieldId) {
        // Only whole-object notifications count, and a set on the field sends BR._all. Calling set
        // with the same Rect instance sends nothing, so changing the coordinates of the held Rect
        // does not trigger a rebind.
        if (fieldId == com.huawei.camera.BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Snapshotting and clearing under the lock lets changes made during binding set new
            // bits for a later pass.
            this.mDirtyFlags = 0L;
        }
        int uiModelGetTabBarRectHeight = 0;
        Rect uiModelTabBarRectGet = null;
        int uiModelGetTabBarRectTop = 0;
        BaseUiModel uiModel = this.mUiModel;

        ObservableField<Rect> uiModelTabBarRect = null;
        // All three bits fall in 0x7, so any cause recomputes both values; for example, a Rect(0,
        // 120, 1080, 300) gives a top of 120 and a height of 180.
        if ((dirtyFlags & 0x7L) != 0) {

            if (uiModel != null) {
                // read uiModel.tabBarRect
                uiModelTabBarRect = uiModel.getTabBarRect();
            }
            // Listens on the current field; with a null model the listener on the previous field
            // is dropped.
            updateRegistration(0, uiModelTabBarRect);

            if (uiModelTabBarRect != null) {
                // read uiModel.tabBarRect.get()
                uiModelTabBarRectGet = uiModelTabBarRect.get();
            }
            // If the field holds no Rect, top and height keep their defaults and are applied as 0.
            if (uiModelTabBarRectGet != null) {
                // read uiModel.tabBarRect.get().top
                uiModelGetTabBarRectTop = uiModelTabBarRectGet.top;
                // read uiModel.tabBarRect.get().height()
                uiModelGetTabBarRectHeight = uiModelTabBarRectGet.height();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Both calls take values from the same Rect snapshot, so the height and the margin
            // never come from two different rectangles.
            ViewBindingAdapterExt.setLayoutHeight(this.moreMenuItemBar, uiModelGetTabBarRectHeight);
            ViewBindingAdapterExt.setMarginTop(this.moreMenuItemBar, uiModelGetTabBarRectTop);
        }
    }

}
