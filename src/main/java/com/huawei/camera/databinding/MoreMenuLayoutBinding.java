/*
 * Holds typed references to the eleven views of the more-menu layout and to the uiModel variable,
 * and provides the static inflate and bind entry points that produce a binding for that layout.
 * Overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated variants, which call ViewDataBinding and cast the result to this type. The concrete
 * subclass implements setUiModel and turns the model's observable tab bar rectangle into the item
 * bar's height and top margin.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwoverscrolllayout.widget.HwOverScrollLayout;

public abstract class MoreMenuLayoutBinding extends ViewDataBinding {

    @NonNull
    public final RotateImageView btnMoreMenuDownload;

    @NonNull
    public final RotateImageView btnMoreMenuEdit;

    @NonNull
    public final RotateImageView btnMoreMenuInfo;

    @NonNull
    public final LinearLayout lytMoreMenuRecyclerView;

    @NonNull
    public final HwOverScrollLayout modeOverScrollLayout;

    @NonNull
    public final HwDotsPageIndicator modePageIndicator;

    /**
     * moreMenu is the layout root; the subclass takes it from slot 0 of its bindings array.
     */
    @NonNull
    public final LinearLayout moreMenu;

    /**
     * moreMenuItemBar is the view whose height and top margin the subclass sets from the tab bar
     * rectangle.
     */
    @NonNull
    public final LinearLayout moreMenuItemBar;

    @NonNull
    public final MoreMenuRecyclerView moreMenuRecyclerView;

    @NonNull
    public final LinearLayout parentMoreMenu;

    @NonNull
    public final HwViewPager viewPage;

    /**
     * Kept here so getUiModel works on any binding of this layout; writes go through setUiModel so
     * that the subclass can mark the model dirty.
     */
    @Bindable
    protected BaseUiModel mUiModel;

    /**
     * Parameters arrive in field order, not layout order; the subclass maps its array slots to
     * them.
     */
    protected MoreMenuLayoutBinding(Object _bindingComponent,
                                    View _root,
                                    int _localFieldCount,
                                    RotateImageView btnMoreMenuDownload,
                                    RotateImageView btnMoreMenuEdit,
                                    RotateImageView btnMoreMenuInfo,
                                    LinearLayout lytMoreMenuRecyclerView,
                                    HwOverScrollLayout modeOverScrollLayout,
                                    HwDotsPageIndicator modePageIndicator,
                                    LinearLayout moreMenu,
                                    LinearLayout moreMenuItemBar,
                                    MoreMenuRecyclerView moreMenuRecyclerView,
                                    LinearLayout parentMoreMenu,
                                    HwViewPager viewPage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnMoreMenuDownload = btnMoreMenuDownload;
        this.btnMoreMenuEdit = btnMoreMenuEdit;
        this.btnMoreMenuInfo = btnMoreMenuInfo;
        this.lytMoreMenuRecyclerView = lytMoreMenuRecyclerView;
        this.modeOverScrollLayout = modeOverScrollLayout;
        this.modePageIndicator = modePageIndicator;
        this.moreMenu = moreMenu;
        this.moreMenuItemBar = moreMenuItemBar;
        this.moreMenuRecyclerView = moreMenuRecyclerView;
        this.parentMoreMenu = parentMoreMenu;
        this.viewPage = viewPage;
    }

    @Nullable
    public BaseUiModel getUiModel() {
        return mUiModel;
    }

    /**
     * The implementation also calls notifyPropertyChanged and requests a rebind, so assigning
     * mUiModel directly would leave the views unchanged until some other dirty bit caused a pass.
     */
    public abstract void setUiModel(@Nullable BaseUiModel UiModel);

    @NonNull
    public static MoreMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MoreMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root,
                                                boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MoreMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable Object bindingComponent) {
        // The integer is the layout resource, shared by every inflate and bind overload in this
        // class.
        return (MoreMenuLayoutBinding) ViewDataBinding.inflateInternal(inflater
                , 2131558633
                , null
                , false
                , bindingComponent);
    }

    @Deprecated
    @NonNull
    public static MoreMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root,
                                                boolean attachToRoot,
                                                @Nullable Object bindingComponent) {
        return (MoreMenuLayoutBinding) ViewDataBinding.inflateInternal(inflater
                , 2131558633
                , root, attachToRoot, bindingComponent);
    }

    /**
     * Binds to a view that was already inflated from this layout.
     */
    public static MoreMenuLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreMenuLayoutBinding bind(@NonNull View view,
                                             @Nullable Object bindingComponent) {
        return (MoreMenuLayoutBinding) bind(bindingComponent
                , view
                , 2131558633);
    }
}
