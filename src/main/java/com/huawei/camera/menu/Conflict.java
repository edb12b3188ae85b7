/*
 * Conflict holds one conflict rule, read from menu XML attributes or built in code: a conflict
 * value, the key of the item it restricts, a comma-separated list of allowed values, a disable
 * type and whether the restricted value may still change. MenuItem.findConflicts picks conflicts
 * by matching their conflict value, and the owning item's key is stored afterwards through
 * setMenuItemKey. getSupportedValues turns the stored list into strings. When the list contains
 * "all", it instead returns every support value of the item at conflictKey, looked up through the
 * camera context's menu parameter manager.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.CollectionUtil;

import java.util.List;

public class Conflict {
    /**
     * A supported-value token meaning "every support of the restricted item"; if it appears
     * anywhere in the list, the whole list is replaced.
     */
    public static final String SUPPORT_ALL = "all";
    private final String conflictValue;
    private final String conflictKey;
    private final String supportedValue;
    private String menuItemKey;
    private final int disableType;
    private final boolean canChangeValue;
    /**
     * Only the XML constructor sets this; the five-argument constructor leaves it null, so
     * expanding "all" needs a conflict built from XML.
     */
    private CameraContext mCameraContext;

    /**
     * Get menu item key.
     *
     * @return menu item key
     */
    public String getMenuItemKey() {
        return menuItemKey;
    }

    /**
     * Set parent menu item key.
     * @param parentMenuItemKey parent menu item key
     */
    public void setMenuItemKey(String parentMenuItemKey) {
        this.menuItemKey = parentMenuItemKey;
    }

    /**
     * Initialize conflict.
     *
     * @param context camera activity context
     * @param attrs application attributes
     */
    public Conflict(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        conflictValue = ta.getString(R.styleable.MenuCommon_conflict_value);
        conflictKey = ta.getString(R.styleable.MenuCommon_conflict_key);
        supportedValue = ta.getString(R.styleable.MenuCommon_supported_value);
        disableType = ta.getInt(R.styleable.MenuCommon_disableType, 0);
        canChangeValue = ta.getBoolean(R.styleable.MenuCommon_canChangeValue, false);
        // The context must be a CameraActivity, since it is cast directly to reach the camera
        // context.
        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
        // Recycled only after every attribute has been read, because the TypedArray cannot be used
        // once recycled.
        ta.recycle();
    }

    public Conflict(String conflictValue1, String conflictKey1, String supportedValue1,
            int disableType1, boolean canChangeValue1) {
        conflictValue = conflictValue1;
        conflictKey = conflictKey1;
        supportedValue = supportedValue1;
        disableType = disableType1;
        canChangeValue = canChangeValue1;
    }

    public boolean isCanChangeValue() {
        return canChangeValue;
    }

    public String getConflictValue() {
        return conflictValue;
    }

    public String getConflictKey() {
        return conflictKey;
    }

    public int getDisableType() {
        return disableType;
    }

    /**
     * Get supported values.
     *
     * @return supported values
     */
    public List<String> getSupportedValues() {
        // supportedValue must be non-null here; for example "4:3,16:9" splits into ["4:3",
        // "16:9"], with no trimming of spaces.
        String[] items = supportedValue.split(",");
        List<String> values = CollectionUtil.arrayToList(items);

        if (values.contains(Conflict.SUPPORT_ALL)) {
            // The list is cleared and refilled in place, so for example "none,all" yields all
            // supports of the conflictKey item and drops "none".
            values.clear();
            MenuItem menuItem = mCameraContext.getParameterManager().getMenuParameterManager()
                    .findMenuItemByKey(conflictKey);
            // Values are added in the target item's support order.
            for (int i = 0; i < menuItem.getSupports().size(); i++) {
                Support support = menuItem.getSupports().get(i);
                values.add(support.getValue());
            }
        }
        return values;
    }
}
