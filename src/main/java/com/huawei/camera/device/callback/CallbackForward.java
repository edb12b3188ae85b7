/*
 * Adapts camera callbacks so that events raised by the camera layer reach app listeners on a
 * thread chosen by the caller. Each nested adapter holds one target listener and, in all but one
 * case, a Handler; its event method wraps the call in a Runnable and posts it to that Handler, so
 * the listener runs on the Handler's looper thread instead of the thread that raised the event.
 * The first six adapters implement public android.hardware.Camera listener interfaces directly.
 * The rest are InvocationHandlers behind dynamic proxies for callback interfaces that are looked
 * up by name when each nested class initializes. When that lookup fails, getNewInstance returns
 * null instead of a proxy.
 */
package com.huawei.camera.device.callback;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.camera.device.camera1.HuaweiCamera;
import com.huawei.camera.device.postcamera.PostCamera;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CallbackForward {
    /**
     * Log tag shared by every nested class; the static initializers below report their lookup
     * failures under it.
     */
    private static final String TAG = "CAMERA3_" + CallbackForward.class.getSimpleName();

    /**
     * Relays face-detection results; API level 14 is where Camera.FaceDetectionListener became
     * available.
     */
    @TargetApi(14)
    public static class FaceDetectionCallbackForward implements
            Camera.FaceDetectionListener {
        /**
         * Both fields are final and set once by the private constructor, and the factory rejects
         * nulls, so the posted Runnable can call through without checks.
         */
        private final Camera.FaceDetectionListener mCallback;
        private final Handler mHandler;

        private FaceDetectionCallbackForward(Handler handler,
                Camera.FaceDetectionListener callback) {
            mHandler = handler;
            mCallback = callback;
        }

        /**
         * The constructor is private, so callers outside CallbackForward must use this factory,
         * which returns null rather than an adapter when either argument is null; check the result
         * before registering it with the camera.
         */
        public static FaceDetectionCallbackForward getNewInstance(
                Handler handler, Camera.FaceDetectionListener callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new FaceDetectionCallbackForward(handler, callback);
        }

        @TargetApi(14)
        public void onFaceDetection(final Camera.Face[] faces,
                final Camera camera) {
            // Handler.post queues the Runnable on the handler's looper, so the listener runs
            // asynchronously on that thread and this method returns before the listener has seen
            // the faces.
            mHandler.post(new Runnable() {
                @TargetApi(14)
                public void run() {
                    mCallback.onFaceDetection(faces, camera);
                }
            });
        }
    }

    /**
     * Same post-to-handler relay for preview frames, with one Runnable queued per delivered frame.
     */
    public static class PreviewCallbackForward implements
            Camera.PreviewCallback {
        private final Camera.PreviewCallback mCallback;
        private final Handler mHandler;

        private PreviewCallbackForward(Handler handler,
                Camera.PreviewCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static PreviewCallbackForward getNewInstance(Handler handler,
                Camera.PreviewCallback callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new PreviewCallbackForward(handler, callback);
        }

        /**
         * Returns the wrapped listener; no other adapter in this class has such an accessor.
         */
        public Camera.PreviewCallback getCallback() {
            return mCallback;
        }

        /**
         * The frame buffer and camera are captured through the final parameters and handed to the
         * listener unchanged when the Runnable later runs.
         */
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onPreviewFrame(data, camera);
                }
            });
        }
    }

    /**
     * Relays still-capture data to the wrapped PictureCallback on the handler's thread.
     */
    public static class PictureCallbackForward implements Camera.PictureCallback {
        private final Camera.PictureCallback mCallback;
        private final Handler mHandler;

        private PictureCallbackForward(Handler handler,
                Camera.PictureCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static PictureCallbackForward getNewInstance(Handler handler,
                Camera.PictureCallback callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new PictureCallbackForward(handler, callback);
        }

        public void onPictureTaken(final byte[] data, final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onPictureTaken(data, camera);
                }
            });
        }
    }

    /**
     * Relays the shutter event, which carries no data, so the Runnable needs only the listener.
     */
    public static class ShutterCallbackForward implements Camera.ShutterCallback {
        private final Camera.ShutterCallback mCallback;
        private final Handler mHandler;

        private ShutterCallbackForward(Handler handler,
                Camera.ShutterCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static ShutterCallbackForward getNewInstance(Handler handler,
                Camera.ShutterCallback callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new ShutterCallbackForward(handler, callback);
        }

        public void onShutter() {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onShutter();
                }
            });
        }
    }

    /**
     * Relays autofocus completion, capturing the success flag and camera for the posted call.
     */
    public static class AFCallbackForward implements Camera.AutoFocusCallback {
        private final Camera.AutoFocusCallback mCallback;
        private final Handler mHandler;

        private AFCallbackForward(Handler handler,
                Camera.AutoFocusCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static AFCallbackForward getNewInstance(Handler handler,
                Camera.AutoFocusCallback callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new AFCallbackForward(handler, callback);
        }

        public void onAutoFocus(final boolean success, final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onAutoFocus(success, camera);
                }
            });
        }
    }

    /**
     * Relays continuous-focus start and stop notices; API level 16 is where
     * Camera.AutoFocusMoveCallback became available.
     */
    @TargetApi(16)
    public static class AFMoveCallbackForward implements
            Camera.AutoFocusMoveCallback {
        private final Camera.AutoFocusMoveCallback mCallback;
        private final Handler mHandler;

        private AFMoveCallbackForward(Handler handler,
                Camera.AutoFocusMoveCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static AFMoveCallbackForward getNewInstance(Handler handler,
                Camera.AutoFocusMoveCallback callback) {
            if ((handler == null) || (callback == null))
                return null;
            return new AFMoveCallbackForward(handler, callback);
        }

        public void onAutoFocusMoving(final boolean start, final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onAutoFocusMoving(start, camera);
                }
            });
        }
    }

    /**
     * Proxy-based relay: the proxy implements a tracking interface found by name, and invoke turns
     * each matching reflective call into onTargetTracking on the app's own callback type.
     */
    public static class TargetTrackingCallbackForward implements
            InvocationHandler {
        private final HuaweiCamera.TargetTrackingCallback mCallback;
        private final Handler mHandler;
        /**
         * Resolved once when this nested class initializes; it stays null if the interface cannot
         * be loaded, and getNewInstance then refuses to build a proxy.
         */
        private final static Class<?> mCallBackClass;

        static {
            Class<?> callbackclass = null;
            try {
                // Class.forName throws ClassNotFoundException when the interface is absent;
                // catching and logging it lets class initialization still complete, with a null
                // result.
                callbackclass = Class
                        .forName("android.hardware.Camera$TargetTrackingCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(android.hardware.Camera$TargetTrackingCallback) not found."));
            }
            // Assigned after the try so the final static field is definitely assigned exactly once
            // on both the found and not-found paths.
            mCallBackClass = callbackclass;
        }

        private TargetTrackingCallbackForward(Handler handler,
                HuaweiCamera.TargetTrackingCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        /**
         * Returns Object because the proxied interface is known only at run time and the result
         * cannot be typed statically; null comes back when the handler, the callback or the
         * looked-up interface is missing.
         */
        public static Object getNewInstance(Handler handler,
                HuaweiCamera.TargetTrackingCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            // The proxy uses the interface's own class loader and implements only that one
            // interface; every method call made on it is routed to invoke on the new forwarding
            // instance.
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new TargetTrackingCallbackForward(handler, callback));
        }

        /**
         * Reached from invoke with already unboxed coordinates; the posted Runnable delivers them
         * to the app callback on the handler's thread.
         */
        public void onTargetTracking(final int x, final int y, final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onTargetTracking(x, y, camera);
                }
            });
        }

        /**
         * Dispatches by method name alone: a call onTargetTracking(Integer 120, Integer 45,
         * camera) unboxes to x=120, y=45 and posts them; any other method name, or fewer than
         * three arguments, is ignored.
         */
        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onTargetTracking")
                    && (args.length >= 3)) {
                // No try/catch surrounds these casts, so an argument of another type raises
                // ClassCastException out of invoke to whoever called the proxy.
                onTargetTracking(((Integer) args[0]).intValue(),
                        ((Integer) args[1]).intValue(), (Camera) args[2]);
            }
            // Null is returned for every call, matching the void return of the callback method
            // being relayed.
            return null;
        }
    }

    /**
     * Proxy relay for an available-snapshot count; it holds no Handler, so the app callback runs
     * synchronously on whatever thread invokes the proxy.
     */
    public static class AvailableSnapshotNumCallbackForward implements
            InvocationHandler {
        private final PostCamera2.AvailableSnapshotNumCallback mCallback;
        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(com.huawei.hwpostcamera.HwPostCamera$AvailableSnapshotNumCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        private AvailableSnapshotNumCallbackForward(
                PostCamera2.AvailableSnapshotNumCallback callback) {
            mCallback = callback;
        }

        /**
         * Only the callback is needed; null is returned when it is missing or the interface lookup
         * failed.
         */
        public static Object getNewInstance(
                PostCamera2.AvailableSnapshotNumCallback callback) {
            if ((callback == null) || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new AvailableSnapshotNumCallbackForward(callback));
        }

        /**
         * Calls straight through with no posting, so this runs before invoke returns.
         */
        public void onAvailableSnapshotNum(final int num) {
            mCallback.onAvailableSnapshotNum(num);
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onAvailableSnapshotNum")
                    && (args.length >= 1)) {
                // Because the callback runs inline, this catch covers both a failed Integer cast
                // and any exception the app callback throws; either is logged with the raw
                // argument instead of propagating.
                try{
                    onAvailableSnapshotNum(((Integer) args[0]).intValue());
                } catch (Exception e) {
                    Log.e(TAG, "ClassCastException for onAvailableSnapshotNum,args[0]:"
                            + args[0]);
                }
            }
            return null;
        }
    }

    /**
     * Proxy relay for dual-camera state changes, posting state, master and camera to the app's
     * DualCameraStateChangedCallback.
     */
    public static class DualCameraStateChangedCallbackForward implements
            InvocationHandler {
        private final DualCameraStateChangedCallback mCallback;
        private final Handler mHandler;
        private final static Class<?> mCallBackClass;

        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.Camera$DualCameraStateChangedCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(android.hardware.Camera$DualCameraStateChangedCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        private DualCameraStateChangedCallbackForward(Handler handler,
                DualCameraStateChangedCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static Object getNewInstance(Handler handler,
                DualCameraStateChangedCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new DualCameraStateChangedCallbackForward(handler, callback));
        }

        public void onDualCameraStateChanged(final int state, final int master,
                final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onDualCameraStateChanged(state, master, camera);
                }
            });
        }

        /**
         * For example, onDualCameraStateChanged(Integer 2, Integer 0, camera) is unboxed and
         * posted as state=2, master=0; other method names or fewer than three arguments are
         * ignored.
         */
        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onDualCameraStateChanged")
                    && (args.length >= 3)) {
                // Only the casts are guarded here; the listener runs later in a posted Runnable,
                // so exceptions it throws are not caught by this block.
                try{
                    onDualCameraStateChanged(((Integer) args[0]).intValue(),
                        ((Integer) args[1]).intValue(), (Camera) args[2]);
                } catch (Exception e) {
                    Log.e(TAG, "ClassCastException for onDualCameraStateChanged,args[0]:"
                            + args[0] + ",args[1]:" + args[1]);
                }
            }
            return null;
        }
    }

    /**
     * Proxy relay for exposure measurement reports that carry luma and level values.
     */
    public static class ExposureMeasureCallbackForward implements
            InvocationHandler {
        private final ExposureMeasureCallback mCallback;
        private final Handler mHandler;
        private final static Class<?> mCallBackClass;

        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.Camera$ExposureMeasureCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(android.hardware.Camera$ExposureMeasureCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        private ExposureMeasureCallbackForward(Handler handler,
                ExposureMeasureCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static Object getNewInstance(Handler handler,
                ExposureMeasureCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new ExposureMeasureCallbackForward(handler, callback));
        }

        public void onExposureMeasured(final int luma, final int level,
                final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onExposureMeasured(luma, level, camera);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onExposureMeasured")
                    && (args.length >= 3)) {
                // Same guard as the dual-camera adapter: an argument of the wrong type is logged
                // with the first argument and the event is dropped.
                try{
                onExposureMeasured(((Integer) args[0]).intValue(),
                        ((Integer) args[1]).intValue(), (Camera) args[2]);
                } catch (Exception e) {
                    Log.e(TAG, "ClassCastException for onExposureMeasured,args[0]:"
                            + args[0]);
                }
            }
            return null;
        }
    }

    /**
     * Proxy relay for the LCD compensate event, whose only payload is the camera.
     */
    public static class LCDCompensateCallbackForward implements InvocationHandler {
        private final LCDCompensateCallback mCallback;
        private final Handler mHandler;
        private final static Class<?> mCallBackClass;

        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.Camera$LcdCompensateCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(android.hardware.Camera$LcdCompensateCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        private LCDCompensateCallbackForward(Handler handler,
                LCDCompensateCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static Object getNewInstance(Handler handler,
                LCDCompensateCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new LCDCompensateCallbackForward(handler, callback));
        }

        public void onLcdCompensate(final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onLcdCompensate(camera);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onLcdCompensate")
                    && (args.length >= 1)) {
                // A single Camera argument is expected; this cast is unguarded, so an argument of
                // another type throws out of invoke.
                onLcdCompensate((Camera) args[0]);
            }
            return null;
        }
    }

    /**
     * Proxy relay for post-camera picture delivery as a raw byte array.
     */
    public static class PostPictureCallbackForward implements InvocationHandler {
        private final PostCamera.PostPictureCallback mCallback;
        private final Handler mHandler;

        private PostPictureCallbackForward(Handler handler,
                PostCamera.PostPictureCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        /**
         * Declared after the constructor, yet static initialization is unaffected: the lookup
         * still runs once when the class is first initialized, before getNewInstance reads it.
         */
        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.PostCamera$PostPictureCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(android.hardware.PostCamera$PostPictureCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        public static Object getNewInstance(Handler handler,
                PostCamera.PostPictureCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new PostPictureCallbackForward(handler, callback));
        }

        public void onPictureTaken(final byte[] data) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onPictureTaken(data);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            // Forwards args[0] as byte[] when the name matches and at least one argument is
            // present; a null array passes through to the listener unchanged.
            if (method.getName().equals("onPictureTaken")
                    && (args.length >= 1)) {
                onPictureTaken((byte[]) args[0]);
            }
            return null;
        }
    }

    /**
     * Proxy relay for post-camera errors; only the integer error code reaches the app callback.
     */
    public static class PostErrorCallbackForward implements InvocationHandler {
        private final PostCamera.PostErrorCallback mCallback;
        private final Handler mHandler;

        private PostErrorCallbackForward(Handler handler,
                PostCamera.PostErrorCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.PostCamera$PostErrorCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(android.hardware.PostCamera$PostErrorCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        public static Object getNewInstance(Handler handler,
                PostCamera.PostErrorCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new PostErrorCallbackForward(handler, callback));
        }

        /**
         * The camera parameter is not forwarded, and invoke passes null for it.
         */
        public void onError(int error, PostCamera camera) {
            // Copied into a final local because the parameter is not declared final and the
            // anonymous Runnable can only capture effectively final values.
            final int m_error = error;
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onError(m_error);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            // Reads only args[0] as an Integer error code; for example onError(Integer 3, ...)
            // posts mCallback.onError(3).
            if (method.getName().equals("onError") && (args.length >= 1)) {
                onError(((Integer) args[0]).intValue(), null);
            }
            return null;
        }
    }

    /**
     * Counterpart of PostPictureCallbackForward for the PostCamera2 callback type; it resolves a
     * different interface by name and delivers a Bundle instead of bytes.
     */
    public static class PostPictureCallbackForward2 implements InvocationHandler {
        private final PostCamera2.PostPictureCallback mCallback;
        private final Handler mHandler;

        private PostPictureCallbackForward2(Handler handler,
                PostCamera2.PostPictureCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera$PostPictureCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        public static Object getNewInstance(Handler handler,
                PostCamera2.PostPictureCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new PostPictureCallbackForward2(handler, callback));
        }

        public void onPictureTaken(final Bundle data) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onPictureTaken(data);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onPictureTaken")
                    && (args.length >= 1)) {
                onPictureTaken((Bundle) args[0]);
            }
            return null;
        }
    }

    /**
     * Counterpart of PostErrorCallbackForward for PostCamera2; the forwarding path is the same and
     * only the looked-up interface and target type differ.
     */
    public static class PostErrorCallbackForward2 implements InvocationHandler {
        private final PostCamera2.PostErrorCallback mCallback;
        private final Handler mHandler;

        private PostErrorCallbackForward2(Handler handler,
                PostCamera2.PostErrorCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera$PostErrorCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        public static Object getNewInstance(Handler handler,
                PostCamera2.PostErrorCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new PostErrorCallbackForward2(handler, callback));
        }

        public void onError(int error, PostCamera camera) {
            final int m_error = error;
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onError(m_error);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onError") && (args.length >= 1)) {
                onError(((Integer) args[0]).intValue(), null);
            }
            return null;
        }
    }

    /**
     * Proxy relay for the exposure preview state event; unlike the others, its invoke logs every
     * method name it receives.
     */
    public static class ExposurePreviewStateCallbackForward implements
            InvocationHandler {
        private final ExposurePreviewStateCallback mCallback;
        private final Handler mHandler;
        private final static Class<?> mCallBackClass;

        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.Camera$ExposurePreviewStateCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(android.hardware.Camera$ExposurePreviewStateCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }

        private ExposurePreviewStateCallbackForward(Handler handler,
                ExposurePreviewStateCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static Object getNewInstance(Handler handler,
                ExposurePreviewStateCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new ExposurePreviewStateCallbackForward(handler, callback));
        }

        public void onExposurePreviewState(final Camera camera) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onExposurePreviewState(camera);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            // Logged before the name check, so calls to any method of the proxy, matched or not,
            // appear at info level.
            Log.i(TAG,
                    "onExposurePreviewState: method = " + method.getName());
            if (method.getName().equals("onExposurePreviewState")
                    && (args.length >= 1)) {
                onExposurePreviewState((Camera) args[0]);
            }
            return null;
        }
    }

    /**
     * Proxy relay that delivers changed preview parameters to the app callback as a Bundle.
     */
    public static class PreviewParametersCallbackForward implements
            InvocationHandler {
        private final static Class<?> mCallBackClass;
        static {
            Class<?> callbackclass = null;
            try {
                callbackclass = Class
                        .forName("android.hardware.Camera$PreviewParametersCallback");
            } catch (ClassNotFoundException e) {
                Log.e(TAG,
                        String.format("Class(candroid.hardware.Camera$PreviewParametersCallback) not found."));
            }
            mCallBackClass = callbackclass;
        }
        /**
         * Declared after the static block; as in the other adapters, the factory guarantees both
         * fields are non-null.
         */
        private final PreviewParametersCallback mCallback;
        private final Handler mHandler;

        private PreviewParametersCallbackForward(Handler handler,
                PreviewParametersCallback callback) {
            mHandler = handler;
            mCallback = callback;
        }

        public static Object getNewInstance(Handler handler,
                PreviewParametersCallback callback) {
            if ((handler == null) || (callback == null)
                    || (mCallBackClass == null))
                return null;
            return Proxy.newProxyInstance(mCallBackClass.getClassLoader(),
                    new Class<?>[] { mCallBackClass },
                    new PreviewParametersCallbackForward(handler, callback));
        }

        public void onParameterChanged(final Bundle previewParam) {
            mHandler.post(new Runnable() {
                public void run() {
                    mCallback.onParameterChanged(previewParam);
                }
            });
        }

        public Object invoke(Object object, Method method, Object[] args)
                throws Throwable {
            // Forwards args[0] as a Bundle when the name matches; a null bundle is passed on as
            // is.
            if (method.getName().equals("onParameterChanged")
                    && (args.length >= 1)) {
                onParameterChanged((Bundle) args[0]);
            }
            return null;
        }
    }

}
