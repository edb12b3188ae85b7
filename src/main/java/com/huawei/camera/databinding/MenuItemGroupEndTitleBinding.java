/*
 * Declares a binding for one layout that exposes a single title TextView and offers static
 * factories that either attach to an existing view or inflate a new one. Every factory ends in one
 * of two ViewDataBinding calls with the same layout id, and the result is cast to this type, so
 * the view must come from that layout.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class MenuItemGroupEndTitleBinding extends ViewDataBinding {
    @NonNull
    public final TextView menuItemGroupTitle;

    /**
     * The subclass calls this after it has located the views; localFieldCount is the number of
     * observable slots it will register, and its implementation passes 0.
     */
    protected MenuItemGroupEndTitleBinding(Object bindingComponent, View root, int localFieldCount, TextView menuItemGroupTitle) {
        super(bindingComponent, root, localFieldCount);
        this.menuItemGroupTitle = menuItemGroupTitle;
    }

    public static MenuItemGroupEndTitleBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemGroupEndTitleBinding bind(@NonNull View view, @Nullable Object component) {
        return (MenuItemGroupEndTitleBinding) ViewDataBinding.bind(component, view, 2131558604);
    }

    @NonNull
    public static MenuItemGroupEndTitleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, through the four-argument form with a
        // null component.
        return inflate(inflater, null);
    }

    @NonNull
    public static MenuItemGroupEndTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static MenuItemGroupEndTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal builds the views for this layout id and returns the matching binding;
        // root only supplies the parent unless attachToRoot is true.
        return (MenuItemGroupEndTitleBinding) ViewDataBinding.inflateInternal(inflater, 2131558604, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static MenuItemGroupEndTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MenuItemGroupEndTitleBinding) ViewDataBinding.inflateInternal(inflater, 2131558604, null, false, component);
    }
}
