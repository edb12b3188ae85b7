/*
 * Handles compensation slider changes: it persists the float under the compensation key, applies
 * it to the camera through BribeLioFunction.applyParameter, and reports it only for changes made
 * by the user.
 */
package bribelio;

import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.ui.menu.item.SeekBarMenuItem;

/**
 * Value listener of the exposure compensation item.
 */
final class BribeLioValueListener implements SeekBarMenuItem.OnValueChangeListener {
    final BribeLioFunction owner;
    final String settingKey;
    final CaptureRequest.Key cameraKey;

    BribeLioValueListener(BribeLioFunction function, CaptureRequest.Key key) {
        owner = function;
        // The key is always the compensation setting, whatever camera key is passed in.
        settingKey = "image_adjust_compensation";
        cameraKey = key;
    }

    @Override
    public void onValueChanged(float value, boolean fromUser) {
        // The value is stored in float form, such as "1.3", which MenuItemInfo.create reads back
        // unchanged.
        String valueStr = String.valueOf(value);
        BribeLioFunction.persistValue(owner, settingKey, valueStr);
        BribeLioFunction.applyParameter(owner, cameraKey, value);
        if (fromUser) {
            BribeLioFunction.notifyValueChanged(owner, settingKey,
                    String.valueOf(value));
        }
    }
}
