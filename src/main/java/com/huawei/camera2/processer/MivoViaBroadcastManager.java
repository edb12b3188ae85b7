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
}
