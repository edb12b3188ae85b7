/*
 * Bridges callbacks from interfaces loaded by name through reflection to the app's
 * HwPostStorageInterface listeners. Each nested class tries once, when it is initialized, to load
 * its target interface. Its getNewInstance wraps a listener in a java.lang.reflect.Proxy that
 * implements that interface, or returns null when the interface, the listener or a required
 * handler is missing. When the proxy is called, invoke matches the method name and first argument
 * and forwards the call; any other call does nothing and returns null. Error and picture callbacks
 * run on the handler's looper thread, while snapshot-count callbacks run on whichever thread
 * called the proxy.
 */
package com.huawei.camera2.ability;

import shared.helper.common.util.LogHelper;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class CallbackForward {
    public static class PostErrorCallbackForward2 implements InvocationHandler {
        /**
         * Set once during class initialization; it stays null if the interface cannot be loaded,
         * which makes getNewInstance return null for every call.
         */
        private static Class<?> callBackClass;
        private final Handler handler;
        private final HwPostStorageInterface.PostErrorCallback callback;

        static {
            try {
                callBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback");
            } catch (ClassNotFoundException exception) {
                Log.error("CallbackForward","Class(com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback) not found.");
            }
        }

        private PostErrorCallbackForward2(Handler handler, HwPostStorageInterface.PostErrorCallback cb) {
            this.handler = handler;
            this.callback = cb;
        }

        /**
         * Returns an object typed as the loaded interface, for code that expects that interface;
         * it returns null when the handler, listener or interface class is missing, so callers
         * must check for null.
         */
        static Object getNewInstance(Handler handler, HwPostStorageInterface.PostErrorCallback cb) {
            if (handler == null) {
                return null;
            } else if (cb == null || callBackClass == null) {
                return null;
            }
            // The proxy is created with the interface's own class loader so that the proxy type
            // resolves against the same interface definition.
            return Proxy.newProxyInstance(callBackClass.getClassLoader(), new Class[] {callBackClass},
                    new PostErrorCallbackForward2(handler, cb));
        }

        @Override
        public Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            // Only onError with at least one argument is forwarded; the first argument is unboxed
            // to an int error code.
            if ("onError".equals(method.getName()) && args.length >= 1) {
                onError((int) args[0]);
            }
            return null;
        }

        public void onError(int error) {
            // When the caller is already on the looper's thread, the callback runs synchronously;
            // otherwise it is queued to that thread.
            if (Thread.currentThread() == handler.getLooper().getThread()) {
                callback.onError(error);
            } else {
                handler.post(()->callback.onError(error));
            }
        }
    }

    public static class AvailableSnapshotNumCallbackForward implements InvocationHandler {
        private static Class<?> callBackClass;
        private final HwPostStorageInterface.AvailableSnapshotNumCallback callback;

        static {
            try {
                callBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback");
            } catch (ClassNotFoundException exception) {
                Log.error("CallbackForward","Class(com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback) not found.");
            }
        }

        private AvailableSnapshotNumCallbackForward(HwPostStorageInterface.AvailableSnapshotNumCallback cb) {
            this.callback = cb;
        }

        static Object getNewInstance(HwPostStorageInterface.AvailableSnapshotNumCallback cb) {
            if (cb == null || callBackClass == null) {
                // Unlike the other two factories, this one logs the listener and the interface
                // class before returning null.
                Log.warn("CallbackForward","getNewInstance cb=" + cb + " mCallBackClass=" + callBackClass);
                return null;
            }
            return Proxy.newProxyInstance(callBackClass.getClassLoader(), new Class[] {callBackClass},
                    new AvailableSnapshotNumCallbackForward(cb));
        }

        @Override
        public Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            if (("onAvailableSnapshotNum".equals(method.getName()) && args.length >= 1)) {
                // A first argument that is not an Integer fails the cast, is logged, and is
                // dropped, so the exception does not leave the proxy.
                try {
                    onAvailableSnapshotNum((int) args[0]);
                } catch (ClassCastException exception) {
                    Log.error("CallbackForward", LogHelper
                            .newBuilder("ClassCastException for onAvailableSnapshotNum,args[0]:")
                            .append(args[0])
                            .toString());
                }
            }
            return null;
        }

        /**
         * There is no handler here, so the listener runs on whatever thread invoked the proxy.
         */
        void onAvailableSnapshotNum(int num) {
            callback.onAvailableSnapshotNum(num);
        }
    }

    public static class PostPictureCallbackForward2 implements InvocationHandler {
        private static Class<?> callBackClass;
        private final Handler handler;
        private final HwPostStorageInterface.PostPictureCallback callback;

        static {
            try {
                callBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback");
            } catch (ClassNotFoundException exception) {
                Log.error("CallbackForward", "Class(com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback) not found.");
            }
        }

        private PostPictureCallbackForward2(Handler handler, HwPostStorageInterface.PostPictureCallback cb) {
            this.handler = handler;
            this.callback = cb;
        }

        static Object getNewInstance(Handler handler, HwPostStorageInterface.PostPictureCallback cb) {
            if (handler == null) {
                return null;
            } else if (cb == null || callBackClass == null) {
                return null;
            }
            return Proxy.newProxyInstance(callBackClass.getClassLoader(), new Class[] {callBackClass},
                    new PostPictureCallbackForward2(handler, cb));
        }

        @Override
        public Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            // The instanceof check also rejects a null first argument, so onPictureTaken never
            // receives null from the proxy.
            if ("onPictureTaken".equals(method.getName())
                    && args.length >= 1
                    && args[0] instanceof Bundle) {
                onPictureTaken((Bundle) args[0]);
            }
            return null;
        }

        void onPictureTaken(Bundle result) {
            if (Thread.currentThread() == handler.getLooper().getThread()) {
                callback.onPictureTaken(result);
            } else {
                // The lambda captures the same Bundle reference, and the listener reads it later
                // on the handler thread.
                handler.post(()->callback.onPictureTaken(result));
            }
        }
    }
}
