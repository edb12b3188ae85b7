package com.huawei.camera.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

/**
 * Binding for the privacy_activity_layout_oobe layout, with a bindable resource model.
 */
public abstract class PrivacyActivityLayoutOobeBinding extends ViewDataBinding {
  /**
   * Changed only through setHwresource so the subclass can flag it dirty; null is allowed.
   */
  @Bindable
  protected HwResourceModel mHwresource;

  /**
   * Only subclasses can call this. The arguments go to ViewDataBinding unchanged, as in the
   * non-oobe binding.
   */
  protected PrivacyActivityLayoutOobeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Returns the bound resource model.
   *
   * @return the resource model, or null
   */
  @Nullable
  public HwResourceModel getHwresource() {
    // Returns the field as it stands. A direct write that skips setHwresource is never flagged
    // dirty.
    return mHwresource;
  }

  /**
   * Implementations must flag the model dirty and request a rebind.
   *
   * @param hwresource the resource model
   */
  public abstract void setHwresource(@Nullable HwResourceModel hwresource);
}
