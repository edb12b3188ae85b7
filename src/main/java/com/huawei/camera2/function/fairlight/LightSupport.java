/*
 * Immutable descriptor for one light or bokeh effect: title and icon resource ids, the effect's
 * code string and a view id, constructed only within this package.
 */
package com.huawei.camera2.function.fairlight;

public class LightSupport {

    private final String value;

    private final int viewId;

    private final int icon;

    private final int title;

    LightSupport(int title, int icon, String value, int viewId) {
        this.title = title;
        this.icon = icon;
        this.value = value;
        this.viewId = viewId;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getViewId() {
        return viewId;
    }

}
