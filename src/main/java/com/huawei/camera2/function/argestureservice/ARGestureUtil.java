/*
 * Looks up the material item for a material value and returns its tip picture, or null when no
 * item matches.
 */
package com.huawei.camera2.function.argestureservice;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;

public class ARGestureUtil {
    public static Drawable getTipPictureByValue(String effectType, String materialValue) {
        MaterialItem item = MaterialData.getMaterialItemByValue(materialValue);
        return (item == null)? null : item.getTipPic();
    }
}
