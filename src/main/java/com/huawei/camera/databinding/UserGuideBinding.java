/*
 * Declares a typed binding for the user_guide layout: fourteen public view references (image
 * views, texts, buttons, a scroll view and layout containers) and a bindable HwResourceModel.
 * Callers get an instance through the static bind or inflate overloads, which all resolve to
 * ViewDataBinding.bind or inflateInternal with R.layout.user_guide and cast the result. The
 * generated subclass fills the view fields from its mapped view array and implements setHwresource
 * so that changes to the model reach the buttons layout.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class UserGuideBinding extends ViewDataBinding {
    @NonNull
    public final ImageView spacingGuide;
    @NonNull
    public final ImageView userGuideBgImageView;
    @NonNull
    public final LinearLayout userGuideButtonsLayout;
    @NonNull
    public final TextView userGuideDetailText;
    @NonNull
    public final ImageView userGuideImageView;
    @NonNull
    public final RelativeLayout userGuideImageViewContainer;
    @NonNull
    public final UserGuideLayout userGuideLayout;
    @NonNull
    public final Button userGuideLeftButton;
    @NonNull
    public final Button userGuideRightButton;
    @NonNull
    public final ScrollView userGuideScroll;
    @NonNull
    public final LinearLayout userGuideTextContainer;
    @NonNull
    public final LinearLayout userGuideTextLayout;
    @NonNull
    public final TextView userGuideTitle;
    @NonNull
    public final View userGuideTitleMarginTopHolder;
    /**
     * Holds the model last given to setHwresource; the subclass reads its two observable float
     * values on each binding pass.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * Assigns each view in parameter order; the subclass picks which mapped array slot feeds each
     * parameter, so adding or reordering a view means changing both signatures together.
     */
    protected UserGuideBinding(Object bindingComponent, View view, int localFieldCount, ImageView spacingGuide, ImageView userGuideBgImageView, LinearLayout userGuideButtonsLayout, TextView userGuideDetailText, ImageView userGuideImageView, RelativeLayout userGuideImageViewContainer, UserGuideLayout userGuideLayout, Button userGuideLeftButton, Button userGuideRightButton, ScrollView userGuideScroll, LinearLayout userGuideTextContainer, LinearLayout userGuideTextLayout, TextView userGuideTitle, View userGuideTitleMarginTopHolder) {
        super(bindingComponent, view, localFieldCount);
        this.spacingGuide = spacingGuide;
        this.userGuideBgImageView = userGuideBgImageView;
        this.userGuideButtonsLayout = userGuideButtonsLayout;
        this.userGuideDetailText = userGuideDetailText;
        this.userGuideImageView = userGuideImageView;
        this.userGuideImageViewContainer = userGuideImageViewContainer;
        this.userGuideLayout = userGuideLayout;
        this.userGuideLeftButton = userGuideLeftButton;
        this.userGuideRightButton = userGuideRightButton;
        this.userGuideScroll = userGuideScroll;
        this.userGuideTextContainer = userGuideTextContainer;
        this.userGuideTextLayout = userGuideTextLayout;
        this.userGuideTitle = userGuideTitle;
        this.userGuideTitleMarginTopHolder = userGuideTitleMarginTopHolder;
    }

    public static UserGuideBinding bind(@NonNull View view) {
        // Delegates with a null component; the view must be the root of a user_guide layout for
        // the cast to hold.
        return bind(view, null);
    }

    @Deprecated
    public static UserGuideBinding bind(@NonNull View view, @Nullable Object component) {
        return (UserGuideBinding) ViewDataBinding.bind(component, view, R.layout.user_guide);
    }

    @NonNull
    public static UserGuideBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent and no attachment, through the component overload with a null
        // component.
        return inflate(layoutInflater, null);
    }

    @NonNull
    public static UserGuideBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Lets viewGroup supply layout params; with attachToRoot false the inflated view is not
        // added to it.
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static UserGuideBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        return (UserGuideBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.user_guide, viewGroup, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static UserGuideBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Same as the four-argument overload with a null parent and attachToRoot false.
        return (UserGuideBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.user_guide, null, false, component);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        // Null until setHwresource is first called.
        return this.mHwresource;
    }

    /**
     * Left abstract so the generated subclass can mark the model dirty and schedule a rebind
     * whenever it changes.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);
}
