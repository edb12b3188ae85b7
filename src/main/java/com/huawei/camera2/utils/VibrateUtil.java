/*
 * Plays haptic feedback through a vendor vibrator class that is reached only by reflection.
 * initialize must run first: it keeps the context, loads the class, its instance and the play and
 * support methods, and caches in supportMap whether each effect name is supported. Most do methods
 * resolve an effect name and pass it to setVibrator. setVibrator plays the effect only if the
 * class loaded, the system haptic setting is on and the name is cached as supported. Some calls
 * are skipped while recording. Clicks and zoom ticks run on a shared single-thread executor, and
 * an atomic counter tracks how many zoom ticks are pending.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VibrateUtil {

    public static final String HW_VIBRATOR_TPYE_CAMERA_CLICK = "HW_VIBRATOR_TPYE_CAMERA_CLICK";

    public static final String HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH = "HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH";

    public static final String HW_VIBRATOR_TPYE_CAMERA_FOCUS = "HW_VIBRATOR_TPYE_CAMERA_FOCUS";
    public static final String HW_VIBRATOR_TPYE_CAMERA_MODE_SWITCH = "HW_VIBRATOR_TPYE_CAMERA_MODE_SWITCH";

    public static final String HW_VIBRATOR_TPYE_CAMERA_GEAR_SLIP = "HW_VIBRATOR_TPYE_CAMERA_GEAR_SLIP";
    public static final float ZOOMBAR_CHANGE_OFFSET = 0.1f;
    public static final long ZOOMBAR_VIBARE_TIME_STEP = 32L;
    public static final String STRING_CAMERA_CLICK = "haptic.camera.click";

    public static final double DECIMAL_VALUE = 0.001;
    public static final String STRING_PORTRAIT_SWITCH = "haptic.camera.gear_slip2";
    private static final String STRING_CAMERA_CLICK_UP = "haptic.camera.click_up";
    private static final String STRING_CAMERA_LONG_PRESS = "haptic.camera.long_press";
    private static final String TAG = "VibrateUtil";
    /**
     * Ten, so getDecimalZoomValue keeps one decimal place.
     */
    private static final int DECIMAL_BASE = 0xa;
    private static final int DEFAULT_CAPICITY = 7;
    /**
     * Count of queued zoom vibrations: incremented before a task is queued and decremented after
     * it plays; exposed by getVibrateTaskNum.
     */
    private static AtomicInteger number = new AtomicInteger();
    private static Class<?> vibratorClass;
    private static Object vibratorInstance;
    private static Method setVibratorMethod;
    private static Method isSupportVibratorMethod;
    /**
     * Set by initialize once the vendor class loads; setVibrator checks it first.
     */
    private static boolean isSupportVibrate = false;
    /**
     * When true, the gear-slip, material-select, beauty and zoom vibrations are skipped; the
     * others still play.
     */
    private static boolean isInRecording = false;
    private static Context cameraContext = null;
    /**
     * Keys are resolved effect names, the same strings later passed to setVibrator; null until
     * initialize runs.
     */
    private static Map<String, Boolean> supportMap;

    private VibrateUtil() {

    }

    public static void doMidZoomVibrate() {
        setVibrator(getConst(STRING_CAMERA_CLICK));
        // Takes back one pending count, so each call should match one earlier increment, such as
        // the one in doMidZoom, or the count drops below zero.
        number.decrementAndGet();
    }

    public static boolean checkSystemSetting() {
        boolean isEnabled = false;
        try {
            // Reads the system haptic-feedback switch from the context given to initialize; any
            // non-zero value means enabled.
            int result = Settings.System.getInt(cameraContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED);
            if (result != 0) {
                isEnabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.warn(TAG, "checkSystemSetting error :" + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (Exception e) {
            // Any other failure, including a null context before initialize, also reports the
            // feature as off.
            Log.warn(TAG, "checkSystemSetting error :" + CameraUtil.getExceptionMessage(e));
            return false;
        }
        return isEnabled;
    }

    public static void doClick() {
        // Queued on the shared single-thread executor, so the caller does not wait; doShutterClick
        // plays the same effect on the calling thread.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_CLICK)));
    }

    public static void doClickWithCheck() {
        if (CustomConfigurationUtilHelper.isNeedOptimizeVibrate()) {
            return;
        }
        doClick();
    }

    public static void doGearSlip() {
        if (isInRecording) {
            return;
        }
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_GEAR_SLIP));
    }

    public static void doLongPress() {
        // Passed as is, without getConst, matching the raw key cached for it in supportMap.
        setVibrator(STRING_CAMERA_LONG_PRESS);
    }

    public static void doMaterialSelectVibrator() {
        if (isInRecording) {
            return;
        }
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH));
    }

    /**
     * Vibrates for a step of a beauty or portrait effect level, not while recording.
     */
    public static void doBeautyVibrator() {
        if (isInRecording) {
            return;
        }
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH));
    }

    public static void doMidZoom() {
        // Counted before queuing, so getVibrateTaskNum already includes this tick while it waits.
        number.addAndGet(1);
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new TaskRunnable(1));
    }

    public static void doMidZoomForCircleZoom() {
        setVibrator(getConst(STRING_CAMERA_CLICK));
    }

    public static void doRelease() {
        setVibrator(STRING_CAMERA_CLICK_UP);
    }

    public static void doShutterClick() {
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_CLICK));
    }

    public static void doSmallZoom() {
        number.addAndGet(1);
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            setVibrator(getConst(STRING_PORTRAIT_SWITCH));
            // The task itself takes back the count after playing, whether or not the effect was
            // supported.
            number.decrementAndGet();
        });
    }

    public static void doSwitchMode() {
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_MODE_SWITCH));
    }

    private static void doVibrator(String name) {
        try {
            Log begin = Log.begin(TAG, "doVibrator : " + name);
            // Unlike setVibrator, this plays without the support and system-setting checks; any
            // failure is only logged.
            setVibratorMethod.invoke(vibratorInstance, name);
            begin.end();
        } catch (InvocationTargetException e) {
            Log.warn(TAG, "InvocationTargetException : " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException : " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(TAG, "setVibrator error : " + CameraUtil.getExceptionMessage(e));
        }
    }

    public static void doZoom() {
        if (isInRecording) {
            return;
        }
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_FOCUS));
    }

    public static void doZoomAnytime() {
        setVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_FOCUS));
    }

    /**
     * Reads the public static field of the vendor class named by key and returns its string value.
     * If the field lookup, the class or anything else fails, the key itself is returned. A key
     * with dots, such as "haptic.camera.click", can never be a Java field name, so it always comes
     * back unchanged.
     */
    private static String getConst(String key) {
        try {
            Field field = vibratorClass.getField(key);
            Object retValue = field.get(null);
            return retValue.toString();
        } catch (NoSuchFieldException e) {
            Log.warn(TAG, "NoSuchFieldException error : " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException: " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(TAG, "find actionName error : " + CameraUtil.getExceptionMessage(e));
        }
        return key;
    }

    public static float getDecimalZoomValue(float currentZoom) {
        // Rounds to one decimal place: 2.36 becomes 23.6, rounds to 24, and returns 2.4.
        return (float) Math.round(currentZoom * DECIMAL_BASE) / DECIMAL_BASE;
    }

    public static AtomicInteger getVibrateTaskNum() {
        return number;
    }

    public static void initialize(Context camera) {
        // Stored first, so checkSystemSetting can use it even if the vendor class is missing.
        cameraContext = camera;

        try {
            vibratorClass = Class.forName("com.huawei.android.os.VibratorEx");
            // Set as soon as the class loads, before the constructor and methods are looked up.
            isSupportVibrate = true;
            Constructor<?> setVibrCons = vibratorClass.getConstructor();
            vibratorInstance = setVibrCons.newInstance();
            setVibratorMethod = vibratorClass.getMethod("setHwVibrator", String.class);
            isSupportVibratorMethod = vibratorClass.getMethod("isSupportHwVibrator", String.class);
            Log.debug(TAG, "support vibrate");
        } catch (ClassNotFoundException e) {
            Log.warn(TAG, "ClassNotFoundException error : " + CameraUtil.getExceptionMessage(e));
        } catch (NoSuchMethodException e) {
            Log.warn(TAG, "NoSuchMethodException error : " + CameraUtil.getExceptionMessage(e));
        } catch (InstantiationException e) {
            Log.warn(TAG, "InstantiationException error : " + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.warn(TAG, "InvocationTargetException error : " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException error : " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(TAG, "new vibrator error : " + CameraUtil.getExceptionMessage(e));
        }
        // Built even when the reflection above failed; each support check then fails and caches
        // false.
        supportMap = new HashMap<>(DEFAULT_CAPICITY);
        supportMap.put(getConst(HW_VIBRATOR_TPYE_CAMERA_CLICK),
                isSupportVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_CLICK)));
        supportMap.put(getConst(HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH),
                isSupportVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_PORTRAIT_SWITCH)));
        supportMap.put(getConst(HW_VIBRATOR_TPYE_CAMERA_FOCUS),
                isSupportVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_FOCUS)));
        supportMap.put(getConst(HW_VIBRATOR_TPYE_CAMERA_MODE_SWITCH),
                isSupportVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_MODE_SWITCH)));
        // These two names are stored and checked raw, because doRelease and doLongPress pass them
        // without getConst.
        supportMap.put(STRING_CAMERA_CLICK_UP, isSupportVibrator(STRING_CAMERA_CLICK_UP));
        supportMap.put(STRING_CAMERA_LONG_PRESS, isSupportVibrator(STRING_CAMERA_LONG_PRESS));
        supportMap.put(getConst(HW_VIBRATOR_TPYE_CAMERA_GEAR_SLIP),
                isSupportVibrator(getConst(HW_VIBRATOR_TPYE_CAMERA_GEAR_SLIP)));
        // The key is the raw string while the check uses getConst, but getConst returns the dotted
        // name unchanged, so both are the same.
        supportMap.put(STRING_PORTRAIT_SWITCH, isSupportVibrator(getConst(STRING_PORTRAIT_SWITCH)));
        supportMap.put(STRING_CAMERA_CLICK, isSupportVibrator(getConst(STRING_CAMERA_CLICK)));
    }

    public static boolean isSupport(String name) {
        // A null map before initialize, an unknown name or a false entry all give false; the null
        // check avoids unboxing null.
        return supportMap != null && supportMap.get(name) != null && supportMap.get(name);
    }

    private static boolean isSupportVibrator(String name) {
        boolean isSupport = false;
        try {
            Object result = isSupportVibratorMethod.invoke(vibratorInstance, name);
            // Parses the string form of the returned value, so only a case-insensitive "true"
            // counts as supported; a null result throws and is caught below.
            isSupport = Boolean.valueOf(result.toString());
            return isSupport;
        } catch (InvocationTargetException e) {
            Log.warn(TAG, "InvocationTargetException error : " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException error : " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(TAG, "isSupportVibrator error : " + CameraUtil.getExceptionMessage(e));
        }
        return isSupport;
    }

    public static void setIsInRecording(boolean isInRecording) {
        VibrateUtil.isInRecording = isInRecording;
    }

    private static void setVibrator(String name) {
        // Short-circuits in this order, so the settings read and the map lookup are skipped when
        // the vendor class never loaded.
        boolean isSupport = isSupportVibrate && checkSystemSetting() && isSupport(name);
        if (isSupport) {
            try {
                Log begin = Log.begin(TAG, "setVibrator : " + name);
                setVibratorMethod.invoke(vibratorInstance, name);
                begin.end();
            } catch (InvocationTargetException e) {
                Log.warn(TAG, "InvocationTargetException : " + CameraUtil.getExceptionMessage(e));
            } catch (IllegalAccessException e) {
                Log.warn(TAG, "IllegalAccessException : " + CameraUtil.getExceptionMessage(e));
            } catch (Exception e) {
                Log.warn(TAG, "setVibrator error : " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    public static float sub(float currentZoom, float deductValue) {
        // Goes through decimal strings to avoid binary rounding: sub(1.3f, 0.1f) subtracts "1.3"
        // and "0.1" exactly and returns the float nearest 1.2.
        BigDecimal valueOne = new BigDecimal(Float.toString(currentZoom));
        BigDecimal valueTwo = new BigDecimal(Float.toString(deductValue));
        return valueOne.subtract(valueTwo).floatValue();
    }
}
