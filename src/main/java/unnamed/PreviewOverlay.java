package unnamed;

/**
 * Types of the views laid over the preview.
 */
public final class PreviewOverlay {
    /**
     * Holds only nested types, so it is never made.
     */
    private PreviewOverlay() {
    }

    /**
     * Marks an overlay view whose alpha runs against the capture animation: it gets 1 - alpha
     * while the animation runs in reverse.
     */
    public interface InverseAlphaView {
    }
}
