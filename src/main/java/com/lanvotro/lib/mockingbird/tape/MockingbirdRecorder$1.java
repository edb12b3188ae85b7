package com.lanvotro.lib.mockingbird.tape;

/**
 * Access tag of the recorder's nested classes: their package constructors take it (always null)
 * so that only the recorder creates them.
 */
final class MockingbirdRecorder$1 {
    /**
     * Private and never called, so no instance exists and callers always pass null.
     */
    private MockingbirdRecorder$1() {
    }
}
