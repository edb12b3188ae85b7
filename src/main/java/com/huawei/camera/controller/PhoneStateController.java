package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStateController extends PhoneStateListener {
    /**
     * Set by ringing or off-hook so that reaching idle reports a hangup only when a call was
     * actually seen; an idle event at startup is ignored.
     */
    private boolean flag = false;
    private TelephonyManager mTelephonyManager;

    /*
     * interface which is implemented by classes who want to receive event about
     * the state of the phone.
     */
    public interface OnPhoneStateChangedListener {
        void onCallRing();

        void onCallHook();

        void onHangup();
    }

    /**
     * A copy-on-write list lets listeners add or remove themselves from inside a callback without
     * disturbing the loop that is notifying them.
     */
    private List<OnPhoneStateChangedListener> mPhoneStateChangeListener = new CopyOnWriteArrayList<OnPhoneStateChangedListener>();

    public PhoneStateController(Activity activity) {
        mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // An exception thrown by any listener is swallowed here, so the listeners after it in the
        // list are skipped for that event.
        try {
            switch (state) {
            // Phone is idle.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (flag) {
                        notifyPhoneHangup();
                    }
                    // Cleared on every idle event so a second idle in a row does not report the
                    // hangup again.
                    flag = false;
                    break;
                // a incoming call is received and ringing.
                case TelephonyManager.CALL_STATE_RINGING:
                    flag = true;
                    notifyPhoneCallRing();
                    break;
                // a call is OFFHOOK means the call is established, Phone is not idle.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    flag = true;
                    notifyPhoneCallHook();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // failures of listeners are ignored
        }
    }

    // notify all the listeners which are registered to listen the event of phone.
    private void notifyPhoneCallRing() {
        for (OnPhoneStateChangedListener mListener : mPhoneStateChangeListener) {
            mListener.onCallRing();
        }
    }

    private void notifyPhoneCallHook() {
        for (OnPhoneStateChangedListener mListener : mPhoneStateChangeListener) {
            mListener.onCallHook();
        }
    }

    private void notifyPhoneHangup() {
        for (OnPhoneStateChangedListener mListener : mPhoneStateChangeListener) {
            mListener.onHangup();
        }
    }

    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        mPhoneStateChangeListener.add(listener);
    }

    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        mPhoneStateChangeListener.remove(listener);
    }

    /**
     * Call-state events arrive only between onResume and onPause; LISTEN_NONE stops them without
     * dropping registered listeners.
     */
    void onResume() {
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    void onPause() {
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * After this, onResume and onPause would throw, because the telephony manager reference is
     * gone.
     */
    void onDestroy() {
        mTelephonyManager = null;
        mPhoneStateChangeListener.clear();
    }
}
