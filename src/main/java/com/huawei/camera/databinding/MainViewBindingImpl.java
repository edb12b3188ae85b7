/*
 * Concrete binding for the main view layout, combining static lookup tables with dirty-flag
 * rebinding. At construction mapBindings walks the view tree into a 46-slot array. It uses the
 * include table for slot 2 and the id table for slots 3 to 45, and the slots are then passed to
 * the superclass in field order. After that the stubs and the included binding are linked to this
 * one, and invalidateAll forces a first full bind. A new model, or a change to the model's
 * observable rectangle, sets bits in mDirtyFlags under a lock and requests a rebind.
 * executeBindings takes and clears those bits, copies the rectangle into the placeholder's margins
 * and size, then runs the included binding and every stub binding that already exists.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

/**
 * Only one variable (the UI model) and one observable (its placeholder rectangle) are tracked
 * here; every other view is just exposed through the superclass fields.
 */
public class MainViewBindingImpl extends MainViewBinding {

    /**
     * Describes layouts included in the root: slot 0 includes "main_view_base", whose binding
     * lands at index 2 of the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slots 3 to 45 each appear once; slots 0
     * and 1 are found through their tags, and slot 2 through the include table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size must match the 46 passed to mapBindings and stay above the highest index used,
        // 45.
        sIncludes = new ViewDataBinding.IncludedLayouts(46);
        String[] includeLayout0 = {"main_view_base"};
        int[] includeLayoutCount0 = {2};
        int[] includeLayoutId0 = {2131558582};
        sIncludes.layouts[0] = includeLayout0;
        sIncludes.indexes[0] = includeLayoutCount0;
        sIncludes.layoutIds[0] = includeLayoutId0;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363077, 3);
        sViewsWithIds.put(2131363338, 4);
        sViewsWithIds.put(2131362504, 5);
        sViewsWithIds.put(2131361934, 6);
        sViewsWithIds.put(2131361935, 7);
        sViewsWithIds.put(2131362538, 8);
        sViewsWithIds.put(2131362503, 9);
        sViewsWithIds.put(2131362490, 10);
        sViewsWithIds.put(2131362536, 11);
        sViewsWithIds.put(2131362502, 12);
        sViewsWithIds.put(2131362979, 13);
        sViewsWithIds.put(2131363084, 14);
        sViewsWithIds.put(2131363079, 15);
        sViewsWithIds.put(2131363082, 16);
        sViewsWithIds.put(2131363083, 17);
        sViewsWithIds.put(2131363069, 18);
        sViewsWithIds.put(2131362749, 19);
        sViewsWithIds.put(2131363080, 20);
        sViewsWithIds.put(2131363360, 21);
        sViewsWithIds.put(2131362019, 22);
        sViewsWithIds.put(2131361927, 23);
        sViewsWithIds.put(2131361891, 24);
        sViewsWithIds.put(2131363483, 25);
        sViewsWithIds.put(2131362712, 26);
        sViewsWithIds.put(2131363440, 27);
        sViewsWithIds.put(2131362649, 28);
        sViewsWithIds.put(2131362650, 29);
        sViewsWithIds.put(2131361928, 30);
        sViewsWithIds.put(2131362505, 31);
        sViewsWithIds.put(2131361915, 32);
        sViewsWithIds.put(2131362179, 33);
        sViewsWithIds.put(2131362086, 34);
        sViewsWithIds.put(2131362087, 35);
        sViewsWithIds.put(2131362922, 36);
        sViewsWithIds.put(2131363236, 37);
        sViewsWithIds.put(2131363151, 38);
        sViewsWithIds.put(2131363432, 39);
        sViewsWithIds.put(2131361992, 40);
        sViewsWithIds.put(2131362932, 41);
        sViewsWithIds.put(2131363572, 42);
        sViewsWithIds.put(2131363573, 43);
        sViewsWithIds.put(2131362507, 44);
        sViewsWithIds.put(2131362550, 45);
    }
    // 0x1: uiModel.dynamicPreviewPlaceHolderRect, 0x2: uiModel, 0x4: invalidate all
    private long mDirtyFlags = -1L;
    /**
     * Binding of the included layout, taken from slot 2; final, so it is set in the constructor
     * right after super.
     */
    @Nullable
    private final MainViewBaseBinding mboundView0;
    /**
     * mapBindings fills the array by walking the root once. Any slot whose view is not found stays
     * null and then reaches the casts in the private constructor.
     */
    public MainViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    /**
     * Each array slot feeds one superclass parameter. For example, bindings[24] becomes
     * arrowImageViewStub, bindings[0] becomes mainView, and bindings[1] becomes
     * mainViewPreviewPlaceHolder.
     */
    private MainViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , new ViewStubProxy((android.view.ViewStub) bindings[24])
            , (android.widget.RelativeLayout) bindings[32]
            , (android.view.View) bindings[23]
            , new ViewStubProxy((android.view.ViewStub) bindings[30])
            , new ViewStubProxy((android.view.ViewStub) bindings[6])
            , new ViewStubProxy((android.view.ViewStub) bindings[7])
            , (android.widget.RelativeLayout) bindings[40]
            , new ViewStubProxy((android.view.ViewStub) bindings[22])
            , (android.widget.RelativeLayout) bindings[34]
            , new ViewStubProxy((android.view.ViewStub) bindings[35])
            , new ViewStubProxy((android.view.ViewStub) bindings[33])
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[10]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[9]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[5]
            , (android.widget.FrameLayout) bindings[31]
            , (com.huawei.camera2.ui.page.FullScreenPage) bindings[44]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[11]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[8]
            , new ViewStubProxy((android.view.ViewStub) bindings[45])
            , new ViewStubProxy((android.view.ViewStub) bindings[28])
            , (android.widget.RelativeLayout) bindings[29]
            , new ViewStubProxy((android.view.ViewStub) bindings[26])
            , (android.view.View) bindings[19]
            , (com.huawei.camera2.ui.page.MainViewPage) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenuHolderView) bindings[36]
            , new ViewStubProxy((android.view.ViewStub) bindings[41])
            , new ViewStubProxy((android.view.ViewStub) bindings[13])
            , new ViewStubProxy((android.view.ViewStub) bindings[18])
            , (com.huawei.camera2.ui.container.PreviewLayout) bindings[3]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[15]
            , (android.view.View) bindings[20]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[16]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[17]
            , (com.huawei.camera2.ui.element.AntiColorView) bindings[14]
            , new ViewStubProxy((android.view.ViewStub) bindings[38])
            , (android.widget.FrameLayout) bindings[37]
            , (android.view.View) bindings[4]
            , new ViewStubProxy((android.view.ViewStub) bindings[21])
            , new ViewStubProxy((android.view.ViewStub) bindings[39])
            , new ViewStubProxy((android.view.ViewStub) bindings[27])
            , new ViewStubProxy((android.view.ViewStub) bindings[25])
            , new ViewStubProxy((android.view.ViewStub) bindings[42])
            , new ViewStubProxy((android.view.ViewStub) bindings[43])
            );
        // Linking each stub proxy to this binding lets the proxy, once its stub is inflated,
        // create a binding for the inflated layout that executeBindings below can then run.
        this.arrowImageViewStub.setContainingBinding(this);
        this.bigTextAreaStub.setContainingBinding(this);
        this.blurView.setContainingBinding(this);
        this.blurViewOut.setContainingBinding(this);
        this.cameraTipLayoutStub.setContainingBinding(this);
        this.curveBarLayoutStub.setContainingBinding(this);
        this.effectBarLayoutStub.setContainingBinding(this);
        this.hugeAreaStub.setContainingBinding(this);
        this.intelligenceSceneLayoutStub.setContainingBinding(this);
        this.landscapeBoxStub.setContainingBinding(this);
        // Slots 0 and 1 were located by their binding tags rather than by ids, so the tags are
        // cleared once they have been read.
        this.mainView.setTag(null);
        this.mainViewPreviewPlaceHolder.setTag(null);
        this.mboundView0 = (MainViewBaseBinding) bindings[2];
        // Registers the included binding as a child of this one, so that it takes part in this
        // binding's rebind work.
        this.setContainedBinding(this.mboundView0);
        this.valtaLioLayoutStub.setContainingBinding(this);
        this.notchTips.setContainingBinding(this);
        this.portraitFocusLayoutStub.setContainingBinding(this);
        this.recorderTimerLayoutStub.setContainingBinding(this);
        this.tabBarStub.setContainingBinding(this);
        this.timeLapseTipsStub.setContainingBinding(this);
        this.tipScreenAreaStub.setContainingBinding(this);
        this.treasureBoxLayoutStub.setContainingBinding(this);
        this.viewstubSettingsMenu.setContainingBinding(this);
        this.viewstubTetonFlipTipView.setContainingBinding(this);
        // Tags the root with this binding so that library lookups on the root view find it.
        setRootTag(root);
        // Forces the first executeBindings to apply the placeholder layout even if no model has
        // been set yet.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        // Assigns 0x4 outright, replacing any other bits, because a full invalidation covers them
        // all; the lock guards against setters and change callbacks running at the same time.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The included binding keeps its own flags, so it must be invalidated separately for its
        // views to refresh too.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending when this binding has any dirty bit or when the included binding reports pending
        // work; the stub bindings are not consulted here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Variable id 2 is the only one this layout declares. setVariable(2, model) stores it and
     * returns true, while any other id returns false and leaves everything untouched. A value that
     * is not a BaseUiModel fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        // The model is stored before the flag is raised, so the rebind that follows reads the new
        // value.
        this.mUiModel = UiModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners on this binding's property 2 that the model was replaced.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Called by the library when a registered observable changes. Slot 0 is the rectangle
     * registered in executeBindings, and returning true makes the library schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUiModelDynamicPreviewPlaceHolderRect((androidx.databinding.ObservableField<android.graphics.Rect>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUiModelDynamicPreviewPlaceHolderRect(androidx.databinding.ObservableField<android.graphics.Rect> UiModelDynamicPreviewPlaceHolderRect, int fieldId) {
        // fieldId 0 is what an ObservableField reports when its value is set, so replacing the
        // rectangle marks bit 0x1; other field ids are ignored.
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
        // Copying and clearing the flags inside the lock means a change that arrives during
        // binding sets fresh bits and triggers another pass, rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.huawei.camera2.ui.model.BaseUiModel uiModel = mUiModel;
        int uiModelDynamicPreviewPlaceHolderRectWidth = 0;
        int uiModelDynamicPreviewPlaceHolderRectLeft = 0;
        androidx.databinding.ObservableField<android.graphics.Rect> uiModelDynamicPreviewPlaceHolderRect = null;
        android.graphics.Rect uiModelDynamicPreviewPlaceHolderRectGet = null;
        int uiModelDynamicPreviewPlaceHolderRectTop = 0;
        int uiModelDynamicPreviewPlaceHolderRectHeight = 0;

        // The mask 0x7 spans all three bits, so any model change, rectangle change or full
        // invalidation recomputes all four values.
        if ((dirtyFlags & 0x7L) != 0) {


                // With a null model the rectangle stays null, and all four values fall through as
                // 0.
                if (uiModel != null) {
                    // read uiModel.dynamicPreviewPlaceHolderRect
                    uiModelDynamicPreviewPlaceHolderRect = uiModel.getDynamicPreviewPlaceHolderRect();
                }
                // Moves the watcher in slot 0 onto the current model's rectangle, dropping the
                // previous one; a null argument simply leaves the slot unregistered.
                updateRegistration(0, uiModelDynamicPreviewPlaceHolderRect);


                if (uiModelDynamicPreviewPlaceHolderRect != null) {
                    // read uiModel.dynamicPreviewPlaceHolderRect.get()
                    uiModelDynamicPreviewPlaceHolderRectGet = uiModelDynamicPreviewPlaceHolderRect.get();
                }


                // For a rectangle with left 10, top 20, right 110 and bottom 220, this gives width
                // 100, height 200, left 10 and top 20.
                if (uiModelDynamicPreviewPlaceHolderRectGet != null) {
                    // read uiModel.dynamicPreviewPlaceHolderRect.get().width()
                    uiModelDynamicPreviewPlaceHolderRectWidth = uiModelDynamicPreviewPlaceHolderRectGet.width();
                    // read uiModel.dynamicPreviewPlaceHolderRect.get().left
                    uiModelDynamicPreviewPlaceHolderRectLeft = uiModelDynamicPreviewPlaceHolderRectGet.left;
                    // read uiModel.dynamicPreviewPlaceHolderRect.get().top
                    uiModelDynamicPreviewPlaceHolderRectTop = uiModelDynamicPreviewPlaceHolderRectGet.top;
                    // read uiModel.dynamicPreviewPlaceHolderRect.get().height()
                    uiModelDynamicPreviewPlaceHolderRectHeight = uiModelDynamicPreviewPlaceHolderRectGet.height();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Applied whenever any bit was dirty, so a missing model or rectangle passes zeros for
            // both margins and the size.
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginTop(this.mainViewPreviewPlaceHolder, uiModelDynamicPreviewPlaceHolderRectTop);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setMarginStart(this.mainViewPreviewPlaceHolder, uiModelDynamicPreviewPlaceHolderRectLeft);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setLayoutWidth(this.mainViewPreviewPlaceHolder, uiModelDynamicPreviewPlaceHolderRectWidth);
            com.huawei.camera2.ui.util.ViewBindingAdapterExt.setLayoutHeight(this.mainViewPreviewPlaceHolder, uiModelDynamicPreviewPlaceHolderRectHeight);
        }
        // The included binding's work runs after this binding's own values are set, on every pass
        // regardless of which bits were dirty.
        ViewDataBinding.executeBindingsOn(mboundView0);
        // A stub that has not been inflated has no binding yet, so it is skipped; the same check
        // repeats for every stub proxy below.
        if(arrowImageViewStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(arrowImageViewStub.getBinding());
        }
        if(bigTextAreaStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(bigTextAreaStub.getBinding());
        }
        if(blurView.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(blurView.getBinding());
        }
        if(blurViewOut.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(blurViewOut.getBinding());
        }
        if(cameraTipLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(cameraTipLayoutStub.getBinding());
        }
        if(curveBarLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(curveBarLayoutStub.getBinding());
        }
        if(effectBarLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(effectBarLayoutStub.getBinding());
        }
        if(hugeAreaStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(hugeAreaStub.getBinding());
        }
        if(intelligenceSceneLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(intelligenceSceneLayoutStub.getBinding());
        }
        if(landscapeBoxStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(landscapeBoxStub.getBinding());
        }
        if(valtaLioLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(valtaLioLayoutStub.getBinding());
        }
        if(notchTips.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(notchTips.getBinding());
        }
        if(portraitFocusLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(portraitFocusLayoutStub.getBinding());
        }
        if(recorderTimerLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(recorderTimerLayoutStub.getBinding());
        }
        if(tabBarStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(tabBarStub.getBinding());
        }
        if(timeLapseTipsStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(timeLapseTipsStub.getBinding());
        }
        if(tipScreenAreaStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(tipScreenAreaStub.getBinding());
        }
        if(treasureBoxLayoutStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(treasureBoxLayoutStub.getBinding());
        }
        if(viewstubSettingsMenu.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(viewstubSettingsMenu.getBinding());
        }
        if(viewstubTetonFlipTipView.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(viewstubTetonFlipTipView.getBinding());
        }
    }
    /**
     * The lifecycle owner is forwarded to the included binding, so its observers follow the same
     * owner as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }
}
