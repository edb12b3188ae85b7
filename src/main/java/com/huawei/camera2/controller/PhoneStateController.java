/*
 * Tracks the telephony call state and tells registered listeners when a call rings, is picked up
 * or ends. The constructor obtains the TelephonyManager; startListening subscribes to call-state
 * changes and stopListening unsubscribes. release drops the manager, so both of those calls become
 * no-ops afterwards. onCallStateChanged keeps an inCall flag so that a hang-up is reported only
 * after a ringing or off-hook state.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 来电接听管理
 */
public final class PhoneStateController extends PhoneStateListener {
    private TelephonyManager telephonyManager;
    private boolean inCall = false;
    /**
     * Listeners live in a copy-on-write list, so adding or removing one during a notification loop
     * does not disturb that loop.
     */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public PhoneStateController(@NonNull Activity activity) {
        if (activity != null) {
            // "phone" is the telephony system service name; for a null activity or any other
            // result, the manager stays null.
            Object systemService = activity.getSystemService("phone");
            if (systemService instanceof TelephonyManager) {
                this.telephonyManager = (TelephonyManager) systemService;
            }
        }
    }

    public void addListener(OnPhoneStateChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(OnPhoneStateChangedListener listener){
        this.listeners.remove(listener);
    }

    public void release() {
        this.telephonyManager = null;
        this.listeners.clear();
    }

    public void stopListening() {
        TelephonyManager telephonyManager2 = this.telephonyManager;
        if (telephonyManager2 != null) {
            // Listening with no events clears the subscription.
            telephonyManager2.listen(this, 0);
        }
    }

    public void startListening() {
        TelephonyManager telephonyManager2 = this.telephonyManager;
        if (telephonyManager2 != null) {
            // Only onCallStateChanged is delivered.
            telephonyManager2.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            // States 0, 1 and 2 match the TelephonyManager idle, ringing and off-hook constants;
            // any other value is ignored.
            if (state != 0) {
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                    this.inCall = true;
                    Iterator it = this.listeners.iterator();
                    while (it.hasNext()) {
                        ((OnPhoneStateChangedListener) it.next()).onCallHook();
                    }
                    return;
                }
                this.inCall = true;
                Iterator it2 = this.listeners.iterator();
                while (it2.hasNext()) {
                    ((OnPhoneStateChangedListener) it2.next()).onCallRing();
                }
                return;
            }
            // Going idle after ringing or off-hook reports one hang-up; repeated idle states
            // report nothing.
            if (this.inCall) {
                Iterator it3 = this.listeners.iterator();
                while (it3.hasNext()) {
                    ((OnPhoneStateChangedListener) it3.next()).onHangup();
                }
            }
            this.inCall = false;
        } catch (SecurityException e) {
            StringBuilder builder = new StringBuilder("get throw SecurityException: ");
            builder.append(e.getMessage());
            Log.error("PhoneStateController", builder.toString());
        } catch (Exception e2) {
            StringBuilder builder2 = new StringBuilder("get throw exception: ");
            builder2.append(e2.getMessage());
            Log.error("PhoneStateController", builder2.toString());
        }
    }

    public interface OnPhoneStateChangedListener {
        void onCallHook();

        void onCallRing();

        void onHangup();
    }
}
