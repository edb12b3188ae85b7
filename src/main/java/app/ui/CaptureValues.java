package app.ui;

/**
 * Values that the capture code puts into vendor request keys of {@link CaptureMetadataKeys}.
 */
public final class CaptureValues {
    /**
     * The "on" value of an int-array switch key such as {@link CaptureMetadataKeys#mediatekFastInit}.
     */
    public static final int[] ENABLED = {1};

    /**
     * The value of {@link CaptureMetadataKeys#mediatekFastInit} that turns fast init on; the photo
     * modes and the quick start set the same key, so both use the "on" value.
     */
    public static final int[] fastInitValues = ENABLED;

    /**
     * The class holds only constants. The private constructor keeps it from being instantiated.
     */
    private CaptureValues() {
    }
}
