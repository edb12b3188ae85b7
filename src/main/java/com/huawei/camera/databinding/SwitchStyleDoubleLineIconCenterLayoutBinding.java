/*
 * Holds typed references to the six views of the switch_style_double_line_icon_center_layout
 * layout: background container, icon, spacing image, title, remark and switch. No bindable
 * variable is declared. The class is a view holder plus static factories that inflate or bind the
 * layout through ViewDataBinding and cast the result to this type.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class SwitchStyleDoubleLineIconCenterLayoutBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout itemBackground;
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
     * Parameters arrive in field order, not slot order; the subclass reorders its bindings array
     * to match.
     */
    protected SwitchStyleDoubleLineIconCenterLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout itemBackground2, ImageView menuSwitchStyleImg2, TextView menuSwitchStyleRemark2, ImageView menuSwitchStyleSpacing2, Switch menuSwitchStyleSwitch2, TextView menuSwitchStyleTitle2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemBackground = itemBackground2;
        this.menuSwitchStyleImg = menuSwitchStyleImg2;
        this.menuSwitchStyleRemark = menuSwitchStyleRemark2;
        this.menuSwitchStyleSpacing = menuSwitchStyleSpacing2;
        this.menuSwitchStyleSwitch = menuSwitchStyleSwitch2;
        this.menuSwitchStyleTitle = menuSwitchStyleTitle2;
    }

    @Deprecated
    @NonNull
    public static SwitchStyleDoubleLineIconCenterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates under root; attachToRoot decides whether the new view is added to it.
        return (SwitchStyleDoubleLineIconCenterLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_style_double_line_icon_center_layout, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static SwitchStyleDoubleLineIconCenterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the returned view is not attached to any view group.
        return (SwitchStyleDoubleLineIconCenterLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_style_double_line_icon_center_layout, null, false, component);
    }

    /**
     * Delegates with a null component.
     */
    public static SwitchStyleDoubleLineIconCenterLayoutBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static SwitchStyleDoubleLineIconCenterLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an existing view inflated from this layout rather than inflating a new one.
        return (SwitchStyleDoubleLineIconCenterLayoutBinding) ViewDataBinding.bind(component, view, R.layout.switch_style_double_line_icon_center_layout);
    }

    @NonNull
    public static SwitchStyleDoubleLineIconCenterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies a null component to the four-argument overload.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static SwitchStyleDoubleLineIconCenterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Chains to the two-argument overload, which inflates without a parent.
        return inflate(inflater, null);
    }
}
