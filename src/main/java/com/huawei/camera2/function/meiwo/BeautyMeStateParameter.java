package com.huawei.camera2.function.meiwo;

import android.content.SharedPreferences;

import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for handle beautymeState parameter.
 */
public class BeautyMeStateParameter {
    private int mState = -1;
    private List<ParameterChangedListener> mParameterListener;
    private SharedPreferences mPreferences;

    /**
     * Creates the state parameter stored in the given preferences.
     *
     * @param preferences preferences the state is persisted in
     */
    public BeautyMeStateParameter(SharedPreferences preferences) {
        mPreferences = preferences;
        mParameterListener = new CopyOnWriteArrayList<>();
    }

    /**
     * Reloads the beauty me state from persistent storage.
     */
    public void init() {
        mState = getIntPersist("beauty_me_register_state", 1);
    }

    /**
     * Adds a listener told when the state changes; a listener already added is not added again.
     *
     * @param listener listener
     */
    public void addParameterChangedListener(ParameterChangedListener listener) {
        if (listener != null && !mParameterListener.contains(listener)) {
            mParameterListener.add(listener);
        }
    }

    private void notifyParameterChanged(String key, String value) {
        for (ParameterChangedListener listener : mParameterListener) {
            listener.onParameterChanged(key, value);
        }
    }

    // get int value from persistent storage
    public int getIntPersist(String key, int defaultValue) {
        // Without preferences this returns 1 and ignores defaultValue.
        if (mPreferences == null) {
            return 1;
        }
        // The key is namespaced, for example "beauty_me_register_state" is stored as
        // "persist_forever|beauty_me_register_state". Values are kept as strings and parsed back.
        String compoundKey = "persist_forever" + "|" + key;
        String value = mPreferences.getString(compoundKey, String.valueOf(defaultValue));
        return SecurityUtil.parseInt(value);
    }

    // set int value to persistent storage
    public void setIntPersist(String key, int value) {
        if (mPreferences != null) {
            String compoundKey = "persist_forever" + "|" + key;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(compoundKey, String.valueOf(value));
            editor.apply();
        }
    }

    /**
     * set beauty me state to present
     *
     * @param state beauty me state
     */
    public void setBeautyMeState(int state) {
        // Writing the same state again neither persists nor notifies. Listeners get only the key,
        // with a null value.
        if (this.mState != state) {
            this.mState = state;
            setIntPersist("beauty_me_register_state", state);
            notifyParameterChanged("beauty_me_register_state", null);
        }
    }

    /**
     * get beauty me state to present
     *
     * @return beauty me state
     */
    public int getBeautyMeState() {
        // -1 marks "not loaded yet", so the first read comes from storage and later reads use the
        // cached field.
        if (mState == -1) {
            mState = getIntPersist("beauty_me_register_state", 1);
        }
        return mState;
    }
}
