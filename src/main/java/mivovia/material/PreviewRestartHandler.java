package mivovia.material;

/**
 * What the mode environment asks its page controller: whether a capture may start now and whether
 * a page switch is in progress. {@link CaptureAvailableChecker} answers both.
 */
public interface PreviewRestartHandler {
    /**
     * Tells whether a capture may start now.
     *
     * @return true when no page switch, mode switch or open more menu blocks a capture
     */
    boolean canCapture();

    /**
     * Tells whether a page switch is in progress.
     *
     * @return true while a page switch is in progress
     */
    boolean isPageSwitching2();
}
