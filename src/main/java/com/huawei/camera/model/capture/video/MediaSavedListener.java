package com.huawei.camera.model.capture.video;

import android.net.Uri;

/**
 * listener for save completed
 */
public interface MediaSavedListener {

    /**
     * when save completed
     * 
     * @param savedUri uri of the media saved
     */
    void onMediaSaved(Uri savedUri);
}
