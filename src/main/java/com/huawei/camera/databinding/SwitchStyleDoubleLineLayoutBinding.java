/*
 * Declares the five views and the Hwresource variable of the switch_style_double_line_layout
 * layout, plus static factories that inflate or bind it through ViewDataBinding. The root and
 * inner containers are not exposed here. The implementation keeps them privately and drives the
 * inner one from the model's padding values.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class SwitchStyleDoubleLineLayoutBinding extends ViewDataBinding {
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final ImageView menuSwitchStyleImg;
    @NonNull
    public final TextView menuSwitchStyleRemark;
    @NonNull
    public final ImageView menuSwitchStyleSpacing;
    @NonNull
    public final Switch menuSwitchStyleSwitch;
    @NonNull
    public final TextView menuSwitchStyleTitle;

    /**
     * The implementation stores the model, sets its dirty bit and requests a rebind.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    /**
     * Views are passed in field order; the implementation picks each from its slot in the bindings
     * array.
     */
    protected SwitchStyleDoubleLineLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView menuSwitchStyleImg2, TextView menuSwitchStyleRemark2, ImageView menuSwitchStyleSpacing2, Switch menuSwitchStyleSwitch2, TextView menuSwitchStyleTitle2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menuSwitchStyleImg = menuSwitchStyleImg2;
        this.menuSwitchStyleRemark = menuSwitchStyleRemark2;
        this.menuSwitchStyleSpacing = menuSwitchStyleSpacing2;
        this.menuSwitchStyleSwitch = menuSwitchStyleSwitch2;
        this.menuSwitchStyleTitle = menuSwitchStyleTitle2;
    }

    @Deprecated
    @NonNull
    public static SwitchStyleDoubleLineLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Uses inflateInternal with the layout id; attachToRoot controls whether the result is
        // added to root.
        return (SwitchStyleDoubleLineLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_style_double_line_layout, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static SwitchStyleDoubleLineLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching.
        return (SwitchStyleDoubleLineLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_style_double_line_layout, null, false, component);
    }

    /**
     * Delegates with a null component.
     */
    public static SwitchStyleDoubleLineLayoutBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static SwitchStyleDoubleLineLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view already inflated from this layout instead of inflating a new one.
        return (SwitchStyleDoubleLineLayoutBinding) ViewDataBinding.bind(component, view, R.layout.switch_style_double_line_layout);
    }

    @NonNull
    public static SwitchStyleDoubleLineLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form with a null binding component.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static SwitchStyleDoubleLineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Two-step chain: a null component, then no parent and no attachment.
        return inflate(inflater, null);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }
}
