/*
 * Single callback signalling that manual focus has ended.
 */
package com.huawei.camera.model.camera;

public interface ManualFocusEventListener {

    void onManualFocusEnd();

}
