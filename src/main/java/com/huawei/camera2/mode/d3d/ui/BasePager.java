/*
 * Base for guide pages that handle clicks on their own views. init runs initView before
 * addListener, so listeners attach to views that have already been found.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.content.Context;
import android.view.View;

public abstract class BasePager implements View.OnClickListener{
    public Context context;
    public void init() {
        initView();
        addListener();
    }
    public abstract  void initView();
    public abstract View getView();
    public abstract void addListener();
}
