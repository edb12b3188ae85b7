/*
 * Holds typed references to the plugin-list fragment's views and its Hwresource model, and
 * provides static factories that inflate the layout or attach to an existing view. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with one layout constant, and bind uses the
 * same constant, so both paths yield this binding type. The subclass constructor fills the final
 * view fields once. The model changes only through the abstract setHwresource, so the subclass can
 * mark it dirty and schedule a rebind.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.androidlibary.ui.view.MultiSwipeRefreshLayout;
import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class FragmentPluginListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnPluginMarket;

  @NonNull
  public final ImageView btnPluginMarketBack;

  @NonNull
  public final TextView btnPluginMarketTitle;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RelativeLayout pluginBaseLayout;

  @NonNull
  public final RelativeLayout pluginFragmentContent;

  @NonNull
  public final RecyclerView pluginList;

  @NonNull
  public final LinearLayout pluginLvList;

  @NonNull
  public final ProgressBar pluginProgressBar;

  @NonNull
  public final MultiSwipeRefreshLayout swipeRefreshLayout;

  /**
   * Written only by the subclass setter; getHwresource reads it without touching dirty state, so
   * it is null until setHwresource has run.
   */
  @Bindable
  protected HwResourceModel mHwresource;

  /**
   * The subclass resolves each view from its mapped slots and passes them in; _localFieldCount is
   * how many observable slots the subclass registers listeners on.
   */
  protected FragmentPluginListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnPluginMarket, ImageView btnPluginMarketBack, TextView btnPluginMarketTitle,
      TextView emptyView, RelativeLayout pluginBaseLayout, RelativeLayout pluginFragmentContent,
      RecyclerView pluginList, LinearLayout pluginLvList, ProgressBar pluginProgressBar,
      MultiSwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPluginMarket = btnPluginMarket;
    this.btnPluginMarketBack = btnPluginMarketBack;
    this.btnPluginMarketTitle = btnPluginMarketTitle;
    this.emptyView = emptyView;
    this.pluginBaseLayout = pluginBaseLayout;
    this.pluginFragmentContent = pluginFragmentContent;
    this.pluginList = pluginList;
    this.pluginLvList = pluginLvList;
    this.pluginProgressBar = pluginProgressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public abstract void setHwresource(@Nullable HwResourceModel Hwresource);

  @Nullable
  public HwResourceModel getHwresource() {
    return mHwresource;
  }

  @NonNull
  public static FragmentPluginListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the Object-component overload, so the layout is inflated with no parent and is
    // not attached.
    return inflate(inflater, null);
  }

  @NonNull
  public static FragmentPluginListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static FragmentPluginListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPluginListBinding>inflateInternal(inflater, 2131558510, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentPluginListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPluginListBinding>inflateInternal(inflater, 2131558510, null, false, component);
  }

  /**
   * Binds an already inflated root view using the default (null) component.
   */
  public static FragmentPluginListBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static FragmentPluginListBinding bind(@NonNull View view, @Nullable Object component) {
    // Shares the layout constant with inflate, so a root view inflated elsewhere gets this same
    // binding type; the result is cast down from ViewDataBinding.
    return (FragmentPluginListBinding)bind(component, view, 2131558510);
  }
}
