package com.huawei.camera2.function.abnormalsdcarddetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.sdcard.SdCardCidReader;
import app.sdcard.SdCardRotateCallbacks;

/**
 * Receives abnormal sd card broadcasts and forwards them to the attached plugin.
 *
 */
public final class AbnormalSdCardBroadcastController {
    /**
     * The default int value
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Static handler bound to the main looper, so the receiver and the plugin state it reads are
     * touched on the main thread only.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) { // lint !e401
        @Override // lint !e401
        public final void handleMessage(Message msg) { // lint !e401
            switch (msg.what) {
                // MSG_SD_ABNORMAL
                case 1001:
                    LogHelper.logDebugWithBuilder(
                            new StringBuilder("handleMessage: MSG_SD_ABNORMAL isPluginAttached="),
                            isPluginAttached, "AbnormalSdCardBroadcastController");
                    // Message 1001 is the only handled one; with a plugin attached it goes
                    // straight to the callback, otherwise the cid is saved for the next attach.
                    if (isPluginAttached) {
                        if (notifyCallback != null) {
                            notifyCallback.onAbnormalSdCardNotify(); // lint !e506
                        }
                    } else {
                        // No plugin attached: remember the cid of the abnormal sd card for the next attach
                        String cid = SdCardCidReader.readSdCardCid(); // lint !e506
                        // An empty or missing cid is not stored, which leaves any earlier saved
                        // value in place.
                        if (cid != null && cid.length() != 0) {
                            PreferencesUtil.writeString("persist_forever",
                                    "abnormal_sdcard_cid", cid); // lint !e506
                        }
                    }
                    break;
                default:
                    Log.verbose("AbnormalSdCardBroadcastController",
                            "Unhandled message: " + msg.what);
            }
        }
    };
    /**
     * Static state shared by every function instance; the last attach or detach wins.
     */
    private static boolean isPluginAttached;

    private static AbnormalSdCardNotifyCallback notifyCallback;

    /**
     * @param callback callback notified when an abnormal sd card is reported
     */
    public static void setNotifyCallback(AbnormalSdCardNotifyCallback callback) {
        // Null is allowed and disables notification; detach passes null.
        notifyCallback = callback;
    }

    /**
     *set  attach plugin true.
     */
    public static void attachPlugin() {
        isPluginAttached = true;
    }

    /**
     * set attach plugin false.
     */
    public static void detachPlugin() {
        isPluginAttached = false;
    }

    /**
     * Broadcast receiver for abnormal sd card.<br>
     */
    public static class AbnormalSdCardBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.error("AbnormalSdCardBroadcastReceiver", "intent is null");
                return;
            }

            SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();
            Log.debug("AbnormalSdCardBroadcastReceiver", "onReceive intent=" + safeIntent
                    + " action=" + action);

            // Only this action is handled; any other broadcast is ignored.
            if ("com.huawei.storage.MEDIA_ABNORMAL_SD".equals(action)) {
                int state = safeIntent.getIntExtra("android.os.storage.extra.VOLUME_NEW_STATE",
                        DEFAULT_VALUE);
                // States outside 21 to 26, including the default 0 when the extra is absent, send
                // no message.
                if (state >= 21 && state <= 26) {
                    Log.debug("AbnormalSdCardBroadcastReceiver", "send MSG_SD_ABNORMAL");
                    // Posting moves the work off the receiver callback onto the main looper.
                    handler.sendEmptyMessage(1001);
                }
            }
        }
    }

    /**
     * Callback for when received broadcast
     * The interface will be called when an abnormal sd card is reported.<br>
     *
     */
    public interface AbnormalSdCardNotifyCallback {
        /**
         * callback method
         */
        void onAbnormalSdCardNotify();
    }
}
