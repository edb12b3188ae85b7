package app.nordaren;

import android.view.View;

import com.huawei.camera2.utils.RotateHelper;

/**
 * This interface used to receive the event of the start and set rotation of the view animator.
 */
final class ViewAnimatorListener implements RotateHelper.OnUpdateViewAnimatorListener {
    final StoryPreviewView parent;

    ViewAnimatorListener(StoryPreviewView previewView) {
        parent = previewView;
    }

    @Override
    public final void setViewRotation(float rotation) {
        // The play button changes only while the video view is visible and no player is active.
        if (!(parent.videoView.getVisibility() != View.VISIBLE || parent.videoView.isPlaying())) {
            parent.playButton.setAlpha(rotation);
        }
    }

    @Override
    public final void viewAnimatorStart() {
        // The button starts fully transparent, and setViewRotation then feeds the value that sets
        // its alpha.
        if (!(parent.videoView.getVisibility() != View.VISIBLE || parent.videoView.isPlaying())) {
            parent.playButton.setAlpha(0.0F);
        }
    }
}
