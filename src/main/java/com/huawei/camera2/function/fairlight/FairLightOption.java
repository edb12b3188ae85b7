/*
 * Holds one fair light choice: a display name, a value string, and big and small icons. The first
 * option's value is the default of a configuration-backed scroll bar.
 */
package com.huawei.camera2.function.fairlight;

import android.graphics.drawable.Drawable;

public class FairLightOption {
    String name;
    String value;
    Drawable bigIcon;
    Drawable smallIcon;

    public FairLightOption(String name, String value, Drawable bigIcon, Drawable smallIcon) {
        this.name = name;
        this.value = value;
        this.bigIcon = bigIcon;
        this.smallIcon = smallIcon;
    }

    public Drawable getBigIcon() {
        return bigIcon;
    }

    public String getName() {
        return name;
    }

    public Drawable getSmallIcon() {
        return smallIcon;
    }

    public String getValue() {
        return value;
    }
}
