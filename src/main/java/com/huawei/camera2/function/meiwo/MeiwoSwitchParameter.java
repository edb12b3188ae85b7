package com.huawei.camera2.function.meiwo;

import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * meiwo switch parameter.
 */
@SuppressWarnings("PMD.PossibleGlobalForReturnType")
public class MeiwoSwitchParameter {
    private String mSwitchValue;
    private List<ParameterChangedListener> mParameterListener;
    IMeiwoContext mMeiwoContext;

    /**
     * Creates the switch parameter of the given meiwo context.
     *
     * @param meiwoContext context the parameter is applied through
     */
    public MeiwoSwitchParameter(IMeiwoContext meiwoContext) {
        mMeiwoContext = meiwoContext;
        mParameterListener = new CopyOnWriteArrayList<>();
    }

    /**
     * Reloads the switch value from persistent storage.
     */
    public void init() {
        mSwitchValue = getStringPersist("meiwo_settings_key", "off");
    }

    /**
     * Adds a listener told when the switch value changes; a listener already added is not added again.
     *
     * @param listener listener
     */
    public void addParameterChangedListener(ParameterChangedListener listener) {
        if (listener != null && !mParameterListener.contains(listener)) {
            mParameterListener.add(listener);
        }
    }

    // notify that parameter changed
    private void notifyParameterChanged(String key, String value) {
        for (ParameterChangedListener listener : mParameterListener) {
            listener.onParameterChanged(key, value);
        }
    }

    /**
     * update meiwo parameter.
     */
    public void setParameter() {
        // The string switch maps to a byte, 1 for "on" and 0 for anything else, including an
        // unexpected stored value.
        mMeiwoContext.setParameter(CaptureRequestEx.HUAWEI_FACE_MEIWO, "on".equals(get()) ? (byte) 1 : (byte) 0);
    }

    // get string from persistent storage
    private String getStringPersist(String key, String defaultValue) {
        return PreferencesUtil.readString("persist_forever", key, defaultValue);
    }

    // set string to persistent storage
    private void setStringPersist(String key, String value) {
        PreferencesUtil.writeString("persist_forever", key, value);
    }

    /**
     * set beauty me config value.
     *
     * @param value value
     */
    public void set(String value) {
        // Null is ignored. An unchanged value skips persisting, the camera parameter and the
        // notification. The first call after construction always proceeds, because the field
        // starts null.
        if (value != null && (mSwitchValue == null || !mSwitchValue.equals(value))) {
            mSwitchValue = value;
            setStringPersist("meiwo_settings_key", mSwitchValue);
            // Persisted before it is applied, so a failing setParameter still leaves the new value
            // stored.
            setParameter();
            notifyParameterChanged("meiwo_settings_key", null);
        }
    }

    /**
     * @return beautyme config value
     */
    public String get() {
        if (mSwitchValue == null) {
            // Lazy load. Until the first set, the value falls back to "off" when nothing is
            // stored.
            mSwitchValue = getStringPersist("meiwo_settings_key", "off");
        }
        return mSwitchValue;
    }
}
