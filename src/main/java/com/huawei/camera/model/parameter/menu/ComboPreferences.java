/*
 * Keeps camera settings in one multi-process shared preferences file, and registers one instance
 * per activity context in a static map so other code can look it up with get. Values for a
 * PersisType are stored under keys built by genKey. A prefix in the key marks values that are
 * dropped after any pause (restore_when_exit) or after a pause of at least 900000 ms, which is
 * fifteen minutes (keep_on_awhile). onPause records the pause time, and initialize and onResume
 * use it to clear those values.
 */
package com.huawei.camera.model.parameter.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.camera.menu.PersisType;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;
import com.huawei.watermark.WatermarkDelegate;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provide camera preference manager functions.
 */
public class ComboPreferences {

    private static final String TAG = "CAMERA3_"
            + ComboPreferences.class.getSimpleName();

    private final SharedPreferences mPreferences;

    private Context mContext;

    private CameraContext mCameraContext;

    // Instances keyed by their activity context.
    private static Map<Context, ComboPreferences> sMap =
            new WeakHashMap<Context, ComboPreferences>();

    /**
     * Registers this instance in sMap under the activity, replacing any instance already stored
     * for the same context; clearsmap removes it again.
     */
    public ComboPreferences(CameraContext cameraContext) {
        mContext = cameraContext.getActivity();
        mCameraContext = cameraContext;
        mPreferences = mContext.getSharedPreferences(
                "com.huawei.camera_preferences", Context.MODE_MULTI_PROCESS
                        | Context.MODE_PRIVATE);
        synchronized (sMap) {
            sMap.put(mContext, this);
        }
    }

    /**
     * Returns the instance last constructed for this context, or null if none was registered or
     * clearsmap removed it.
     */
    public static ComboPreferences get(Context context) {
        synchronized (sMap) {
            return sMap.get(context);
        }
    }

    public void clearsmap() {
        synchronized (sMap) {
            sMap.remove(mContext);
        }
    }

    /**
     * 获取ComboPreferences里的值
     */
    public String getString(PersisType persisType, String defaultValue) {
        String val = defaultValue;
        // A null type, or a type whose getPersisType() is 2, is not persisted: the default comes
        // back unchanged, and writeString below stores nothing for such a type.
        if (persisType != null && persisType.getPersisType() != 2) {
            String key = genKey(persisType);
            val = getString(key, defaultValue);
        }
        return val;
    }

    /**
     * 写入ComboPreferences
     */
    public void writeString(PersisType persisType, String val) {
        if (persisType != null && persisType.getPersisType() != 2) {
            String key = genKey(persisType);
            writeString(key, val);
        }
    }

    public String getString(String key, String defaultValue) {
        // An empty key yields null, not the default.
        if (StringUtil.isEmptyString(key)) {
            return null;
        }
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void writeString(String key, String val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, val);
        editor.apply();
        editor.commit();
    }

