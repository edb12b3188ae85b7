package com.huawei.pluginmarket.ui;

/**
 * Basic view.
 *
 * @param <T> Type of the presenter associated with the interface.
 */
public interface BaseView<T> {
    /**
     * Sets the interface associated with the presenter.
     *
     * @param presenter Interface associated with the presenter.
     */
    void setPresenter(T presenter);
}
