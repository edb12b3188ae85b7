/*
 * Callback that receives a count of faces as a plain int.
 */
package com.huawei.camera2.plugin;

public interface OnFaceCountListenerInterface {
    void onFaceCount(int faceCount);
}
