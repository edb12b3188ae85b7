/*
 * Declares the view handles and the hwresource model slot for the mode-menu information page
 * layout, plus the static entry points that create a binding either by inflating that layout or by
 * attaching to a view already inflated from it. Each inflate and bind overload without a component
 * argument forwards DataBindingUtil's default component to the deprecated variant. Those variants
 * call ViewDataBinding and cast the result to this type. The concrete subclass supplies
 * setHwresource and the logic that turns the model into margins.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.ui.container.modeswitch.view.modeinfo.ModeMenuInfoPage;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.model.HwResourceExtModel;

public abstract class ModeMenuInfoPageBinding extends ViewDataBinding {

    @NonNull
    public final ImageView btnModeMenuInformationBack;

    @NonNull
    public final TextView btnModeMenuInformationTitle;

    @NonNull
    public final ModeMenuInfoPage layoutModeMenuInformation;

    @NonNull
    public final OrientationLinearLayout modeInfoOrientationLayout;

    @NonNull
    public final LinearLayout modeMenuInfoLayout;

    @NonNull
    public final CustomFlingListView modeMenuInformationList;

    /**
     * Read by getHwresource and replaced only through the subclass's setHwresource, which also
     * marks the change for rebinding.
     */
    @Bindable
    protected HwResourceExtModel mHwresource;

    /**
     * Called by the subclass with views it has already looked up; _localFieldCount is the number
     * of observables that subclass tracks.
     */
    protected ModeMenuInfoPageBinding(Object _bindingComponent,
                                      View _root,
                                      int _localFieldCount,
                                      ImageView btnModeMenuInformationBack,
                                      TextView btnModeMenuInformationTitle,
                                      ModeMenuInfoPage layoutModeMenuInformation,
                                      OrientationLinearLayout modeInfoOrientationLayout,
                                      LinearLayout modeMenuInfoLayout,
                                      CustomFlingListView modeMenuInformationList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnModeMenuInformationBack = btnModeMenuInformationBack;
        this.btnModeMenuInformationTitle = btnModeMenuInformationTitle;
        this.layoutModeMenuInformation = layoutModeMenuInformation;
        this.modeInfoOrientationLayout = modeInfoOrientationLayout;
        this.modeMenuInfoLayout = modeMenuInfoLayout;
        this.modeMenuInformationList = modeMenuInformationList;
    }

    @Nullable
    public HwResourceExtModel getHwresource() {
        return mHwresource;
    }

    /**
     * The implementation in ModeMenuInfoPageBindingImpl stores the model, sets a dirty bit,
     * notifies listeners and requests a rebind so the back button margin follows the model.
     */
    public abstract void setHwresource(@Nullable HwResourceExtModel Hwresource);

    @NonNull
    public static ModeMenuInfoPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ModeMenuInfoPageBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root,
                                                  boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ModeMenuInfoPageBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable Object bindingComponent) {
        // The integer is the layout resource to inflate, shared by every inflate and bind overload
        // in this class.
        return (ModeMenuInfoPageBinding) ViewDataBinding.inflateInternal(inflater
                , 2131558622
                , null
                , false
                , bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ModeMenuInfoPageBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root,
                                                  boolean attachToRoot,
                                                  @Nullable Object bindingComponent) {
        return (ModeMenuInfoPageBinding) ViewDataBinding.inflateInternal(inflater
                , 2131558622
                , root, attachToRoot, bindingComponent);
    }

    /**
     * Attaches to a view already inflated from this layout instead of inflating a new one.
     */
    public static ModeMenuInfoPageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ModeMenuInfoPageBinding bind(@NonNull View view,
                                               @Nullable Object bindingComponent) {
        // Uses the same layout resource as the inflate overloads.
        return (ModeMenuInfoPageBinding) bind(bindingComponent
                , view
                , 2131558622);
    }
}
