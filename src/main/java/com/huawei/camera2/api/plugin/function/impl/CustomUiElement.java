package com.huawei.camera2.api.plugin.function.impl;

import android.view.View;

import com.huawei.camera2.api.plugin.function.CustomElementInterface;

/**
 * a specified ui element of capture screen, application can customize the layout for the ui element
 * 如果界面显示不满足通用显示的标准，需要传递一个自定义的UiElement给调用方，以使调用方可以加载自定义的view
 */

public class CustomUiElement extends UiElement implements CustomElementInterface {
    /**
     * All views start null; the caller decides what to do when one is missing.
     */
    private View view = null;

    private View childView = null;

    private View secondChildView = null;

    /**
     * get the child view
     *
     * @return the child view setup by the application
     */
    @Override
    public View getChildView() {
        // Returns the submenu view given to setChildView, or null if none was set.
        return this.childView;
    }

    @Override
    public View getSecondChildView() {
        // Returns the view set by setSecondChild, or null.
        return secondChildView;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * set the ui element of camera application
     *
     * @param child the subView (submenu view)
     * @return this customized ui element
     */
    public CustomUiElement setChildView(View child) {
        this.childView = child;
        return this;
    }

    /**
     * set the second child
     *
     * @param secondChild second child
     * @return CustomUiElement
     */
    public CustomUiElement setSecondChild(View secondChild) {
        this.secondChildView = secondChild;
        return this;
    }

    /**
     * set the ui element of camera application
     *
     * @param uiView the main view (submenu container view)
     * @return this customized ui element
     */
    public CustomUiElement setView(View uiView) {
        // The main view is kept apart from the child views and can be set alone.
        this.view = uiView;
        return this;
    }
}
