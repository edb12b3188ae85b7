/*
 * Holds two area name strings as constants; the private constructor blocks instances.
 */
package com.huawei.camera.pluginsdk.constant;

public class EpConstant {
    public static final String PREVIEW_AREA = "PreviewArea";
    public static final String TIP_AREA = "TipArea";

    private EpConstant() {
    }
}
