/*
 * Gives the storage service the video path for the controller's current segment: the path of that
 * segment's clip, or null when the data manager has no clip at that index. It also reports false
 * for adding these recordings to the media store.
 */
package com.huawei.camera2.shared.story;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.StorageService;

import app.story.ClipItem;

final class StoryVideoPathCustomizer implements StorageService.VideoStorePathCustomizer {
    final StoryController outer;

    StoryVideoPathCustomizer(StoryController toplvclass) {
        this.outer = toplvclass;
    }

    @Override
    @Nullable
    public String getVideoStorePath() {
        ClipItem clip = StoryController.dataManager.getClip(outer.segmentIndex);
        if (clip != null) {
            return clip.getPath();
        }

        return null;
    }

    @Override
    public boolean isAddToMediaStore() {
        return false;
    }
}
