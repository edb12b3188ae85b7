/*
 * Declares five callbacks a listener receives when a MireNo session starts, pauses, resumes, stops
 * or fails to start.
 */
package com.huawei.camera2.ui.element.drawable;

public interface OnMireNoStateChangedListener {
    /*开始语音拍照*/
    void onMireNoStart();

    /**
     * 暂停语音拍照
     */
    void onMireNoPause();

    /**
     * 恢复语音拍照
     */
    void onMireNoResume();

    /**
     * 停止语音拍照
     */
    void onMireNoStop();

    /**
     * 语音拍照没有开始
     */
    void onMireNoStartFailure();
}
