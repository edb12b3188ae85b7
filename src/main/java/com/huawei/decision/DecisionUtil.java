/*
 * Keeps one process-wide connection to a decision service and sends category events through it.
 * bindService starts an asynchronous bind, and the static ServiceConnection stores the IDecision
 * proxy on connect and clears it on disconnect, telling the optional ServiceCallback each time.
 * executeEvent and executeDecision do nothing until that proxy is set, so callers must bind and
 * wait for the connection first. executeDecision keeps a ForwardingDecisionCallback in
 * pendingCallbacks under its category, and that entry is removed either when the result arrives or
 * through unregisterCallback.
 */
package com.huawei.decision;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.common.service.IDecision;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds to the decision service and sends events to it.
 */
public final class DecisionUtil {
    /**
     * NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbindService; both
     * send methods check it before doing anything.
     */
    private static IDecision service;
    /**
     * Keyed by category, so a second executeDecision with the same category replaces the first
     * pending entry; it is package-visible so that ForwardingDecisionCallback can remove its own
     * entry.
     */
    static ConcurrentHashMap<String, DecisionCallback> pendingCallbacks;
    private static DecisionUtil.ServiceCallback serviceCallback;
    private static ServiceConnection serviceConnection;

    static {
        new Handler(Looper.getMainLooper());
        service = null;
        pendingCallbacks = new ConcurrentHashMap<>();
        serviceCallback = null;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.debug("DecisionUtil", "service connected.");
                // Turns the raw binder into the IDecision proxy that executeEvent and
                // executeDecision call.
                DecisionUtil.service = IDecision.Stub.asInterface(service);
                if (serviceCallback != null) {
                    serviceCallback.onServiceConnected();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DecisionUtil.service = null;
                Log.info("DecisionUtil", "service disconnect.");
                if (serviceCallback != null) {
                    serviceCallback.onServiceDisConnected();
                }

                // The service callback is dropped after a disconnect, so it must be set again
                // through setServiceCallback before the next bind if notifications are still
                // wanted.
                serviceCallback = null;
            }
        };
    }

    /**
     * Removes a pending callback and clears its delegate.
     */
    public static void unregisterCallback(String key, DecisionCallback callback) {
        // If no entry exists for key, for example because the result already arrived, the given
        // callback is left unchanged.
        if (pendingCallbacks.remove(key) != null) {
            callback.delegate = null;
        }

    }

    /**
     * Binds the decision service if it is not bound yet.
     */
    public static void bindService(Context context) {
        Log log = Log.begin("DecisionUtil", "bindService");
        String msg = "service already binded";
        // Binding is tried only with a context and while no proxy is held; otherwise the default
        // message is logged as an error. A bindService call that does not throw returns early, so
        // reaching the error log below means no bind was requested.
        if (context != null && service == null) {
            Intent intent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
            intent.setPackage("com.huawei.recsys");
            try {
                // BIND_AUTO_CREATE starts the service if it is not running; the proxy is set later
                // in onServiceConnected, not by this call.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                log.end();
                return;
            } catch (SecurityException | ActivityNotFoundException e) {
                msg = "bindService exception " + CameraUtil.getExceptionMessage(e);
            } catch (Exception e) {
                msg = "bindService exception " + CameraUtil.getExceptionMessage(e);
            }
        }

        Log.error("DecisionUtil", msg);
        log.end();
    }

    /**
     * Sends an event of the given category to the decision service.
     */
    public static void executeEvent(String category) {
        if (service != null) {
            Log log = Log.begin("DecisionUtil", "executeEvent: " + category);
            ArrayMap<String, String> fields = new ArrayMap<>();
            fields.put("id", "");
            // A null category leaves the category key out, so only the empty id is sent.
            if (category != null && !category.equals((Object) null)) {
                fields.put("category", category);
            }
            // This callback has no key and no delegate, so it is never stored in pendingCallbacks
            // and its result is dropped when it arrives.
            DecisionCallback callback = new ForwardingDecisionCallback((String) null);
            callback.delegate = null;
            try {
                try {
                    service.executeEvent(fields, callback);
                } catch (RemoteException e) {
                    Log.error("DecisionUtil", "executeEvent, exception : " + CameraUtil.getExceptionMessage(e));
                } catch (Exception e) {
                    Log.error("DecisionUtil", "executeEvent, exception : " + CameraUtil.getExceptionMessage(e));
                }
            } finally {
                log.end();
            }
        }

    }

    /**
     * Sends an event of the given category to the decision service; its result goes to the given
     * callback. The callback stays pending under the category until the result arrives or
     * unregisterCallback removes it.
     *
     * @param category the event category
     * @param callback the callback that receives the result
     */
    public static void executeDecision(String category, DecisionCallback callback) {
        // As with executeEvent, nothing is sent while no service is connected.
        if (service == null) {
            return;
        }
        Log log = Log.begin("DecisionUtil", "executeDecision: " + category);
        ArrayMap<String, String> fields = new ArrayMap<>();
        fields.put("id", "");
        if (category != null) {
            fields.put("category", category);
        }
        // The forwarding callback takes the category as its key so that it can remove its own
        // pendingCallbacks entry when the result comes back, and then it hands the result to
        // callback.
        DecisionCallback forwarding = new ForwardingDecisionCallback(category);
        forwarding.delegate = callback;
        // With a null category nothing is stored, so the caller cannot cancel through
        // unregisterCallback, but the result is still forwarded.
        if (category != null) {
            pendingCallbacks.put(category, forwarding);
        }
        // If this call throws, the error is logged and the entry put above stays in
        // pendingCallbacks; nothing in this method removes it.
        try {
            service.executeEvent(fields, forwarding);
        } catch (RemoteException e) {
            Log.error("DecisionUtil", "executeDecision, exception : " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.error("DecisionUtil", "executeDecision, exception : " + CameraUtil.getExceptionMessage(e));
        } finally {
            log.end();
        }
    }

    /**
     * Sets the callback notified on service connection changes.
     */
    public static void setServiceCallback(DecisionUtil.ServiceCallback callback) {
        // The new callback replaces the old one, so only one listener is held; passing null turns
        // off connection notifications.
        serviceCallback = callback;
    }

    /**
     * Unbinds the decision service.
     */
    public static void unbindService(Context context) {
        if (context != null) {
            try {
                // Unbinding does not trigger onServiceDisconnected, so service is reset by hand
                // below and the ServiceCallback is not notified.
                context.unbindService(serviceConnection);
            } catch (SecurityException e) {
                Log.error("DecisionUtil", "unbindService exception " + CameraUtil.getExceptionMessage(e));
            } catch (Exception e) {
                Log.error("DecisionUtil", "unbindService exception " + CameraUtil.getExceptionMessage(e));
            }

            // Cleared even if unbindService threw, so the next bindService call tries a fresh
            // bind.
            service = null;
        }
    }

    /**
     * Callback for service connection changes.
     */
    public interface ServiceCallback {
        void onServiceConnected();

        void onServiceDisConnected();
    }
}
