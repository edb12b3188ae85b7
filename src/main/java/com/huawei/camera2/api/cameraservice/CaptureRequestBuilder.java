package com.huawei.camera2.api.cameraservice;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

/**
 * The CaptureRequestBuilder
 *
 */
public class CaptureRequestBuilder {

    /**
     * 第一个Camera的Builder
     */
    public static final int FIRST = 0;

    /**
     * 第二个Camera的Builder
     */
    public static final int SECOND = 1;

    private static final String TAG = CaptureRequestBuilder.class.getSimpleName();

    private final CaptureRequest.Builder[] builders;

    /**
     * New a CaptureRequestBuilder
     *
     * @param builders array of CaptureRequest.Builder.length should >= 1
     */
    public CaptureRequestBuilder(CaptureRequest.Builder[] builders) {
        // The array must hold at least one builder, because every single-builder method reads
        // index FIRST without checking the length.
        if (builders == null || builders.length <= 0) {
            throw new IllegalArgumentException("CaptureRequestBuilder wrong constructor");
        } else {
            // The array is cloned, so a caller changing its own array later does not swap builders
            // here. The Builder objects themselves are shared, not copied.
            this.builders = builders.clone();
        }
    }

    /**
     * Get managed
     *
     * @param key managed
     *
     * @param <T> key class
     *
     * @return the key value
     */
    public synchronized <T> T get(CaptureRequest.Key<T> key) {
        try {
            // The framework throws IllegalArgumentException for a key it does not know. Here that
            // becomes null, so callers cannot tell an unknown key from an unset value.
            return builders[FIRST].get(key);
        } catch (IllegalArgumentException ignored) {
            pass();
            return null;
        }
    }

    /**
     * 获取请求参数
     *
     * @param key          请求参数key
     * @param cameraIdLogi 物理摄像头id
     *
     * @param <T> key class
     *
     * @return 参数
     */
    public synchronized <T> T get(CaptureRequest.Key<T> key, String cameraIdLogi) {
        // Unlike get(key), this does not catch exceptions, so an unknown key or camera id reaches
        // the caller.
        return builders[FIRST].getPhysicalCameraKey(key, cameraIdLogi);
    }

    /**
     * Set managed to.
     *
     * @param key managed
     * @param value the key value
     *
     * @param <T> key class
     */
    public synchronized <T> void set(@NonNull CaptureRequest.Key<T> key, @NonNull T value) {
        set(FIRST, key, value);
    }

    /**
     * 设置请求参数
     * @param builderIndex
     *            具体Id
     * @param key
     *            请求参数key
     * @param value
     *            参数值
     * @param <T>
     *            泛型定义
     */
    public synchronized <T> void set(final int builderIndex, @NonNull CaptureRequest.Key<T> key,@NonNull T value) {
        try {
            // Any index other than FIRST maps to SECOND. With a one-element array this throws
            // ArrayIndexOutOfBoundsException, which the catch below does not handle.
            builders[builderIndex == FIRST ? FIRST : SECOND].set(key, value);
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            // A key the HAL rejects is only logged, and the request is still built without that
            // value.
            Log.w(TAG, "[HAL unsupport]set parameter(" + key.getName() + ", " + value + ") IllegalArgumentException: " + e.getMessage());
        }
    }

    /**
     * 设置请求参数
     * @param key 请求参数key
     * @param value 参数值
     * @param cameraIdLogi 物理摄像头id
     * @param <T> 泛型定义
     */
    public synchronized <T> void set(CaptureRequest.Key<T> key, T value, String cameraIdLogi) {
        builders[FIRST].setPhysicalCameraKey(key, value, cameraIdLogi);
    }

    /**
     * Add target
     *
     * @param surface the addTarget
     */
    public synchronized void addTarget(Surface surface) {
        Log.d(TAG, "addTarget : " + surface);
        builders[FIRST].addTarget(surface);
    }

