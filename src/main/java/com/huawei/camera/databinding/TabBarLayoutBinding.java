/*
 * Declares the view handles and the bindable UI model for a tab bar layout, plus the static
 * factories that create the binding. Each inflate overload ends in inflateInternal, and each bind
 * overload ends in the library bind call, all with one shared layout number. The returned object
 * is the concrete subclass that implements setUiModel. The four view fields are assigned once in
 * the constructor and stay fixed.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.container.tab.TabLayoutHolder;
import com.huawei.camera2.uiservice.widget.ex.LinearLayoutEx;
import com.huawei.camera2.uiservice.widget.ex.RelativeLayoutEx;

public abstract class TabBarLayoutBinding extends ViewDataBinding {
    
    /**
     * Final view references supplied by the subclass constructor from its bindings array; they are
     * never reassigned.
     */
    @NonNull
    public final RelativeLayoutEx lytTabBar;
    @NonNull
    public final LinearLayoutEx lytTabBarFlashOptions;
    @NonNull
    public final RelativeLayout lytTabBarHolder;
    @NonNull
    public final TabLayoutHolder lytTabBarItems;

    /**
     * Set only by the subclass setter and returned by getUiModel; it may be null.
     */
    @Bindable
    protected BaseUiModel mUiModel;

    protected TabBarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayoutEx lytTabBar
        , LinearLayoutEx lytTabBarFlashOptions
        , RelativeLayout lytTabBarHolder
        , TabLayoutHolder lytTabBarItems
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lytTabBar = lytTabBar;
        this.lytTabBarFlashOptions = lytTabBarFlashOptions;
        this.lytTabBarHolder = lytTabBarHolder;
        this.lytTabBarItems = lytTabBarItems;
    }

    /**
     * The concrete version also raises the dirty flag and requests a rebind, while getUiModel
     * below just returns the field.
     */
    public abstract void setUiModel(@Nullable BaseUiModel uiModel);
    @Nullable
    public BaseUiModel getUiModel() {
        return mUiModel;
    }

    @NonNull
    public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The call just delegates with a null component.
        return inflate(inflater, null);
    }

    /**
     * Passes a null component on to the deprecated four-argument overload.
     */
    @NonNull
    public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * Both deprecated inflate overloads use the same layout number as the bind overload below; all
     * of them have to stay equal.
     */
    @Deprecated
    @NonNull
    public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<TabBarLayoutBinding>inflateInternal(inflater, 2131558783, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TabBarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<TabBarLayoutBinding>inflateInternal(inflater, 2131558783, null, false, component);
    }

    /**
     * Binds to a view that already exists instead of inflating one; the cast below expects a
     * binding made for this same layout.
     */
    public static TabBarLayoutBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static TabBarLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (TabBarLayoutBinding)bind(component, view, 2131558783);
    }

    
}
