package com.huawei.camera.controller;

/**
 * IFlipTipViewController.
 */
public interface IFlipTipViewController {

    /**
     * refresh flip tip view content.
     */
    public void refresh() ;

    /**
     * onPause.
     */
    public void onPause();

}
