/*
 * Reacts to the result of reviewing a recorded clip. Both callbacks first call the controller's
 * access$10700 helper and switch back to the story mode group. Confirm moves the preview to the
 * next segment and opens the editor when that succeeds. Restart deletes the clip, clears its
 * thumbnail on the main thread, syncs the data manager from the draft and previews the same
 * segment again.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ReporterWrap;

import app.story.StoryClipManager;

final class ClipsReviewResultListener implements ClipsReviewPage.OnResultListener {
    final StoryController outer;
    final ClipsReviewPage page;
    final StoryClipManager storyData;

    ClipsReviewResultListener(StoryController toplvclass,
                              ClipsReviewPage reviewView, StoryClipManager clipManager) {
        outer = toplvclass;
        page = reviewView;
        storyData = clipManager;
    }

    @Override
    public void onConfirm(int index) {
        StoryController toplvclass = outer;
        StoryController.access$10700(toplvclass);
        StoryController.switchToStoryModeGroup(toplvclass);

        // Confirming index 2 targets segment 3, and that number is both reported and passed to
        // setSegmentPreview.
        int segIndex = index + 1;
        ReporterWrap.reportStoryModeConfirm(segIndex);
        // When setSegmentPreview returns true, the editor opens and the shutter reset is skipped;
        // otherwise the shutter and UI are reset for the next take.
        if (toplvclass.setSegmentPreview(segIndex, true)) {
            toplvclass.videoEditorJumper.gotoVideoEditor(page.getMargins(),
                    toplvclass.getCurrentTemplate());
            return;
        }
        toplvclass.resetShutterAndUi();
    }

    @Override
    public void onRestart(int index, boolean isAutoRetake) {
        StoryController toplvclass = this.outer;
        StoryController.access$10700(toplvclass);
        StoryController.switchToStoryModeGroup(toplvclass);

        final int segIndex = index;
        final StoryClipManager clipManager = this.storyData;
        clipManager.deleteClip(segIndex);

        // Once no valid segment is left, the orientation is unfrozen.
        if (!StoryController.hasValidSegment(clipManager.getClips())) {
            toplvclass.unfreezeOrientation();
        }

        if (toplvclass.timeAxis != null) {
            final ClipsTimeAxis timeAxis = toplvclass.timeAxis;

            // Posted to the main thread; segIndex and timeAxis are copied into final locals so the
            // Runnable can capture them.
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ClipsTimeAxis.updateThumbnail(timeAxis, segIndex, null);
                }
            });
        }
        if (StoryController.dataManager != null) {
            // If updating from the draft fails and a template is set, the template's draft is
            // cleared and its id is written back to the STORY_TEMPLATE feature.
            if (!StoryController.dataManager.updateFromDraft()
                    && toplvclass.currentTemplate != null) {
                toplvclass.currentTemplate.clearDraft();
                toplvclass.uiService.setFeatureValue(FeatureId.STORY_TEMPLATE,
                        toplvclass.currentTemplate.getTemplateId());
            }
        }

        // Previews the deleted segment again so it can be retaken, passing isAutoRetake through.
        toplvclass.setSegmentPreview(segIndex, isAutoRetake);
        toplvclass.resetShutterAndUi();
    }
}
