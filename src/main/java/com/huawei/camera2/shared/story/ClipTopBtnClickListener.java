/*
 * Handles the two top buttons of the clip review layout. Back runs the controller's exit check and
 * then refolds the review page. Save either offers to discard when a segment is still empty, or
 * opens the external editor with the clips and the current template. When a template is set, save
 * also reports the template id and how many clips were valid.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.shared.story.ui.ClipTopBtnLayout;
import com.huawei.camera2.utils.ReporterWrap;

import app.story.ClipItem;

import java.util.ArrayList;

final class ClipTopBtnClickListener implements ClipTopBtnLayout.OnClickListener {
    final StoryController outer;

    ClipTopBtnClickListener(StoryController toplvclass) {
        outer = toplvclass;
    }

    @Override
    public void onClickBtnBack() {
        ReporterWrap.atClipPreviewBackAction(0);
        StoryController toplvclass = outer;
        StoryController.requestExitCheck(toplvclass);
        if (toplvclass.reviewPage != null) {
            toplvclass.reviewPage.applyFoldLayout();
        }
    }

    @Override
    public void onClickBtnSave() {
        StoryController toplvclass = outer;
        // A result of -1 means no empty segment was found, so the save can go straight to the
        // editor.
        int restartIndex = StoryController.findFirstEmptySegmentIndex(toplvclass);
        // Stays -1 when the discard dialog is shown, so the report can tell that case apart from a
        // real save, such as one with 3 valid clips out of 5.
        int validCount = -1;
        if (restartIndex != -1) {
            StoryController.showDiscardDialog(toplvclass, restartIndex);
        } else {
            StoryController.access$6600(toplvclass);
            toplvclass.videoEditorJumper.gotoVideoEditor(toplvclass.reviewPage.getMargins(),
                    toplvclass.getCurrentTemplate());
            final ArrayList<ClipItem> clips = StoryController.dataManager.getClips();
            validCount = 0;
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).isValid()) {
                    validCount ++;
                }
            }
        }

        if (toplvclass.getCurrentTemplate() != null) {
            ReporterWrap.atClipAdvanceSaveAction(
                    toplvclass.getCurrentTemplate().getTemplateId(),
                    validCount);
        }
    }
}
