/*
 * Bridges callback interfaces of a post-camera library, reached only by reflection, onto this
 * app's HwPostStorageInterface callbacks. Each nested class loads the library interface by name
 * once, in its static block, and newInstance wraps a java.lang.reflect.Proxy around it; null means
 * a missing argument or class. When the library calls the proxy, invoke accepts one method name,
 * unpacks the first argument and calls the app callback. The error and picture callbacks are moved
 * onto their handler's looper thread when needed.
 */
package com.huawei.camera2.ability;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import modemapping.SnapshotNumListener;

/**
 * utility classes that implement the interfaces
 */
public final class PostStorageProxies {
    /**
     * type int default value
     */
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
    }

    /**
     * store the available snapshot num callback.
     */
    public static final class SnapshotNumCallbackProxy implements InvocationHandler {
        /**
         * Null when the library class cannot be loaded; newInstance then returns null.
         */
        private static Class<?> callbackClass;
        private final HwPostStorageInterface.AvailableSnapshotNumCallback callback;

        static {
            try {
                callbackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback");
            } catch (ClassNotFoundException e) {
                int defaultInt = PostStorageProxies.DEFAULT_INT;
                Log.error("a", "Class(com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback) not found.");
            }
        }

        /**
         * Stores the listener as the app's AvailableSnapshotNumCallback; no handler is kept,
         * unlike the other two proxies.
         */
        private SnapshotNumCallbackProxy(SnapshotNumListener cb) {
            callback = cb;
        }

        /**
         * Returns an object implementing the library's callback interface, or null if the listener
         * or class is missing, so callers need to check before passing it on.
         */
        static Object newInstance(SnapshotNumListener paramCb) {
            if (paramCb == null || callbackClass == null) {
                int defaultInt = PostStorageProxies.DEFAULT_INT;
                Log.warn("a", "getNewInstance cb=" + paramCb + " mCallBackClass=" + callbackClass);
                return null;
            }
            return Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] {callbackClass},
                    new SnapshotNumCallbackProxy(paramCb));
        }

        @Override
        public final Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            // Calls to any other method return null and do nothing.
            if (!"onAvailableSnapshotNum".equals(method.getName())) {
                return null;
            }
            // A non-Integer first argument is logged, not thrown. The callback runs on the calling
            // thread, with no handler hop, unlike the other proxies.
            if (args.length >= 1) {
                try {
                    int snapshotNum = (Integer) args[0];
                    callback.onAvailableSnapshotNum(snapshotNum);
                } catch (ClassCastException e) {
                    int defaultInt = PostStorageProxies.DEFAULT_INT;
                    Log.error("a", "ClassCastException for onAvailableSnapshotNum,args[0]:" + args[0]);
                }
            }
            return null;
        }
    }

    /**
     * store the error callback.
     */
    public static final class PostErrorCallbackProxy implements InvocationHandler {
        private static Class<?> callbackClass;
        private final Handler handler;
        private final HwPostStorageInterface.PostErrorCallback callback;

        static {
            try {
                callbackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback");
            } catch (ClassNotFoundException e) {
                int defaultInt = PostStorageProxies.DEFAULT_INT;
                Log.error("a", "Class(com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback) not found.");
            }
        }

        private PostErrorCallbackProxy(Handler handler, HwPostStorageInterface.PostErrorCallback cb) {
            this.handler = handler;
            callback = cb;
        }

        /**
         * Static helper that takes the proxy explicitly; the posted Runnable uses it to reach the
         * callback.
         */
        public static void dispatchError(PostErrorCallbackProxy thiz, int err) {
            thiz.callback.onError(err);
        }

        static Object newInstance(Handler hdler, HwPostStorageInterface.PostErrorCallback paramCb) {
            // Needs a handler as well, since invoke uses its looper to pick the delivery thread.
            return (hdler == null || paramCb == null || callbackClass == null) ? null
                    : Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] {callbackClass},
                            new PostErrorCallbackProxy(hdler, paramCb));
        }

        @Override
        public final Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            if (!"onError".equals(method.getName())) {
                return null;
            }
            if (args.length >= 1) {
                final int err = (Integer) args[0];
                // Delivers directly when already on the handler's looper thread; otherwise it
                // posts, so onError always runs on that thread. Example: an error reported on
                // another thread is queued and delivered later on the handler's looper.
                if (Thread.currentThread() == handler.getLooper().getThread()) {
                    callback.onError(err);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchError(PostErrorCallbackProxy.this, err);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * store the take picture callback.
     */
    public static final class PostPictureCallbackProxy implements InvocationHandler {
        private static Class<?> callbackClass;
        private final Handler handler;
        private final HwPostStorageInterface.PostPictureCallback callback;

        static {
            try {
                callbackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback");
            } catch (ClassNotFoundException e) {
                int defaultInt = PostStorageProxies.DEFAULT_INT;
                Log.error("a", "Class(com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback) not found.");
            }
        }

        private PostPictureCallbackProxy(Handler handler, HwPostStorageInterface.PostPictureCallback cb) {
            this.handler = handler;
            callback = cb;
        }

        public static void dispatchPictureTaken(PostPictureCallbackProxy thiz, Bundle data) {
            thiz.callback.onPictureTaken(data);
        }

        /**
         * Same null rules as the error proxy: a missing handler, callback or class gives null.
         */
        static Object newInstance(Handler hdler, HwPostStorageInterface.PostPictureCallback paramCb) {
            return (hdler == null || paramCb == null || callbackClass == null) ? null
                    : Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] {callbackClass},
                            new PostPictureCallbackProxy(hdler, paramCb));
        }

        @Override
        public final Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            if (!"onPictureTaken".equals(method.getName())) {
                return null;
            }
            // Only a Bundle first argument is handled; any other argument is dropped without a
            // log.
            if (args.length >= 1 && args[0] instanceof Bundle) {
                final Bundle data = (Bundle) args[0];
                if (data == null) {
                    int defaultInt = PostStorageProxies.DEFAULT_INT;
                    Log.error("a", "PostCameraAPI2 picture call back receive null data");
                } else if (Thread.currentThread() == handler.getLooper().getThread()) {
                    callback.onPictureTaken(data);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchPictureTaken(PostPictureCallbackProxy.this, data);
                        }
                    });
                }
            }
            return null;
        }
    }

}
