/*
 * Runnable that applies a boolean show/selected state later. Index 0 refreshes a
 * StoryPreviewView's tip text, and any other index updates the click state of a
 * VideoFpsResShowTextView.
 */
package app.nordaren;

import com.huawei.camera2.ui.element.VideoFpsResShowTextView;

/**
 * for call ui interface be delay
 *
 */
public final class DeferredFpsCall implements Runnable {
    public final int method;
    /**
     * Holds whichever of the two views the index selects; it is cast only when run executes.
     */
    public final Object defaultTipsTextView;
    public final boolean isItemSelected;

    public DeferredFpsCall(Object fpsShowTextView, boolean isShow, int method) {
        this.method = method;
        this.defaultTipsTextView = fpsShowTextView;
        this.isItemSelected = isShow;
    }

    @Override
    public final void run() {

        switch (method) {
            case 0:
                StoryPreviewView.refreshTipText((StoryPreviewView) defaultTipsTextView, isItemSelected);
                break;
            default:
                VideoFpsResShowTextView.updateClickState((VideoFpsResShowTextView) defaultTipsTextView, isItemSelected);
                break;
        }
    }
}
