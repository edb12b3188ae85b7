/*
 * Routes a click to one of three targets by index. Index 0 closes the story on a StoryPreviewView,
 * index 1 forwards to the recording bar's capture handler, and any other index forwards to the
 * MoreMenu info handler.
 */
package app.nordaren;

import android.view.View;

import com.huawei.camera2.ui.container.footer.RecordingControlBar;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenu;

/**
 * Click listener that dispatches to one of several targets by index.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final int method;
    /**
     * Its runtime type must match the index, or the cast inside onClick throws when the click
     * arrives.
     */
    public final Object object;

    public ControlClickListener(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {
        switch (method) {
            case 0:
                StoryPreviewView.closeStory((StoryPreviewView) object);
                break;
            case 1:
                ((RecordingControlBar) object).onCaptureInVideoClicked(view);
                break;
            default:
                ((MoreMenu) object).onInfoButtonClick(view);
                break;
        }
    }
}
