/*
 * Routes a click to one of three targets chosen by the stored index. Index 0 opens the story on a
 * StoryPreviewView, index 1 forwards to the recording bar's pause handler, and any other index
 * forwards to the MoreMenu edit handler.
 */
package app.nordaren;

import android.view.View;

import com.huawei.camera2.ui.container.footer.RecordingControlBar;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenu;

/**
 * Click listener that dispatches to one of several targets by index.
 */
public final class ClickDelegate implements View.OnClickListener {
    public final int method;
    /**
     * Must be an instance of the type the index selects, because the cast happens only when a
     * click arrives.
     */
    public final Object object;

    public ClickDelegate(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {

        switch (method) {
            case 0:
                StoryPreviewView.openStory((StoryPreviewView) object);
                break;
            case 1:
                ((RecordingControlBar) object).onPauseInVideoClicked(view);
                break;
            default:
                ((MoreMenu) object).onEditButtonClick(view);
                break;
        }
    }
}
