package com.huawei.camera2.ui.model;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * the model for data bindings.
 */
public interface DataBindingModel {
    /**
     * update data.
     *
     * @param context the context provides a way to access system services, style and theme
     */
    void update(@NonNull Context context);
}
