/*
 * MenuPreference describes one menu preference read from XML: its key, a next key, a parameter
 * class and a UI class, both loaded by name, and a flag for whether the value may change.
 * MenuUtils uses the UI class to construct the menu UI by reflection and the parameter class to
 * fetch the matching parameter object.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.util.Log;

@SuppressWarnings("rawtypes")
public class MenuPreference {
    private final static String TAG = "CAMERA3_" + MenuPreference.class.getSimpleName();
    private final String key;
    private final String mNextKey;
    private Class mParameterClass;
    private String mUiClassName;
    private Class mUiClass;
    private boolean mCanChangeValue;

    public MenuPreference(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        key = ta.getString(R.styleable.MenuCommon_key);
        mNextKey = ta.getString(R.styleable.MenuCommon_next_key);
        // All four fields are set inside one try block. If the parameter class fails to load, the
        // UI class name and UI class stay null and mCanChangeValue stays false instead of its XML
        // default of true.
        try {
            mParameterClass = Class.forName(ta.getString(R.styleable.MenuCommon_parameter));
            mUiClassName = ta.getString(R.styleable.MenuCommon_ui_class_name);
            mUiClass = Class.forName(mUiClassName);
            // Defaults to true when the attribute is absent, but only if both classes loaded.
            mCanChangeValue = ta.getBoolean(R.styleable.MenuCommon_canChangeValue, true);
        } catch (ClassNotFoundException e) {
            // The log reads the UI class name again from the TypedArray, which must therefore
            // happen before the recycle below.
            Log.e(TAG, "cannot load MenuPreference layout : " + ta.getString(R.styleable.MenuCommon_ui_class_name));
        }

        ta.recycle();
    }

    public String getKey() {
        return key;
    }

    public String getNextKey() {
        return mNextKey;
    }

    public Class getParameterClass() {
        return mParameterClass;
    }

    public Class getUiClass() {
        return mUiClass;
    }

    public String getUiClassName() {
        return mUiClassName;
    }

    /**
     * Get can change value.
     *
     * @return can change value
     */
    public boolean getCanChangeValue() {
        return mCanChangeValue;
    }
}
