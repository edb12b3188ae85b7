package com.lanvotro.lib.mockingbird.tape;

import java.util.HashMap;
import java.util.Map;

/**
 * The tapes of static calls, by class.
 */
class MockingbirdRecorder$ClassTapeMap extends MockingbirdRecorder.TapeMap {
    private final Map classToTapeMap = new HashMap();

    MockingbirdRecorder$ClassTapeMap(MockingbirdRecorder$1 ignored) {
        super(ignored);
    }

    @Override
    protected Map getMap() {
        return classToTapeMap;
    }
}
