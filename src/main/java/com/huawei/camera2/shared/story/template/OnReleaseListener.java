/*
 * Callback run on release; Template2 uses it to dismiss its draft dialog.
 */
package com.huawei.camera2.shared.story.template;

public interface OnReleaseListener {
    void onReleased();
}
