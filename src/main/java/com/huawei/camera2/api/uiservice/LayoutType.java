/*
 * Offers two layout choices, with the arrow inside or outside the preview.
 */
package com.huawei.camera2.api.uiservice;

public enum LayoutType {
    ARROW_IN_PREVIEW,
    ARROW_OUT_PREVIEW
}
