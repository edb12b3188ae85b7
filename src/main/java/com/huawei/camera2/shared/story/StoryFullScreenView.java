/*
 * Full-screen view that hosts the clip review for one segment index and keeps the story controller
 * in step with its visibility. Back is consumed and routed to the controller's exit check. The
 * preview area and footer bar are hidden while it shows, and it stays up across pause. When shown,
 * the review page selects this clip and playback is turned off; when hidden, the controller may
 * move on to the next segment and the review page is released.
 */
package com.huawei.camera2.shared.story;

import android.widget.FrameLayout;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import app.belmetra.CameraCallbacks;

import java.util.ArrayList;
import java.util.List;

final class StoryFullScreenView extends SimpleFullScreenView {
    final StoryController outer;
    final int index;

    StoryFullScreenView(StoryController controller, FrameLayout root, int index) {
        super(root);
        this.outer = controller;
        this.index = index;
    }

    @Override
    public boolean isHideOnPause() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        StoryController toplvclass = this.outer;
        StoryController.requestExitCheck(toplvclass);
        // Returning true marks the back press as handled, so it goes no further.
        return true;
    }

    @Override
    public List<FullScreenView.MainUiAears> needHideAreas() {
        final ArrayList<FullScreenView.MainUiAears> areas = new ArrayList<>();
        areas.add(FullScreenView.MainUiAears.PREVIEW_AEARS);
        areas.add(FullScreenView.MainUiAears.FOOTER_BAR);
        return areas;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        StoryController toplvclass = this.outer;
        UiServiceInterface uiService = toplvclass.uiService;
        uiService.setRetainFullScreenViewCallBack(
                visibility == 0 ? new CameraCallbacks() : null);

        int currentIndex = index;
        if (visibility != 0) {
            // The preview only advances when no result is showing and both the time axis and story
            // mode are active.
            if (!toplvclass.resultVisible
                    && toplvclass.timeAxisActive
                    && toplvclass.storyActive) {
                int segIndex = toplvclass.segmentIndex;
                // If the controller is still on this view's segment, move to the next one: index 2
                // with segmentIndex 2 previews segment 3. Any other segmentIndex is previewed as
                // it is.
                if (segIndex == currentIndex) {
                    ++currentIndex;
                    segIndex = currentIndex;
                }
                if (!toplvclass.axisClickIgnored) {
                    toplvclass.setSegmentPreview(segIndex, true);
                }
            }
            if (toplvclass.reviewPage != null) {
                toplvclass.reviewPage.release();
            }
        } else {
            if (toplvclass.reviewPage != null) {
                toplvclass.reviewPage.selectClip(currentIndex);
            }
            if (toplvclass.reviewLayoutController != null) {
                toplvclass.reviewLayoutController.setPlaybackActive(false);
            }
        }
    }
}
