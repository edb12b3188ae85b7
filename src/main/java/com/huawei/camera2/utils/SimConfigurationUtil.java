/*
 * Resolves a per-SIM custom AR material path and caches it in the system setting
 * hw_camera_custom_ar_material_path_sim. getCustomSimContryPath returns early when that setting
 * already holds a value. Otherwise parseCustomArMaterialPathSim derives one, either by matching
 * the hw_camera_custom_ar_material_path setting against the operator key from getOpKey, or by
 * falling back to getCfgValue. Both getCfgValue and getOpKey reach a config-policy class through
 * reflection and turn each caught lookup failure into a logged null, so callers must handle null
 * results.
 */
package com.huawei.camera2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimConfigurationUtil {
    private static final String TAG = "SimConfigurationUtil";

    /**
     * Only this many leading characters of the operator key are matched against entries, and the
     * key must be strictly longer than this for any matching to happen.
     */
    public static final int MCC_LENGTH = 3;

    /**
     * Separates the entries of the stored path setting; each matching entry is then split on
     * SPLIT_COLON and its last piece is taken as the path.
     */
    public static final String SPLIT_SEMICOLON = ";";

    public static final String SPLIT_COLON = ":";

    private SimConfigurationUtil(){}

    /**
     * get config value
     *
     * @param key the key will query the value
     * @param userClassObj return the value class type
     * @return the value
     */
    public static Object getCfgValue(String key, @NonNull Class<?> userClassObj) {
        Object result = null;
        try {
            Class<?> classType = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            // Because userClassObj.getClass() is Class itself, the looked-up signature is
            // getValue(String, Class) whatever class is passed in.
            Method method = classType.getDeclaredMethod("getValue", new Class[] { String.class, userClassObj.getClass() });
            // The null receiver means getValue must be static; the requested class is passed
            // through as the second argument.
            result = method.invoke(null, new Object[] { key, userClassObj });
        } catch (ClassNotFoundException ex) {
            Log.error(TAG, "getValue ClassNotFoundException");
        } catch (NoSuchMethodException ex) {
            Log.error(TAG, "getValue NoSuchMethodException");
        } catch (InvocationTargetException ex) {
            Log.debug(TAG, "InvocationTargetException: " + ex.toString());
        } catch (IllegalAccessException ex) {
            Log.debug(TAG, "IllegalAccessException: " + ex.toString());
        }
        return result;
    }

    private static String getCustomArMaterialPathSim(Context context){
        return Settings.System.getString(context.getContentResolver(), "hw_camera_custom_ar_material_path_sim");
    }

    /**
     * get custom simcontry path
     *
     * @param context application context
     */
    public static void getCustomSimContryPath(Context context) {
        if (context == null){
            Log.warn(TAG, "getCustomARMaterialPath context == null");
            return ;
        }
        // A non-empty cached value wins, so the derivation below runs only until a result has been
        // stored once.
        String country = getCustomArMaterialPathSim(context);
        if (!StringUtil.isEmptyString(country)){
            return;
        }
        country = parseCustomArMaterialPathSim(context);
        // An empty derived value leaves the setting untouched, so the next call tries again.
        if (StringUtil.isEmptyString(country)) {
            return;
        }
        Settings.System.putString(context.getContentResolver(),
                "hw_camera_custom_ar_material_path_sim",country);
    }

    /**
     * get the country
     * @return the country, the key is "huawei.cust.HwCfgFilePolicy", can get the value with method is
     * getOpKey
     */
    public static String getOpKey() {
        Object opKey = null;
        try {
            Class<?> clazz = Class.forName("huawei.cust.HwCfgFilePolicy");
            Method method = clazz.getDeclaredMethod("getOpKey");
            opKey = method.invoke(null);
        } catch (ClassNotFoundException ex) {
            Log.error(TAG, "getValue ClassNotFoundException");
        } catch (NoSuchMethodException ex) {
            Log.error(TAG, "getValue NoSuchMethodException");
        } catch (InvocationTargetException ex) {
            Log.debug(TAG, "InvocationTargetException: " + ex.toString());
        } catch (IllegalAccessException ex) {
            Log.debug(TAG, "IllegalAccessException: " + ex.toString());
        }

        // Any non-String result, including null after a caught reflection failure, is reported as
        // null.
        if (opKey instanceof String){
            String value = (String) opKey;
            Log.verbose(TAG, "getOpKey = " + value);
            return value;
        }
        return null;
    }

    private static String parseCustomArMaterialPathSim(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        String arMaterialPathSim = Settings.System.getString(contentResolver,
                "hw_camera_custom_ar_material_path");
        String opKey = "";
        // With no stored mapping, the config-policy value is returned as is, without any
        // operator-key matching; an empty or non-String value becomes null.
        if (StringUtil.isEmptyString(arMaterialPathSim)) {
            try {
                Object result = getCfgValue("hw_camera_custom_ar_material_path",String.class);
                if (result instanceof String){
                    opKey = (String) result;
                }

            } catch (Exception e) {
                Log.debug(TAG, "Exception: " + CameraUtil.getExceptionMessage(e));
            }
            return !StringUtil.isEmptyString(opKey)? opKey : null;
        } else {
            String[] arrayCache = arMaterialPathSim.split(SPLIT_SEMICOLON);
            if (arrayCache.length == 0) {
                return null;
            }
            // Example: stored "460:pathA;310:pathB" and op key "46001" give mcc "460"; the first
            // entry containing it is "460:pathA", so "pathA" is returned. A null key, or one of
            // three characters or fewer, returns null.
            String mcc = getOpKey();
            if (mcc != null && mcc.length() > MCC_LENGTH) {
                mcc = mcc.substring(0, 3);
                for (String item : arrayCache) {
                    if (StringUtil.isEmptyString(item)) {
                        continue;
                    }
                    // contains matches the code anywhere in the entry, and the first matching
                    // entry in stored order is used.
                    if (item.contains(mcc)) {
                        String[] array = item.split(SPLIT_COLON);
                        if (array.length == 0) {
                            return null;
                        }
                        return array[array.length - 1];
                    }
                }
            }

            return null;
        }
    }
}
