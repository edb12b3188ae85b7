/*
 * MenuItem describes one menu entry parsed from XML: title, remark, key, icon, a parameter class
 * loaded by name, persistence settings wrapped in a PersisType, and entry and supported-camera
 * integers. Supports and conflicts are attached afterwards through setters. setConflicts may
 * append three built-in conflicts to the capture-mode item when the device configuration calls for
 * it. findConflicts then filters the attached conflicts by their conflict value.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
    private static final String TAG = "CAMERA3_" + MenuItem.class.getSimpleName();
    private final String title;
    private final String remark;
    private final String key;
    private int icon;
    /**
     * Null until setSupports is called; callers reading supports must run after that setup.
     */
    private List<Support> mSupports;
    private List<Conflict> mConflicts;
    /**
     * Stays null when the named class cannot be loaded, since that failure is only logged.
     */
    private Class mParameterClass = null;
    private PersisType mPersisType;
    private int mEntry;
    private int mSupportedCamera;

    public MenuItem(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        title = ta.getString(R.styleable.MenuCommon_title);
        remark = ta.getString(R.styleable.MenuCommon_remark);
        key = ta.getString(R.styleable.MenuCommon_key);
        icon = ta.getResourceId(R.styleable.MenuCommon_icon, 0);
        String className = ta.getString(R.styleable.MenuCommon_parameter);
        try {
            mParameterClass = Class.forName(className);
        } catch (ClassNotFoundException cnf) {
            Log.e(TAG, String.format("ClassName: %s cannot load", className));
        }
        // Persist config.
        boolean distinguishCameraId = ta.getBoolean(R.styleable.MenuCommon_distinguish_cameraId, false);
        // The effect menu item is persisted per camera id when the custom configuration asks for
        // it, even if the XML attribute is false.
        if ("menu_item_effect_menu_pref".equals(key) && CustomConfigurationUtil.isEffectsDistinguishCameraId()) {
            distinguishCameraId = true;
        }
        boolean distinguishExternal = ta.getBoolean(R.styleable.MenuCommon_distinguish_external, false);
        int persisType = ta.getInt(R.styleable.MenuCommon_persis_type, 0);
        // Bundles the key with the persistence flags so that storage code can build per-camera or
        // per-external keys from one object.
        mPersisType = new PersisType(key, distinguishCameraId, distinguishExternal, persisType);
        // Defaults of 7 and 3 apply when the XML omits the attributes.
        mEntry = ta.getInt(R.styleable.MenuCommon_entry, 7);
        mSupportedCamera = ta.getInt(R.styleable.MenuCommon_supported_camera, 3);
        ta.recycle();
    }

    public void setSupports(List<Support> supports) {
        mSupports = supports;
    }

    public List<Support> getSupports() {
        return mSupports;
    }

    public void setConflicts(List<Conflict> conflicts) {
        // The list is kept by reference, and addExtraConflict appends to it, so the caller's list
        // receives the extra entries and must be mutable.
        mConflicts = conflicts;
        // All three conditions must hold: the capture-mode key, the small-memory feature and the
        // high-pixels configuration. Each call appends again to the list it was given.
        if (key.equals("menu_item_capture_mode_key") && Util.isSmallMemoryFeature()
                && CustomConfigurationUtil.isHighPixels()) {
            addExtraConflict();
        }
    }

    /**
     * Adds three conflicts, all with canChangeValue false. HDR and best-photo modes limit the
     * effect menu to "none" with disable type 1. Back panorama mode limits picture size to the
     * listed resolutions with disable type 0.
     */
    private void addExtraConflict() {
        Conflict conflictHdrMode = new Conflict("com.huawei.camera.model.capture.HdrMode",
                "menu_item_effect_menu_pref", "none", 1, false);
        Conflict conflictBestPhotoMode = new Conflict("com.huawei.camera.model.capture.bestphoto.BestPhotoMode",
                "menu_item_effect_menu_pref", "none", 1, false);
        Conflict conflictPanoramaMode = new Conflict("com.huawei.camera.model.capture.panorama.back.BackPanoramaMode",
                "picture_size_key",
                "3264x2448,3264x1840,3264x1836,2592x1952,2592x1944,2592x1458,2592x1456,1600x1200,1280x960,1280x800,1280x720,1024x768,640x480",
                0, false);
        mConflicts.add(conflictHdrMode);
        mConflicts.add(conflictBestPhotoMode);
        mConflicts.add(conflictPanoramaMode);
    }

    public Class getParameterClass() {
        return mParameterClass;
    }

    /**
     * Find conflicts.
     *
     * @param conflictValue conflict value
     * @return conflict list
     */
    public List<Conflict> findConflicts(String conflictValue) {
        // Returns null rather than an empty list when there are no conflicts, the value is null or
        // nothing matches, so callers must check for null. Matches keep their list order, for
        // example two HdrMode conflicts come back in the order they were added.
        List<Conflict> conflicts = null;
        if (!CollectionUtil.isEmptyCollection(mConflicts) && conflictValue != null) {
            for (Conflict conflict : mConflicts) {
                if (conflictValue.equals(conflict.getConflictValue())) {
                    if (conflicts == null) {
                        conflicts = new ArrayList<Conflict>();
                    }
                    conflicts.add(conflict);
                }
            }
        }
        return conflicts;
    }

    public String getKey() {
        return key;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public List<Conflict> getConflicts() {
        return mConflicts;
    }

    public PersisType getPersisType() {
        return mPersisType;
    }

    public int getEntry() {
        return mEntry;
    }

    public int getSupportedCamera() {
        return mSupportedCamera;
    }
}
