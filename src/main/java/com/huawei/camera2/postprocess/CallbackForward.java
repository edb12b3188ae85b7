/*
 * Bridges callback interfaces of a library that is reached only by reflection to the callback
 * interfaces declared in PostCamera2. Each nested handler loads its target interface by name once,
 * in a static initializer. Its getNewInstance wraps a handler in a java.lang.reflect.Proxy that
 * implements that interface, or returns null when an input is null or the interface failed to
 * load. When the library calls the proxy, invoke matches the method by name and forwards the first
 * argument. Picture and error callbacks are posted to a Handler, while the snapshot-count callback
 * runs on the caller's thread.
 */
package com.huawei.camera2.postprocess;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CallbackForward {
    private static final String TAG = "OSGI_NCAM_" + CallbackForward.class.getSimpleName();

    public static class PostPictureCallbackForward2 implements InvocationHandler {

        /**
         * Stays null when the interface cannot be loaded, which makes getNewInstance return null
         * for every call.
         */
        private static Class<?> mCallBackClass = null;
        static {
            try {
                mCallBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback) not found."));
            }
        }

        private final Handler mHandler;
        private final PostCamera2.PostPictureCallback mCallback;

        /**
         * The result is typed only as the loaded interface, so PostCamera2 passes it as a plain
         * Object into the library's open calls.
         */
        public static Object getNewInstance(Handler h, PostCamera2.PostPictureCallback cb) {
            if (h != null && cb != null && mCallBackClass != null) {
                return Proxy.newProxyInstance(mCallBackClass.getClassLoader(), new Class[]{mCallBackClass},
                        new PostPictureCallbackForward2(h, cb));
            }
            return null;
        }

        private PostPictureCallbackForward2(Handler h, PostCamera2.PostPictureCallback cb) {
            mHandler = h;
            mCallback = cb;
        }

        /**
         * Delivery is deferred to the handler's thread, so the PostCamera2 callback never runs on
         * the thread that invoked the proxy. The same Bundle reference is handed on.
         */
        public void onPictureTaken(final Bundle data) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mCallback.onPictureTaken(data);
                }
            };

            mHandler.post(r);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatch is by method name only. Any other method, including Object methods called
            // on the proxy, does nothing and yields null, and a matching call with no arguments is
            // ignored.
            if (method.getName().equals("onPictureTaken") && args.length >= 1) {
                onPictureTaken((Bundle) args[0]);
            }

            return null;
        }
    }

    public static class PostErrorCallbackForward2 implements InvocationHandler {

        private static Class<?> mCallBackClass = null;
        static {
            try {
                mCallBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback) not found."));
            }
        }

        private final Handler mHandler;
        private final PostCamera2.PostErrorCallback mCallback;

        public static Object getNewInstance(Handler h, PostCamera2.PostErrorCallback cb) {
            if (h != null && cb != null && mCallBackClass != null) {
                return Proxy.newProxyInstance(mCallBackClass.getClassLoader(), new Class[]{mCallBackClass},
                        new PostErrorCallbackForward2(h, cb));
            }
            return null;
        }

        private PostErrorCallbackForward2(Handler h, PostCamera2.PostErrorCallback cb) {
            mHandler = h;
            mCallback = cb;
        }

        /**
         * The camera parameter is not read; invoke always passes null for it.
         */
        public void onError(final int msg, PostCamera2 camera) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(msg);
                }
            };

            mHandler.post(r);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("onError") && args.length >= 1) {
                // The boxed argument is cast to Integer and unboxed into onError's int parameter.
                onError((Integer) args[0], null);
            }

            return null;
        }
    }

    public static class AvailableSnapshotNumCallbackForward implements InvocationHandler {

        private static Class<?> mCallBackClass = null;
        static {
            try {
                mCallBackClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback) not found."));
            }
        }

        private final PostCamera2.AvailableSnapshotNumCallback mCallback;

        public static Object getNewInstance(PostCamera2.AvailableSnapshotNumCallback cb) {
            if (cb != null && mCallBackClass != null) {
                return Proxy.newProxyInstance(mCallBackClass.getClassLoader(), new Class[]{mCallBackClass},
                        new AvailableSnapshotNumCallbackForward(cb));
            }
            // Of the three factories, only this one logs when it returns null, printing both
            // inputs so the failing condition can be seen.
            Log.w(TAG, "getNewInstance cb="+cb+" mCallBackClass="+mCallBackClass);
            return null;
        }

        private AvailableSnapshotNumCallbackForward(PostCamera2.AvailableSnapshotNumCallback cb) {
            mCallback = cb;
        }

        /**
         * Unlike the other two forwarders, this calls the callback directly on whichever thread
         * invoked the proxy, without a Handler hop.
         */
        public void onAvailableSnapshotNum(final int msg) {
            mCallback.onAvailableSnapshotNum(msg);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("onAvailableSnapshotNum") && args.length >= 1) {

                // A failed cast or any Exception thrown by the callback is logged and swallowed,
                // so it never propagates back into the library.
                try {
                    onAvailableSnapshotNum((Integer)args[0]);
                } catch (Exception e) {
                    Log.e(TAG, "ClassCastException for onAvailableSnapshotNum,args[0]:"+args[0]);
                }

            }
            return null;
        }
    }
}
