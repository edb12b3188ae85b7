/*
 * Listens for the end of media playback and posts a ViewCleanupRunnable with code 7 for the held
 * review page to the main thread.
 */
package app.nordaren;

import android.media.MediaPlayer;

import app.callback.ViewCleanupRunnable;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * Used to notify the callback after video replay is complete.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final ClipsReviewPage page;

    public CompletionListener(ClipsReviewPage page) {
        this.page = page;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        HandlerThreadUtil.runOnMainThread(new ViewCleanupRunnable(page, 7));
    }
}
