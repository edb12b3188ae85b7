/*
 * Binds BaseUiModel to the preview placeholder, whose top margin and layout size follow the top,
 * width and height of the model's observable Rect. Setting the model, or a change in the Rect,
 * sets a bit in mDirtyFlags under the object lock and requests a rebind. executeBindings takes and
 * clears the bits, re-reads the Rect, then runs any binding already inflated from the two view
 * stubs. Listener slot 0 follows the Rect observable of whichever model is current.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.util.ViewBindingAdapterExt;

public class MainViewBaseBindingImpl extends MainViewBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps view ids to slots 3 through 6; slots 0 to 2 are the tagged root, placeholder and
        // capture container.
        sViewsWithIds.put(2131362644, 3);
        sViewsWithIds.put(2131362643, 4);
        sViewsWithIds.put(2131363483, 5);
        sViewsWithIds.put(2131362500, 6);
    }

    public MainViewBaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the three tagged views plus the four keyed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MainViewBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[2]
            , (com.huawei.camera2.ui.element.LottieShadowView) bindings[6]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[4])
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[5])
            );

        this.captureContainer.setTag(null);
        // Links the proxy to this binding so the binding created when the stub inflates uses this
        // binding's component.
        this.indicatorBarLayoutStub.setContainingBinding(this);
        this.mainViewBase.setTag(null);
        this.mainViewBasePreviewPlaceHolder.setTag(null);
        this.treasureBoxLayoutStub.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // mDirtyFlags starts with every bit set, but this call from the constructor
                // replaces it with flag 2, which falls inside the 0x7 mask, so the next pass
                // recomputes all three placeholder values.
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
        // Id 2 is the only variable accepted; any other id returns false.
        if (2 == variableId) {
            setUiModel((BaseUiModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUiModel(@Nullable BaseUiModel UiModel) {
        this.mUiModel = UiModel;
        synchronized(this) {
            // Every flag is inside 0x7, so a new model always re-reads the Rect and moves the
            // slot-0 listener to that model's observable.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUiModelFixedPreviewPlaceHolderRect((androidx.databinding.ObservableField<android.graphics.Rect>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUiModelFixedPreviewPlaceHolderRect(androidx.databinding.ObservableField<android.graphics.Rect> UiModelFixedPreviewPlaceHolderRect, int fieldId) {
        // Only fieldId 0, sent when the ObservableField's whole value is set, marks the Rect
        // dirty.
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
            // Taking and clearing the bits under the lock lets a change arriving mid-pass schedule
            // another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BaseUiModel uiModel = mUiModel;
        android.graphics.Rect uiModelFixedPreviewPlaceHolderRectGet = null;
        int uiModelFixedPreviewPlaceHolderRectWidth = 0;
        int uiModelFixedPreviewPlaceHolderRectHeight = 0;
        androidx.databinding.ObservableField<android.graphics.Rect> uiModelFixedPreviewPlaceHolderRect = null;
        int uiModelFixedPreviewPlaceHolderRectTop = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                if (uiModel != null) {
                    // read uiModel.fixedPreviewPlaceHolderRect
                    uiModelFixedPreviewPlaceHolderRect = uiModel.getFixedPreviewPlaceHolderRect();
                }

                // When there is no model this passes null, which drops the listener on the
                // previous model's Rect.
                updateRegistration(0, uiModelFixedPreviewPlaceHolderRect);


                if (uiModelFixedPreviewPlaceHolderRect != null) {
                    // read uiModel.fixedPreviewPlaceHolderRect.get()
                    uiModelFixedPreviewPlaceHolderRectGet = uiModelFixedPreviewPlaceHolderRect.get();
                }


                // A missing model, observable or Rect leaves top, width and height at 0, and those
                // zeros are still applied below. Example: Rect(0, 120, 1080, 2040) gives top 120,
                // width 1080 and height 1920.
                if (uiModelFixedPreviewPlaceHolderRectGet != null) {
                    // read uiModel.fixedPreviewPlaceHolderRect.get().top
                    uiModelFixedPreviewPlaceHolderRectTop = uiModelFixedPreviewPlaceHolderRectGet.top;
                    // read uiModel.fixedPreviewPlaceHolderRect.get().width()
                    uiModelFixedPreviewPlaceHolderRectWidth = uiModelFixedPreviewPlaceHolderRectGet.width();
                    // read uiModel.fixedPreviewPlaceHolderRect.get().height()
                    uiModelFixedPreviewPlaceHolderRectHeight = uiModelFixedPreviewPlaceHolderRectGet.height();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ViewBindingAdapterExt.setMarginTop(this.mainViewBasePreviewPlaceHolder, uiModelFixedPreviewPlaceHolderRectTop);
            ViewBindingAdapterExt.setLayoutWidth(this.mainViewBasePreviewPlaceHolder, uiModelFixedPreviewPlaceHolderRectWidth);
            ViewBindingAdapterExt.setLayoutHeight(this.mainViewBasePreviewPlaceHolder, uiModelFixedPreviewPlaceHolderRectHeight);
        }
        // Runs on every pass regardless of flags, so an inflated stub's own pending changes are
        // applied along with this binding's; a stub not yet inflated has no binding and is
        // skipped.
        if (this.indicatorBarLayoutStub.getBinding() != null) {
            executeBindingsOn(indicatorBarLayoutStub.getBinding());
        }
        if (this.treasureBoxLayoutStub.getBinding() != null) {
            executeBindingsOn(treasureBoxLayoutStub.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): uiModel.fixedPreviewPlaceHolderRect
        flag 1 (0x2L): uiModel
        flag 2 (0x4L): null
    flag mapping end*/
}
