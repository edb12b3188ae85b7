package com.huawei.camera.util;

/**
 * Callback for the network dialog shown by NetworkDialogUtil.showDialog().
 */
public interface NetworkDialogCallback {

    /**
     * getOpenNetworkContentStringId.
     *
     * @return string res id of the content shown when the network is to be opened
     */
    public int getOpenNetworkContentStringId();

    /**
     * getUseNetworkContentStringId.
     *
     * @return string res id of the content shown when the network is to be used
     */
    public int getUseNetworkContentStringId();

    /**
     * doPositiveClick. positive button callback.
     */
    public void doPositiveClick();

    /**
     * doNegativeClick. negative button and cancel callback.
     */
    public void doNegativeClick();

    /**
     * doNotRemind.don't remind callback.
     * 
     * @param on
     *            remind checked
     */
    public void doNotRemind(boolean on);
}
