package docdetect;

/**
 * Result of the document detection stage of a slide processing request, handed to
 * SlideCallback.onDocDetect.
 */
public class DocDetectResult {
    /**
     * Creates an empty result.
     */
    public DocDetectResult() {
    }
}
