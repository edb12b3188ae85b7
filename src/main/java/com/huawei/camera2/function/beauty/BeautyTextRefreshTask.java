/*
 * Refreshes the labels of a BeautyPortraitLayout. The face label uses the face title when thin
 * body is enabled and the plain face key otherwise.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera.R;

/**
 * Beauty text refresh task.
 */
final class BeautyTextRefreshTask implements Runnable {
    final BeautyPortraitLayout layout;

    BeautyTextRefreshTask(BeautyPortraitLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        if (!this.layout.beautyConfig.isThinBodyEnabled()) {
            this.layout.faceLabel.setText(this.layout.context.getString(R.string.camera_parameter_key_face));
        } else {
            // right-to-left mark in front of the title
            this.layout.faceLabel.setText("\u200f"
                    + this.layout.context.getString(R.string.camera_parameter_beauty_face_title));
        }
        // The thin-body and body labels are always set, from resources referenced by raw numeric
        // ids.
        this.layout.thinBodyLabel.setText(this.layout.context.getString(2131887497));
        this.layout.bodyLabel.setText(this.layout.context.getString(2131886572));
    }
}
