package unnamed;

import norrato.NorraToSceneExtension;

/**
 * Posted when a scene tip has been shown for a while: it swaps the tip for the capture card.
 */
public final class DelayedTipRunnable implements Runnable {
    private final NorraToSceneExtension extension;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param extension the scene extension whose tip is shown
     * @param kind the kind of follow-up; the extension posts 6, show the capture card
     */
    public DelayedTipRunnable(NorraToSceneExtension extension, int kind) {
        this.extension = extension;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 6 acts. Any other kind does nothing, without logging.
        if (kind == 6) {
            NorraToSceneExtension.showCaptureCard(extension);
        }
    }
}
