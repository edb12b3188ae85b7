/*
 * Declares the data-binding type for the camera's main view layout, with one final field for each
 * view in it. Stub-backed views are held as ViewStubProxy objects, and views already in the tree
 * are held as their concrete classes. A concrete subclass looks up those views and hands them to
 * the constructor exactly once, in parameter order. The static inflate and bind factories all go
 * through ViewDataBinding with the same numeric id and cast the result to this type. The single
 * bindable variable is the UI model: getUiModel reads it, and the subclass's setUiModel writes it
 * and schedules a rebind.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.huawei.camera2.ui.container.PreviewLayout;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenuHolderView;
import com.huawei.camera2.ui.element.AntiColorView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.page.MainViewPage;

/**
 * Abstract so that the concrete subclass can supply the view lookup, the dirty tracking and
 * executeBindings, while callers only depend on these public fields and the factories.
 */
public abstract class MainViewBinding extends ViewDataBinding {
    /**
     * Fields typed ViewStubProxy wrap stubs whose view and binding appear only after inflation, so
     * callers must check or inflate before using them; every other field is a view that already
     * exists when the binding is built.
     */
    @NonNull
    public final ViewStubProxy arrowImageViewStub;
    @NonNull
    public final RelativeLayout baliSubScreenThumbnailViewHolder;
    @NonNull
    public final View bgMaskVlogPanel;
    @NonNull
    public final ViewStubProxy bigTextAreaStub;
    @NonNull
    public final ViewStubProxy blurView;
    @NonNull
    public final ViewStubProxy blurViewOut;
    @NonNull
    public final RelativeLayout bubbleTipHolder;
    @NonNull
    public final ViewStubProxy cameraTipLayoutStub;
    @NonNull
    public final RelativeLayout curveBarLayoutHolder;
    @NonNull
    public final ViewStubProxy curveBarLayoutStub;
    @NonNull
    public final ViewStubProxy effectBarLayoutStub;
    @NonNull
    public final AntiColorView footBlackBackground;
    @NonNull
    public final View frontZalnoRiaFootblackMask;
    @NonNull
    public final View frontZalnoRiaHeadblackMask;
    @NonNull
    public final AntiColorView fullBlackBackground;
    @NonNull
    public final FrameLayout fullPageArea;
    @NonNull
    public final FullScreenPage fullScreenPage;
    @NonNull
    public final AntiColorView halfFoldOperationArea;
    @NonNull
    public final AntiColorView headBlackBackground;
    @NonNull
    public final ViewStubProxy hugeAreaStub;
    @NonNull
    public final ViewStubProxy intelligenceSceneLayoutStub;
    @NonNull
    public final RelativeLayout intelligenceScrollBarLayoutContainer;
    @NonNull
    public final ViewStubProxy landscapeBoxStub;
    @NonNull
    public final View lightLeakMask;
    /**
     * In the subclass this is slot 0 of the mapped bindings array, the root of the layout itself.
     */
    @NonNull
    public final MainViewPage mainView;
    /**
     * The one view whose layout the model drives: the subclass sets its top and start margins,
     * width and height from the model's placeholder rectangle on each bind.
     */
    @NonNull
    public final RelativeLayout mainViewPreviewPlaceHolder;
    @NonNull
    public final MoreMenuHolderView moreMenuHolder;
    @NonNull
    public final ViewStubProxy valtaLioLayoutStub;
    @NonNull
    public final ViewStubProxy notchTips;
    @NonNull
    public final ViewStubProxy portraitFocusLayoutStub;
    @NonNull
    public final PreviewLayout previewArea;
    @NonNull
    public final AntiColorView previewBottomMask;
    @NonNull
    public final View previewDisableCover;
    @NonNull
    public final AntiColorView previewLeftMask;
    @NonNull
    public final AntiColorView previewRightMask;
    @NonNull
    public final AntiColorView previewTopMask;
    @NonNull
    public final ViewStubProxy recorderTimerLayoutStub;
    @NonNull
    public final FrameLayout secondMoreMenuHolder;
    @NonNull
    public final View surfaceViewLeakCover;
    @NonNull
    public final ViewStubProxy tabBarStub;
    @NonNull
    public final ViewStubProxy timeLapseTipsStub;
    @NonNull
    public final ViewStubProxy tipScreenAreaStub;
    @NonNull
    public final ViewStubProxy treasureBoxLayoutStub;
    @NonNull
    public final ViewStubProxy viewstubSettingsMenu;
    @NonNull
    public final ViewStubProxy viewstubTetonFlipTipView;