    public void writeBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
        editor.commit();
    }

    public void writeInt(String key, int val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, val);
        editor.apply();
        editor.commit();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }

    /**
     * Builds the key from optional segments, each followed by an underscore, and then the type's
     * own key. Example: a type whose getPersisType() is 3, which distinguishes camera id but not
     * external launch, with key k and a camera id parameter whose get() gives 1, produces
     * restore_when_exit_camera_id_1_k.
     */
    private String genKey(PersisType persisType) {
        StringBuffer buffer = new StringBuffer();
        // The keep_on_awhile prefix is chosen by comparing against an integer read from resources,
        // not a constant. Both prefixes are what the restore methods search stored keys for.
        if (persisType.getPersisType() == mContext.getResources().getInteger(
                2131689479)) {
            buffer.append("keep_on_awhile").append(
                    "_");
        } else if (persisType.getPersisType() == 3) {
            buffer.append("restore_when_exit").append(
                    "_");
        }
        if (persisType.isDistinguishExternal()) {
            // Appends true or false for whether the activity was started by an external capture
            // intent, so the two launch kinds keep separate values; mContext must be an Activity
            // for the cast.
            buffer.append("external_capture_intent").append(
                    "_").append(
                    CameraUtil.isExternalCaptureIntent((Activity) mContext)).append(
                    "_");
        }

        if (persisType.isDistinguishCameraId()) {
            buffer.append("camera_id").append("_")
                    .append(mCameraContext.getParameter(CameraIdParameter.class).get())
                    .append("_");
        }
        buffer.append(persisType.getKey());
        return buffer.toString();
    }

    /**
     * Removes every stored key, including the pause time.
     */
    public void restore() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 如果待机超过15分钟，需要恢复的内容，则设置默认值
     */
    private void restoreKeepOnAwhileIfTimeout() {
        // The pause time is kept as a decimal string of epoch milliseconds; a stored value that
        // does not parse as a long throws NumberFormatException.
        long pausedTime = Long.valueOf(getString("PAUSED_TIME_KEY", "0"));
        if (pausedTime == 0) {
            return;
        }

        // Resetting to 0 before the timeout test means each pause is handled once, whether or not
        // it timed out.
        writeString("PAUSED_TIME_KEY", String.valueOf(0));
        // Example: paused at 1,000,000 and checked at 1,900,000 gives 900,000 ms, exactly the
        // limit, so the clearing runs; one millisecond less keeps every value.
        if (System.currentTimeMillis() - pausedTime >= 900000L) {
            ((CameraManager) mCameraContext).onTimerOut();
            // clear WaterMark data
            WatermarkDelegate.clearAllUserCacheData(mContext);
            CameraEntryParameter entryParameter = mCameraContext.getParameter(CameraEntryParameter.class);
            SharedPreferences.Editor editor = mPreferences.edit();
            // Keys are matched by substring, so a keep_on_awhile prefix still matches after genKey
            // adds its other segments.
            for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
                String key = entry.getKey();
                // flash mode and lcd compensation are also cleared
                // if launched by external capture intent.
                if (key.contains("keep_on_awhile")
                        || (key.contains("menu_item_flash_key") && entryParameter
                                .isExternalCaptureIntent())
                        || (key.contains("menu_item_lcd_compensate_key") && entryParameter
                                .isExternalCaptureIntent())) {
                    editor.remove(key);
                }
            }
            // Drops the pause key entirely; later reads fall back to the default "0", the same as
            // after the reset above.
            editor.remove("PAUSED_TIME_KEY");
            editor.apply();
            editor.commit();
        }
    }

    /**
     * 初始化
     */
    public void initialize() {
        Log.begin(TAG, "ComboPreferences.initialize");
        // Order matters: restorePrefsWhenExit acts only while the pause time is nonzero, and
        // restoreKeepOnAwhileIfTimeout resets that time to 0, so swapping the calls would skip the
        // restore_when_exit clearing.
        restorePrefsWhenExit();
        restoreKeepOnAwhileIfTimeout();
        Log.end(TAG, "ComboPreferences.initialize");
    }

    /**
     * 如果曾经暂停过，则清除退出时需要恢复的内容
     */
    private void restorePrefsWhenExit() {
        // Leaves the pause time in place, so restoreKeepOnAwhileIfTimeout, which runs next, can
        // still compare it.
        long pausedTime = Long.valueOf(getString("PAUSED_TIME_KEY", "0"));
        if (pausedTime != 0) {
            SharedPreferences.Editor editor = mPreferences.edit();
            Map<String, ?> allElements = mPreferences.getAll();
            for (Map.Entry<String, ?> entry : allElements.entrySet()) {
                String key = entry.getKey();
                if (key.contains("restore_when_exit")) {
                    editor.remove(key);
                }
            }
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Keeps the same order as initialize, for the same reason.
     */
    public void onResume() {
        restorePrefsWhenExit();
        restoreKeepOnAwhileIfTimeout();
    }

    public void onPause() {
        // Recorded on every pause, overwriting any earlier time; the next resume measures the
        // elapsed time from this value.
        writeString("PAUSED_TIME_KEY",
                String.valueOf(System.currentTimeMillis()));
    }
}
