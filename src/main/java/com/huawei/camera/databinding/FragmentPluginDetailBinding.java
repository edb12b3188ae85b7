/*
 * Base data-binding class for the plugin detail screen layout. It holds a final reference to each
 * of 21 views and one bindable HwResourceModel, and it offers static inflate and bind factories.
 * Every inflate overload ends in ViewDataBinding.inflateInternal and every bind overload ends in
 * ViewDataBinding.bind, all with the same integer layout id, so that id must change in every place
 * at once. How setHwresource applies the model to the views is left to the concrete subclass.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class FragmentPluginDetailBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout btnPluginDetail;

    @NonNull
    public final ImageView btnPluginDetailBack;

    @NonNull
    public final TextView btnPluginDetailTitle;

    @NonNull
    public final ImageView cancelDownloadButton;

    @NonNull
    public final LinearLayout cancelDownloadContainer;

    @NonNull
    public final RelativeLayout detailView;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final ProgressBar downloadProgressBar;

    @NonNull
    public final TextView introductionTitle;

    @NonNull
    public final RecyclerView pictureList;

    @NonNull
    public final ScrollView pluginContentScroll;

    @NonNull
    public final RelativeLayout pluginDescription;

    @NonNull
    public final RelativeLayout pluginDetailBase;

    @NonNull
    public final TextView pluginDetailFileInfo;

    @NonNull
    public final ImageView pluginDetailIcon;

    @NonNull
    public final TextView pluginDetailIntroduce;

    @NonNull
    public final TextView pluginDetailTitle;

    @NonNull
    public final RelativeLayout pluginDownloadContainer;

    @NonNull
    public final RatingBar pluginRat;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout progressBarLayout;

    @Nullable
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * The parameter order is fixed because subclasses pass views by position, and a reordered
     * parameter of the same type would bind the wrong view without any compile error.
     * localFieldCount goes to ViewDataBinding and tells it how many observable fields the subclass
     * tracks.
     */
    protected FragmentPluginDetailBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout btnPluginDetail, ImageView btnPluginDetailBack, TextView btnPluginDetailTitle, ImageView cancelDownloadButton, LinearLayout cancelDownloadContainer, RelativeLayout detailView, Button downloadButton, ProgressBar downloadProgressBar, TextView introductionTitle, RecyclerView pictureList, ScrollView pluginContentScroll, RelativeLayout pluginDescription, RelativeLayout pluginDetailBase, TextView pluginDetailFileInfo, ImageView pluginDetailIcon, TextView pluginDetailIntroduce, TextView pluginDetailTitle, RelativeLayout pluginDownloadContainer, RatingBar pluginRat, ProgressBar progressBar, RelativeLayout progressBarLayout) {
        super(bindingComponent, root, localFieldCount);
        this.btnPluginDetail = btnPluginDetail;
        this.btnPluginDetailBack = btnPluginDetailBack;
        this.btnPluginDetailTitle = btnPluginDetailTitle;
        this.cancelDownloadButton = cancelDownloadButton;
        this.cancelDownloadContainer = cancelDownloadContainer;
        this.detailView = detailView;
        this.downloadButton = downloadButton;
        this.downloadProgressBar = downloadProgressBar;
        this.introductionTitle = introductionTitle;
        this.pictureList = pictureList;
        this.pluginContentScroll = pluginContentScroll;
        this.pluginDescription = pluginDescription;
        this.pluginDetailBase = pluginDetailBase;
        this.pluginDetailFileInfo = pluginDetailFileInfo;
        this.pluginDetailIcon = pluginDetailIcon;
        this.pluginDetailIntroduce = pluginDetailIntroduce;
        this.pluginDetailTitle = pluginDetailTitle;
        this.pluginDownloadContainer = pluginDownloadContainer;
        this.pluginRat = pluginRat;
        this.progressBar = progressBar;
        this.progressBarLayout = progressBarLayout;
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }

    /**
     * Abstract; the annotation allows a null model.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwresource);

    @NonNull
    public static FragmentPluginDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Calls the two-argument overload with a null component, which inflates with no parent and
        // attachToRoot false.
        return inflate(inflater, null);
    }

    @NonNull
    public static FragmentPluginDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with a null binding component.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static FragmentPluginDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout under root and returns its binding, and the cast
        // narrows the result to this class.
        return (FragmentPluginDetailBinding)ViewDataBinding.inflateInternal(inflater, 2131558507, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentPluginDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument form but with no parent and attachToRoot false, so the caller
        // attaches the root view itself.
        return (FragmentPluginDetailBinding)ViewDataBinding.inflateInternal(inflater, 2131558507, null, false, component);
    }

    public static FragmentPluginDetailBinding bind(@NonNull View view) {
        // Binds an already inflated view with a null component.
        return bind(view, null);
    }

    @Deprecated
    public static FragmentPluginDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // Uses the protected ViewDataBinding.bind with the same layout id as inflate, so the view
        // should be the root of that same layout.
        return (FragmentPluginDetailBinding)bind(component, view, 2131558507);
    }
}
