package com.lanvotro.lib.mockingbird.tape;

/**
 * The earliest error of a recording that was left over when the recording ended, kept to be
 * reported.
 */
class MockingbirdRecorder$LeftoverErrorWrapper {
    private final Throwable error;

    /**
     * Set once here; null is accepted and getError then returns null.
     */
    MockingbirdRecorder$LeftoverErrorWrapper(Throwable error) {
        this.error = error;
    }

    /**
     * Returns the error.
     *
     * @return the error
     */
    Throwable getError() {
        return error;
    }
}
