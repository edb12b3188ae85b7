/*
 * Keeps one process-wide connection to an external scanner service and forwards a stored request
 * message to it over a Messenger. connectToService stores the request and posts a bind request to
 * a private background handler thread; that thread either binds the service or, when a Messenger
 * already exists, goes straight to sending. The ServiceConnection callbacks publish or clear the
 * Messenger under CONNECTIONLOCK and, on connect, post the success message that makes the handler
 * send the stored request. release unbinds, stops the thread and clears the singleton so the next
 * getInstance starts over.
 */
package app.scan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

public final class HiVisionServiceConnector {
    private static final String TAG = "OutServiceConnection";
    /**
     * Bind requests carry the caller's Context in obj; the success code triggers sending the
     * stored request.
     */
    private static final int MSG_BIND_SERVICE = 10000;
    private static final int MSG_BIND_SERVICE_SUCCESS = 10001;
    /**
     * Guards messenger, which both the binder callbacks and the handler thread touch, and the
     * unbind step in destroy.
     */
    private final Object CONNECTIONLOCK = new Object();

    private Handler handler;
    /**
     * Only the latest request is kept: each connectToService call overwrites it, and the success
     * handler sends whatever it holds when it runs.
     */
    private Message pendingMessage;
    private Messenger messenger;
    /**
     * Remembered because unbindService has to be called on the same context that bound.
     */
    private Context boundContext;
    private HandlerThread handlerThread;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override // called when the scanner service is connected
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (CONNECTIONLOCK) {
                messenger = new Messenger(iBinder);
            }
            // Posting instead of calling sendToManager here keeps every send on the handler
            // thread.
            handler.sendEmptyMessage(MSG_BIND_SERVICE_SUCCESS);
            Log.i(TAG, "out service onServiceConnected.");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (CONNECTIONLOCK) {
                messenger = null;
            }
            Log.i(TAG, "out service onServiceDisconnected: " + componentName);
        }

        // Clearing the Messenger on a dead binding makes the next bind request rebind instead of
        // reusing the stale one.
        @Override
        public void onBindingDied(ComponentName componentName) {
            Log.i(TAG, "out service onBindingDied: " + componentName);
            synchronized (CONNECTIONLOCK) {
                messenger = null;
            }
        }
    };

    private static volatile HiVisionServiceConnector sInstance;

    private HiVisionServiceConnector(Context ctx) {
        Log.i(TAG, "construction for connection entry");
        handlerThread = new HandlerThread("ConnectionHiVisionProcessThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // Without a looper the handler stays null, and connectToService then only logs a failure.
        if (looper == null) {
            return;
        }
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                switch (message.what) {
                    case MSG_BIND_SERVICE:
                        Log.i(TAG, "MSG_BIND_SERVICE is handled.");
                        synchronized (CONNECTIONLOCK) {
                            Log.d(TAG, "handleMessage mMessenger:" + messenger);
                            // An existing Messenger means the service is already connected, so the
                            // request is sent without rebinding.
                            if (messenger == null) {
                                bindScannerService((Context) message.obj);
                            } else {
                                sendEmptyMessage(MSG_BIND_SERVICE_SUCCESS);
                            }
                        }
                        break;
                    case MSG_BIND_SERVICE_SUCCESS:
                        sendToManager(pendingMessage);
                        break;
                    default:
                        Log.i(TAG, "unsupported action.");
                        break;
                }
            }
        };
    }

    /**
     * create newInstance
     */
    public static HiVisionServiceConnector getInstance(Context ctx) {
        Log.d(TAG, "newInstance sOutServiceConnection:" + sInstance + ",context:" + ctx);
        // Double-checked locking over the volatile field creates one instance; later calls return
        // it as is.
        if (sInstance == null) {
            synchronized (HiVisionServiceConnector.class) {
                if (sInstance == null) {
                    sInstance = new HiVisionServiceConnector(ctx);
                }
            }
        }
        Log.d(TAG, "newInstance sOutServiceConnection:" + sInstance);
        return sInstance;
    }

    public void connectToService(Message message, Context ctx) {
        Log.d(TAG, "connectToService");
        this.pendingMessage = message;
        Handler handler = this.handler;
        // sendMessageAtFrontOfQueue puts the bind request ahead of any queued messages; the log
        // records whether it was enqueued.
        Log.i(TAG, handler != null
                ? "connectToService: " + handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_BIND_SERVICE, ctx))
                : "connectToService fail.");
    }

    private void bindScannerService(Context ctx) {
        ComponentName component = new ComponentName("com.huawei.scanner", "com.huawei.scanner.ScannerService");
        try {
            Intent intent = new Intent();
            intent.setComponent(component);
            intent.putExtra("PackageName", "com.huawei.camera");
            Log.d(TAG, "bindService context:" + ctx);
            // Any earlier binding is dropped before binding again, so at most one binding is held
            // through serviceConnection.
            if (boundContext != null) {
                boundContext.unbindService(serviceConnection);
                boundContext = null;
            }
            boolean successed = ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // If bindService returns false, no context is remembered and destroy has nothing to
            // unbind.
            if (successed) {
                boundContext = ctx;
            }
            Log.d(TAG, "call bind service " + (successed ? "successed." : "failed."));
        } catch (SecurityException e) {
            Log.d(TAG, "URI need permission");
        }
    }

    private void sendToManager(Message message) {
        synchronized (CONNECTIONLOCK) {
            // Nothing is sent while the service is unconnected or no request is stored; a
            // RemoteException from the binder is logged and dropped.
            if (messenger == null || message == null) {
                Log.i(TAG, "handleServiceConnected: manager or message is null");
            } else {
                try {
                    messenger.send(message);
                    Log.i(TAG, "send msg to manager. requestCode :" + message.what);
                } catch (RemoteException e) {
                    Log.i(TAG, "Barcode scan send message exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Clearing sInstance lets the next getInstance build a fresh connector. The handler thread is
     * quit here.
     */
    private void destroy(Context ctx) {
        Log.d(TAG, "destroy");
        if (handler != null) {
            // Drops queued bind and success messages so none of them runs after teardown.
            handler.removeCallbacksAndMessages(null);
        }
        handlerThread.quitSafely();
        if (pendingMessage != null) {
            // The stored request goes back to the message pool here, so it must not be used again.
            pendingMessage.recycle();
            pendingMessage = null;
        }
        synchronized (CONNECTIONLOCK) {
            if (boundContext != null) {
                Log.d(TAG, "destroy unbindService context:" + boundContext);
                // Unbinding uses the context that made the binding, whether or not a messenger exists.
                boundContext.unbindService(serviceConnection);
                boundContext = null;
            }
            messenger = null;
        }
        sInstance = null;
        Log.i(TAG, "connection hivision bind destroyed.");
    }

    /**
     * Public teardown entry; the context argument is passed through to destroy.
     */
    public void release(Context ctx) {
        destroy(ctx);
    }
}