    /**
     * Add target
     *
     * @param outputTarget the addTarget
     */
    public synchronized void addTarget(SurfaceWrap outputTarget) {
        if (outputTarget == null) {
            return;
        }
        // A wrap for device 1 falls back to the first builder when there is no second builder or
        // it is null. This lets single-device sessions still receive every target.
        if (outputTarget.getDualMode() == 0) {
            Log.d(TAG, "device addTarget 0: " + outputTarget.getInnerSurface());
            builders[FIRST].addTarget(outputTarget.getInnerSurface());

        } else {
            Log.d(TAG, "device addTarget 1: " + outputTarget.getInnerSurface());
            if (builders.length > SECOND && (builders[SECOND] != null)) {
                builders[SECOND].addTarget(outputTarget.getInnerSurface());
            } else {
                Log.d(TAG, "device addTarget 1(0): " + outputTarget.getInnerSurface());
                builders[FIRST].addTarget(outputTarget.getInnerSurface());
            }
        }
    }

    /**
     * Add target given as a plugin-core surface wrap; it goes to the builder of its dual mode, with
     * the same fallback to the first builder as addTarget(SurfaceWrap).
     *
     * @param outputTarget the addTarget
     */
    public synchronized void addTarget(com.huawei.camera2.api.plugin.core.SurfaceWrap outputTarget) {
        if (outputTarget == null) {
            return;
        }
        boolean isSecond = outputTarget.mDualMode != 0 && builders.length > SECOND && builders[SECOND] != null;
        Log.d(TAG, "device addTarget " + (isSecond ? 1 : 0) + ": " + outputTarget.mSurface);
        builders[isSecond ? SECOND : FIRST].addTarget(outputTarget.mSurface);
    }

    /**
     * Remove target
     *
     * @param surface the removeTarget
     */
    public synchronized void removeTarget(Surface surface) {
        Log.d(TAG, "removeTarget : " + surface);
        builders[FIRST].removeTarget(surface);
    }

    /**
     * Remove target
     *
     * @param outputTarget the removeTarget
     */
    public synchronized void removeTarget(@NonNull SurfaceWrap outputTarget) {
        Log.d(TAG, "removeTarget : " + outputTarget);
        // This check is still needed despite @NonNull, since the annotation is not enforced at
        // runtime.
        if (outputTarget == null) {
            Log.e(TAG, "removeTarget: outputTarget is null!");
            return;
        }
        if (outputTarget.getDualMode() == 0) {
            builders[FIRST].removeTarget(outputTarget.getInnerSurface());
        } else {
            // This mirrors the fallback in addTarget, so a target is removed from the same builder
            // it was added to.
            if (builders.length > SECOND && (builders[SECOND] != null)) {
                builders[SECOND].removeTarget(outputTarget.getInnerSurface());
            } else {
                builders[FIRST].removeTarget(outputTarget.getInnerSurface());
            }
        }
    }

    /**
     * Build request
     *
     * @return the CaptureRequest
     */
    public synchronized CaptureRequest build() {
        return builders[FIRST].build();
    }

    /**
     * Build request
     *
     * @param builderIndex
     *            具体Id
     * @return the CaptureRequest
     */
    public CaptureRequest build(int builderIndex) {
        synchronized (this) {
            // Index FIRST is always allowed. Any other index needs length > 1 and then maps to
            // SECOND, so for example index 5 with two builders builds the second one.
            if (builders == null || !(builderIndex == FIRST || builders.length > 1)) {
                Log.e(TAG, "builder error: " + builders);
                return null;
            }
            return builders[builderIndex == FIRST ? FIRST : SECOND].build();
        }
    }

    /**
     * 获取请求构造对象
     *
     * @return CaptureRequest.Builder 请求构造对象
     */
    public synchronized CaptureRequest.Builder getRequestBuilder() {
        return builders[FIRST];
    }

    /**
     * 设置builders
     *
     * @param index        build下标
     * @param requestBuilder 请求对象
     */
    public void setBuilder(int index, CaptureRequest.Builder requestBuilder) {
        // A negative index is not rejected and throws ArrayIndexOutOfBoundsException. An index
        // past the end is silently ignored. A null builder may be stored, and later FIRST-based
        // calls would then throw.
        if (builders != null && index < builders.length) {
            builders[index] = requestBuilder;
        }
    }

    /**
     * Set tag
     *
     * @param tag the tag value
     */
    public void setTag(Object tag) {
        // The null check covers a FIRST slot cleared through setBuilder.
        if (builders[FIRST] != null) {
            builders[FIRST].setTag(tag);
        }
    }

    private void pass() {
        // Do nothing.
    }
}
