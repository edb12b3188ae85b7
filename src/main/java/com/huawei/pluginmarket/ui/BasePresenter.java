package com.huawei.pluginmarket.ui;

/**
 * Basic presenters.
 *
 */
public interface BasePresenter {
    /**
     * To start retrieving data.
     */
    void startRetrievingData();
}
