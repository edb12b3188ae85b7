/*
 * Defines a named zero that QrCodeIndicatorView adds to its array indices.
 */
package app.scan;

public final class IntConstants {
    public static final int ZERO = 0;
}
