/*
 * Callback that is handed a count of faces as a plain int.
 */
package com.huawei.camera2.plugin;

public interface IOnFaceCountListener {
    public void onFaceCount(int faceCount);
}
