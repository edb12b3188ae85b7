/*
 * Opens and closes one MediaStore content provider client on a background handler thread. Each
 * public call drops any queued bind or unbind before posting its own, so only the latest request
 * runs. The client field is only touched by those posted tasks.
 */
package com.huawei.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Handler;
import android.provider.MediaStore;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * Tool for bind provider.
 */
public class BindProviderUtil {
    private static final String TAG = "BindProviderUtil";

    private ContentProviderClient mMediaProviderClient;

    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());

    private void bindProvider(Context context) {
        Log appSceneProvider = Log.begin(TAG, "bindProvider");
        if (mMediaProviderClient == null) {
            // Acquiring only when no client is held keeps repeated binds from opening extra
            // clients.
            mMediaProviderClient = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        }
        appSceneProvider.end();
    }

    private void unbindProvider() {
        Log appSceneProvider = Log.begin(TAG, "unbindProvider");
        if (mMediaProviderClient != null) {
            mMediaProviderClient.close();
            // Clearing the field after close lets a later bind acquire a fresh client.
            mMediaProviderClient = null;
        }
        appSceneProvider.end();
    }

    /**
     * MediaProviders are bound.
     *
     * @param context is android context.
     */
    public void bindProviders(Context context) {
        // clear, other task.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> bindProvider(context));
    }

    /**
     * MediaProviders are Unbound.
     */
    public void unbindProviders() {
        // cancel other task.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> unbindProvider());
    }
}
