package app.accessibility;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.camera2.utils.Log;

/**
 * vqa data helper
 *
 */
public final class VqaDataHelper {
    private static final String TAG = "VqaDataHelper";
    private Messenger serverMessenger;
    private Messenger clientMessenger;
    /**
     * Slots are margin start, margin top, height and width in that order; sendToServerData reads
     * them by these indexes.
     */
    private int[] previewParams = new int[4]; // preview position and size
    private boolean suspended = false;
    private boolean disabled = false;

    /**
     * singleton
     * @return VqaDataHelper
     */
    public static VqaDataHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Both settings are read twice, once for the log and once for the result, so a change between
     * reads can make the log disagree.
     */
    private static boolean isScreenReaderAndVqaEnabled(Context context) {
        Log.info(TAG, "isScreenReaderAndVqaEnable " + isScreenReaderEnabled(context)
                + isVqaEnabled(context));
        return isScreenReaderEnabled(context) && isVqaEnabled(context);
    }

    private static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            Log.error(TAG, "isScreenReaderEnabled: context == null");
            return false;
        }
        // A missing setting reads as 0, so only an explicit value of 1 counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_screenreader_enabled", 0) == 1;
    }

    /**
     * isVqaEnabled
     * @param context context
     * @return whether vqa is enabled in the secure settings
     */
    public static boolean isVqaEnabled(Context context) {
        if (context == null) {
            Log.error(TAG, "isVqaEnable: context == null");
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                "question_and_answer_enabled", 0) == 1;
    }

    /**
     * check that vqa is neither suspended nor disabled
     * @return whether vqa is active
     */
    public final boolean isActive() {
        return !suspended && !disabled;
    }

    /**
     * Starting needs both secure settings on and neither the suspended nor the disabled flag set.
     */
    public final boolean canStartVqa(Context context) {
        Log.info(TAG, "allowVqaStart " + isScreenReaderAndVqaEnabled(context) + isActive());
        return isScreenReaderAndVqaEnabled(context) && isActive();
    }

    /**
     * sendScreenReaderMessenger
     *
     * @param what what
     * @param previewData preview data
     */
    public final void sendScreenReaderMessage(int what, final Bundle previewData) {
        Log.info(TAG, "sendScreenReaderMessenger " + what);
        // Nothing is sent until bindMessengers has supplied both ends; the reply messenger is
        // needed so the server can answer.
        if (serverMessenger == null || clientMessenger == null) {
            Log.error(TAG, "screenReaderMessenger not bind preview");
            return;
        }
        Message msg = Message.obtain(null, what);
        if (previewData != null) {
            Log.info(TAG, "sendScreenReaderMessenger previewData " + previewData);
            msg.setData(previewData);
        }
        // The server replies through this messenger, so it must be the one bound as preview.
        msg.replyTo = clientMessenger;
        try {
            serverMessenger.send(msg);
        } catch (RemoteException e) {
            Log.error(TAG, "RemoteException raised");
        }
    }

    /**
     * sendToServerData
     *
     * @param context context
     */
    public final void sendToServerData(Context context) {
        if (!isVqaEnabled(context)) {
            return;
        }
        Bundle previewData = null;
        // With no valid params the message still goes out, just without data.
        if (previewParams == null || previewParams.length < 4) {
            Log.error(TAG, "getToServerData: params error");
        } else {
            previewData = new Bundle();
            previewData.putInt("preview_margin_start_bundle_key", previewParams[0]);
            previewData.putInt("preview_margin_top_bundle_key", previewParams[1]);
            previewData.putInt("preview_height_bundle_key", previewParams[2]);
            previewData.putInt("preview_width_bundle_key", previewParams[3]);
            Log.info(TAG, "toServerData " + previewData);
        }
        // Message code 112 is sent whether or not preview data could be built.
        sendScreenReaderMessage(112, previewData);
    }

    /**
     * bind the messenger that receives messages and the messenger used for replies
     * @param capture messenger that receives messages
     * @param preview messenger used for replies
     */
    public final void bindMessengers(Messenger capture, Messenger preview) {
        serverMessenger = capture;
        clientMessenger = preview;
    }

    /**
     * set preview params use to calc vqa preview pos and size
     * @param index index
     * @param value value
     */
    public final void setPreviewParam(int index, int value) {
        // Out of range indexes are ignored silently rather than throwing.
        if (index >= 0 && index < previewParams.length && previewParams[index] != value) {
            previewParams[index] = value;
        }
    }

    /**
     * set vqa suspended
     *
     * @param suspend boolean
     */
    public final void setSuspended(boolean suspend) {
        suspended = suspend;
    }

    /**
     * set vqa disabled
     *
     * @param disable boolean
     */
    public final void setDisabled(boolean disable) {
        disabled = disable;
    }

    /**
     * Holder class defers creation until getInstance is first called; class loading makes it
     * thread safe.
     */
    static final class Holder {
        static final VqaDataHelper INSTANCE = new VqaDataHelper();
    }
}
