package com.huawei.camera.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera.util.Log;

/**
 * Receives the storage broadcasts (media mounted, unmounted, ejected, removed, scanned) and hands
 * them to a StorageChangedListener: a change of the storage itself as storageChanged(action), the
 * end of a media scan as updateStorage().
 */
public class StorageChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "StorageChangeReceiver";

    /**
     * Told of the storage broadcasts.
     */
    public interface StorageChangedListener {
        /**
         * A storage was mounted, unmounted, ejected or removed.
         *
         * @param action the broadcast's action
         */
        void storageChanged(String action);

        /**
         * The storage's content changed: its free space should be read again.
         */
        void updateStorage();
    }

    private final StorageChangedListener mListener;

    /**
     * Creates the receiver for a listener.
     *
     * @param listener the listener told of each broadcast
     */
    public StorageChangeReceiver(StorageChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive " + action);
        // A finished media scan changes only the content, so it asks for free space to be read
        // again rather than reporting a storage change.
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            mListener.updateStorage();
        } else {
            // Every other action, a null one included, is passed on as a storage change without
            // being checked here.
            mListener.storageChanged(action);
        }
    }
}
