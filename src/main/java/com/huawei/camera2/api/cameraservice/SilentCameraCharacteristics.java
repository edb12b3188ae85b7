package com.huawei.camera2.api.cameraservice;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Camera Characteristics Helper with a key value cache
 *
 */
public class SilentCameraCharacteristics {

    /**
     * This is only an initial capacity. ConcurrentHashMap grows as more keys are cached.
     */
    private static final int DEFAULT_HAS_MAP_CAPACITY = 10;

    /**
     * These are byte values compared against Byte results: 2 means front only and 3 means front
     * and back, as the methods below use them.
     */
    private static final byte FRONT_CAPACITY = 2;

    private static final byte FRONT_BACK_CAPACITY = 3;

    private static final String TAG = SilentCameraCharacteristics.class.getSimpleName();

    /**
     * This may be null. Every public accessor then returns null or false instead of throwing.
     */
    private CameraCharacteristics innerServiceHostCharacteristics;

    /**
     * 保存已经读取的 Key Map.
     */
    private Map bufferedKeyMap = new ConcurrentHashMap(DEFAULT_HAS_MAP_CAPACITY);

    /**
     * 保存未定义或值为空的 key.
     */
    private Set<CameraCharacteristics.Key<?>> undefinedTags = new CopyOnWriteArraySet<>();

    /**
     * Create SilentCameraCharacteristics
     *
     * @param innerCharacteristics CameraCharacteristics From Core
     */
    public SilentCameraCharacteristics(CameraCharacteristics innerCharacteristics) {
        this.innerServiceHostCharacteristics = innerCharacteristics;
    }

    /**
     * The method used to get the key result
     *
     * @param key the key to get
     * @param cc  the cameraCharacteristics
     *
     * @param <T> the result class
     *
     * @return the key value
     */
    @SuppressWarnings("unchecked")
    private <T> T getKey(CameraCharacteristics.Key<T> key, CameraCharacteristics cc) {
        Object value = bufferedKeyMap.get(key);
        // ConcurrentHashMap cannot store null, so missing values are remembered in undefinedTags.
        // Cached keys and undefined keys are kept apart that way.
        if (value == null) {
            if (undefinedTags.contains(key)) {
                return null;
            }
            try {
                // Two threads may both miss the cache and query at the same moment. Both store the
                // same value, so the race is harmless.
                value = cc.get(key);
            } catch (IllegalArgumentException e) {
                // key在系统中没有定义时会进入该异常处理
                Log.d(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
                value = null;
                // Keys unknown to the system are cached as undefined, so the exception and log
                // happen only once per key.
                undefinedTags.add(key);
            }
            if (value != null) {
                bufferedKeyMap.put(key, value);
            } else {
                // A key with a null value is also never queried again. A key that becomes
                // available later stays null for the life of this object.
                undefinedTags.add(key);
            }
        }
        return (T) value;
    }

    /**
     * 获取CameraCharacteristics中的Key
     *
     * @param key the key to get
     * @param <T> the result class
     *
     * @return the key value
     */
    public <T> T get(CameraCharacteristics.Key<T> key) {
        if (innerServiceHostCharacteristics != null) {
            return getKey(key, innerServiceHostCharacteristics);
        }
        return null;
    }

    /**
     * 返回此相机设备支持的{@link CaptureRequest}键的完整列表。
     *
     * @return 捕捉请求中使用的支持的密钥
     */
    public List<CaptureRequest.Key<?>> getAvailableCaptureRequestKeys() {
        if (innerServiceHostCharacteristics != null) {
            return innerServiceHostCharacteristics.getAvailableCaptureRequestKeys();
        }
        return null;
    }

    /**
     * 返回这台相机设备支持的{@link CaptureResult}键的完整列表。
     *
     * @return 捕捉结果中支持的密钥
     */
    public List<CaptureResult.Key<?>> getAvailableCaptureResultKeys() {
        if (innerServiceHostCharacteristics != null) {
            return innerServiceHostCharacteristics.getAvailableCaptureResultKeys();
        }
        return null;
    }

    /**
     * 获取CameraCharacteristics
     *
     * @return CameraCharacteristics 对象
     */
    public CameraCharacteristics getCharacteristics() {
        if (innerServiceHostCharacteristics != null) {
            return innerServiceHostCharacteristics;
        }
        return null;
    }

    /**
     * 判断相机是否支持某个属性
     *
     * @param <T> key类型
     * @param key camera特性key
     *
     * @return true 支持；false 不支持
     */
    @SuppressWarnings("unchecked")
    public <T> boolean isCapabilitySupported(CameraCharacteristics.Key<T> key) {
        // get key value
        Object value = get(key);
        // The value may be a Byte or an Integer
        if (value instanceof Byte) {
            // Only the value 1 counts as supported. Any other Byte or Integer, or a value of
            // another type such as Boolean, returns false.
            return (Byte) value == 1;
        } else if (value instanceof Integer) {
            return (Integer) value == 1;
        }
        return false;
    }

    /**
     *  前置+后置能力支持
     * @param key 相机特性key
     * @param <T> key类型
     * @return true 支持；false 不支持
     */
    public <T> boolean isFontBackCapabilitySupported(CameraCharacteristics.Key<T> key) {
        Object value = get(key);
        if (value instanceof Byte) {
            // Only a Byte value is checked here. An Integer 3 returns false, unlike
            // isCapabilitySupported.
            return (Byte) value == FRONT_BACK_CAPACITY;
        }
        return false;
    }

    /**
     *  仅前置能力支持
     * @param key 相机特性key
     * @param <T> key类型
     * @return true 支持；false 不支持
     */
    public <T> boolean isFontCapabilitySupported(CameraCharacteristics.Key<T> key) {
        Object value = get(key);
        if (value instanceof  Byte) {
            // An exact match is required, so a value of 3 (front and back) returns false here.
            return (Byte) value == FRONT_CAPACITY ;
        }
        return false;
    }
}