    /**
     * Protected so the subclass setter can write it directly; it stays null until setUiModel is
     * first called, and a null model makes the subclass bind zeros into the placeholder.
     */
    @Bindable
    protected BaseUiModel mUiModel;

    /**
     * localFieldCount is how many observables the binding may watch at once; the subclass passes
     * 1, for the placeholder rectangle. Arguments must arrive in exactly the order of the fields,
     * because each one is stored without any check.
     */
    protected MainViewBinding(Object bindingComponent, View root, int localFieldCount,
                              ViewStubProxy arrowImageViewStub, RelativeLayout baliSubScreenThumbnailViewHolder,
                              View bgMaskVlogPanel, ViewStubProxy bigTextAreaStub, ViewStubProxy blurView,
                              ViewStubProxy blurViewOut, RelativeLayout bubbleTipHolder,
                              ViewStubProxy cameraTipLayoutStub, RelativeLayout curveBarLayoutHolder,
                              ViewStubProxy curveBarLayoutStub, ViewStubProxy effectBarLayoutStub,
                              AntiColorView footBlackBackground, View frontZalnoRiaFootblackMask,
                              View frontZalnoRiaHeadblackMask, AntiColorView fullBlackBackground,
                              FrameLayout fullPageArea, FullScreenPage fullScreenPage,
                              AntiColorView halfFoldOperationArea, AntiColorView headBlackBackground,
                              ViewStubProxy hugeAreaStub, ViewStubProxy intelligenceSceneLayoutStub,
                              RelativeLayout intelligenceScrollBarLayoutContainer,
                              ViewStubProxy landscapeBoxStub, View lightLeakMask, MainViewPage mainView,
                              RelativeLayout mainViewPreviewPlaceHolder, MoreMenuHolderView moreMenuHolder,
                              ViewStubProxy valtaLioLayoutStub, ViewStubProxy notchTips,
                              ViewStubProxy portraitFocusLayoutStub, PreviewLayout previewArea,
                              AntiColorView previewBottomMask, View previewDisableCover,
                              AntiColorView previewLeftMask, AntiColorView previewRightMask,
                              AntiColorView previewTopMask, ViewStubProxy recorderTimerLayoutStub,
                              FrameLayout secondMoreMenuHolder, View surfaceViewLeakCover, ViewStubProxy tabBarStub,
                              ViewStubProxy timeLapseTipsStub, ViewStubProxy tipScreenAreaStub,
                              ViewStubProxy treasureBoxLayoutStub, ViewStubProxy viewstubSettingsMenu,
                              ViewStubProxy viewstubTetonFlipTipView) {
        // Must run first; the base class stores the root and the binding component and sets up the
        // watcher slots before any field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.arrowImageViewStub = arrowImageViewStub;
        this.baliSubScreenThumbnailViewHolder = baliSubScreenThumbnailViewHolder;
        this.bgMaskVlogPanel = bgMaskVlogPanel;
        this.bigTextAreaStub = bigTextAreaStub;
        this.blurView = blurView;
        this.blurViewOut = blurViewOut;
        this.bubbleTipHolder = bubbleTipHolder;
        this.cameraTipLayoutStub = cameraTipLayoutStub;
        this.curveBarLayoutHolder = curveBarLayoutHolder;
        this.curveBarLayoutStub = curveBarLayoutStub;
        this.effectBarLayoutStub = effectBarLayoutStub;
        this.footBlackBackground = footBlackBackground;
        this.frontZalnoRiaFootblackMask = frontZalnoRiaFootblackMask;
        this.frontZalnoRiaHeadblackMask = frontZalnoRiaHeadblackMask;
        this.fullBlackBackground = fullBlackBackground;
        this.fullPageArea = fullPageArea;
        this.fullScreenPage = fullScreenPage;
        this.halfFoldOperationArea = halfFoldOperationArea;
        this.headBlackBackground = headBlackBackground;
        this.hugeAreaStub = hugeAreaStub;
        this.intelligenceSceneLayoutStub = intelligenceSceneLayoutStub;
        this.intelligenceScrollBarLayoutContainer = intelligenceScrollBarLayoutContainer;
        this.landscapeBoxStub = landscapeBoxStub;
        this.lightLeakMask = lightLeakMask;
        this.mainView = mainView;
        this.mainViewPreviewPlaceHolder = mainViewPreviewPlaceHolder;
        this.moreMenuHolder = moreMenuHolder;
        this.valtaLioLayoutStub = valtaLioLayoutStub;
        this.notchTips = notchTips;
        this.portraitFocusLayoutStub = portraitFocusLayoutStub;
        this.previewArea = previewArea;
        this.previewBottomMask = previewBottomMask;
        this.previewDisableCover = previewDisableCover;
        this.previewLeftMask = previewLeftMask;
        this.previewRightMask = previewRightMask;
        this.previewTopMask = previewTopMask;
        this.recorderTimerLayoutStub = recorderTimerLayoutStub;
        this.secondMoreMenuHolder = secondMoreMenuHolder;
        this.surfaceViewLeakCover = surfaceViewLeakCover;
        this.tabBarStub = tabBarStub;
        this.timeLapseTipsStub = timeLapseTipsStub;
        this.tipScreenAreaStub = tipScreenAreaStub;
        this.treasureBoxLayoutStub = treasureBoxLayoutStub;
        this.viewstubSettingsMenu = viewstubSettingsMenu;
        this.viewstubTetonFlipTipView = viewstubTetonFlipTipView;
    }

