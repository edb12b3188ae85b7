/*
 * Keeps the item bar's height and top margin in step with the ui model's tab bar rectangle.
 * Setting the model, or a change in its observable rect, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the instance lock, re-registers
 * the rect observer and pushes the rect's height and top through ViewBindingAdapterExt. Bit 0x1
 * marks a rect change, 0x2 a new model and 0x4 a full invalidate.
 */
package com.huawei.camera.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MoreMenuLayoutOriginBindingImpl extends MoreMenuLayoutOriginBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 2 to 6 of the bindings array. Slots 0 and 1, the root and the
        // item bar, are found by mapBindings through their binding tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131361958, 2);
        sViewsWithIds.put(2131361960, 3);
        sViewsWithIds.put(2131361962, 4);
        sViewsWithIds.put(2131362786, 5);
        sViewsWithIds.put(2131362929, 6);
    }

    public MoreMenuLayoutOriginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots are requested, one more than the highest index used (6).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MoreMenuLayoutOriginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot is reserved; slot 0 is the one used for the tab bar rect
        // observable.
        super(bindingComponent, root, 1
            , (com.huawei.camera2.ui.element.RotateImageView) bindings[2]
            , (com.huawei.camera2.ui.element.RotateImageView) bindings[3]
            , (com.huawei.camera2.ui.element.RotateImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView) bindings[6]
            );
        // Removes the tags mapBindings used to locate these two views.
        this.moreMenu.setTag(null);
        this.moreMenuItemBar.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass, so the item bar gets a size even if no model is ever
        // set; in that case both values are 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x4, which every mask in executeBindings
                // includes, so the next pass recomputes everything.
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
        // Only this variable id is recognised. Any other id returns false and leaves the binding
        // untouched.
        if (2 == variableId) {
            setUiModel((com.huawei.camera2.ui.model.BaseUiModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUiModel(@Nullable com.huawei.camera2.ui.model.BaseUiModel UiModel) {
        this.mUiModel = UiModel;
        synchronized(this) {
            // Bit 0x2 is ORed rather than assigned, so a rect change that is still pending stays
            // recorded.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUiModelTabBarRect((androidx.databinding.ObservableField<android.graphics.Rect>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUiModelTabBarRect(androidx.databinding.ObservableField<android.graphics.Rect> UiModelTabBarRect, int fieldId) {
        // Only field id 0, the id an observable field reports for a whole-value change, marks the
        // rect dirty. Returning true tells the base class that a rebind is needed.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The bits are cleared inside the lock. A change arriving during this pass therefore
            // sets fresh bits and triggers another pass rather than being lost.
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<android.graphics.Rect> uiModelTabBarRect = null;
        android.graphics.Rect tabBarRectGet = null;
        com.huawei.camera2.ui.model.BaseUiModel uiModel = mUiModel;
        int tabBarRectHeight = 0;
        int uiModelTabBarRectTop = 0;

        // Mask 0x7 covers all three bits, so any pending change rereads the whole chain from model
        // to rect.
        if ((dirtyFlags & 0x7L) != 0) {



                if (uiModel != null) {
                    // read uiModel.tabBarRect
                    uiModelTabBarRect = uiModel.getTabBarRect();
                }
                // Runs even when the rect field is null, so slot 0 always follows the current
                // model's observable. After the model is replaced, the old model's rect stops
                // reaching onFieldChange.
                updateRegistration(0, uiModelTabBarRect);


                if (uiModelTabBarRect != null) {
                    // read uiModel.tabBarRect.get()
                    tabBarRectGet = uiModelTabBarRect.get();
                }


                // Example: a rect with top 120 and bottom 280 gives a height of 160 and a top of
                // 120. A null model, field or rect leaves both values at 0.
                if (tabBarRectGet != null) {
                    // read uiModel.tabBarRect.get().height()
                    tabBarRectHeight = tabBarRectGet.height();
                    // read uiModel.tabBarRect.get().top
                    uiModelTabBarRectTop = tabBarRectGet.top;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The item bar's height comes from the rect's height, and its top margin comes from
            // the rect's top, so the bar lines up with that rectangle.
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setLayoutHeight(this.moreMenuItemBar, tabBarRectHeight);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginTop(this.moreMenuItemBar, uiModelTabBarRectTop);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
