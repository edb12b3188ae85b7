package com.huawei.camera2.processer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.camera2.utils.Log;

/**
 * Sends in-process broadcasts for item clicks, deletions and resets to local receivers.
 */
public class MivoViaBroadcastManager {
    private static final String TAG = MivoViaBroadcastManager.class.getSimpleName();
    private LocalBroadcastManager mLocalBroadcastManager;


    public MivoViaBroadcastManager(Context context) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void onItemClicked(String path, String value){
        Log.begin(TAG,"onItemClicked: path is " + path +", value is " + value);
        // The action string is the contract with receivers; note that reset is sent as "onReset".
        Intent intent = new Intent("onItemClicked");
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // Flag carries the send time in milliseconds, making each broadcast's extras differ even
        // for repeated identical path and value.
        bundle.putString("Flag", String.valueOf(System.currentTimeMillis()));
        bundle.putString("value",value);
        intent.putExtras(bundle);
        mLocalBroadcastManager.sendBroadcast(intent);
        Log.end(TAG,"onItemClicked");
    }
    public void onItemDeleted(String path, String value){
        Log.begin(TAG,"onItemDeleted: path is " + path +", value is " + value);
        Intent intent = new Intent("onItemDeleted");
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("Flag", String.valueOf(System.currentTimeMillis()));
        bundle.putString("value",value);
        intent.putExtras(bundle);
        mLocalBroadcastManager.sendBroadcast(intent);
        Log.end(TAG,"onItemDeleted");
    }
    public void onItemReset(String path, String value){
        Log.begin(TAG,"onItemReset: path is " + path +", value is " + value);
        // Action name differs from the method name; receivers must listen for "onReset".
        Intent intent = new Intent("onReset");
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("Flag", String.valueOf(System.currentTimeMillis()));
        bundle.putString("value",value);
        intent.putExtras(bundle);
        mLocalBroadcastManager.sendBroadcast(intent);
        Log.end(TAG,"onItemReset");
    }

    /**
     * Tells the receivers to clear the current material, with an empty path and value.
     */
    public void onItemReset() {
        onItemReset("", "");
    }

    /**
     * Tells the receivers that a material's download is done and it can be used.
     *
     * @param path the material's local path
     * @param value the material's value
     */
    public void onItemDownloadReady(String path, String value) {
        Log.begin(TAG, "onItemDownloadReady: path is " + path + ", value is " + value);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("value", value);
        send("onItemDownloadReady", bundle);
        Log.end(TAG, "onItemDownloadReady");
    }

    /**
     * Tells the receivers that the update remind of a material tab is shown or hidden.
     *
     * @param tabName the value the remind is for
     * @param isDisplay true when the remind is shown
     */
    public void onItemUpdateRemind(String tabName, boolean isDisplay) {
        Log.begin(TAG, "onItemUpdateRemind: " + tabName + ", isDisplay is " + isDisplay);
        Bundle bundle = new Bundle();
        bundle.putString("onItemUpdateRemindTabName", tabName);
        bundle.putBoolean("onItemUpdateRemindShown", isDisplay);
        send("onItemUpdateRemind", bundle);
        Log.end(TAG, "onItemUpdateRemind");
    }

    /**
     * Tells the receivers that the material tab was shown or hidden.
     *
     * @param isTabVisible true when the tab is shown
     */
    public void setOnItemTabVisibilityChanged(boolean isTabVisible) {
        Log.begin(TAG, "isTabVisibilityChanged: " + isTabVisible);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTabVisible", isTabVisible);
        send("isTabVisibilityChanged", bundle);
        Log.end(TAG, "isTabVisibilityChanged");
    }

    /**
     * Sends the action with its extras and the send time as "Flag", as the other broadcasts do.
     */
    private void send(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        bundle.putString("Flag", String.valueOf(System.currentTimeMillis()));
        intent.putExtras(bundle);
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