    /**
     * Passes a null binding component and delegates to the four-argument overload, so a non-null
     * root with attachToRoot true adds the inflated tree to that parent.
     */
    @NonNull
    public static MainViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The two-argument call resolves to inflate(LayoutInflater, Object), so the result has no
     * parent and is not attached anywhere.
     */
    @NonNull
    public static MainViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    /**
     * inflateInternal inflates the layout for the constant and builds its binding; the cast
     * assumes the library returns this type for that id.
     */
    @Deprecated
    @NonNull
    public static MainViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (MainViewBinding) ViewDataBinding.inflateInternal(inflater, 2131558581, root, attachToRoot, bindingComponent);
    }

    /**
     * Same as the four-argument overload with no parent and attachToRoot fixed to false.
     */
    @Deprecated
    @NonNull
    public static MainViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (MainViewBinding) ViewDataBinding.inflateInternal(inflater, 2131558581, null, false, bindingComponent);
    }

    /**
     * Binds a view tree that is already inflated instead of inflating a new one, with no binding
     * component.
     */
    public static MainViewBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MainViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of this same layout, since the library builds the binding from
        // the given id and the result is cast to this type.
        return (MainViewBinding) ViewDataBinding.bind(bindingComponent, view, 2131558581);
    }

    /**
     * Returns whatever setUiModel last stored, null included.
     */
    @Nullable
    public BaseUiModel getUiModel() {
        return mUiModel;
    }

    /**
     * Implementations must store the model, mark it dirty and request a rebind, so that the
     * placeholder rectangle is read again.
     */
    public abstract void setUiModel(@Nullable BaseUiModel uiModel);
}
