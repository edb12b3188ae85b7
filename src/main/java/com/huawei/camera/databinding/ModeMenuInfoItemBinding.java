/*
 * Base binding for a mode information item layout. It gives typed access to a description
 * TextView, an icon, a title TextView and a plain View named viewLine, plus a bindable
 * HwResourceModel. Every inflate overload reaches ViewDataBinding.inflateInternal, and every bind
 * overload reaches ViewDataBinding.bind, with one fixed layout resource, and the result is cast to
 * this type. The concrete subclass implements setHwresource, while getHwresource just returns the
 * stored field.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class ModeMenuInfoItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView modeDesc;
    @NonNull
    public final ImageView modeIcon;
    @NonNull
    public final TextView modeTitle;
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final View viewLine;

    /**
     * The view arguments must follow the order the concrete class casts them from its bindings
     * array.
     */
    protected ModeMenuInfoItemBinding(Object bindingComponent, View view, int localFieldCount, TextView modeDesc, ImageView modeIcon, TextView modeTitle, View viewLine) {
        super(bindingComponent, view, localFieldCount);
        this.modeDesc = modeDesc;
        this.modeIcon = modeIcon;
        this.modeTitle = modeTitle;
        this.viewLine = viewLine;
    }

    @NonNull
    public static ModeMenuInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates without a parent, so the root is left unattached.
        return inflate(layoutInflater, null);
    }

    @NonNull
    public static ModeMenuInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static ModeMenuInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        // Throws ClassCastException if the layout resolves to a binding of another type.
        return (ModeMenuInfoItemBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558621, viewGroup, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ModeMenuInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Inflates with no parent and attachToRoot false.
        return (ModeMenuInfoItemBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558621, null, false, component);
    }

    public static ModeMenuInfoItemBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ModeMenuInfoItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to views already inflated from this layout rather than inflating new ones.
        return (ModeMenuInfoItemBinding) ViewDataBinding.bind(component, view, 2131558621);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        // Returns null until a model has been set, or after null is set.
        return this.mHwresource;
    }

    /**
     * Left to the concrete class, which decides which views respond to the model.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);
}
