package com.lanvotro.lib.mockingbird.tape;

import java.util.HashMap;
import java.util.Map;

/**
 * The tapes that answer a method for any object of a class and any arguments, by class.
 */
class MockingbirdRecorder$MethodTapeMap extends MockingbirdRecorder.TapeMap {
    private final Map classToTapeMap = new HashMap();

    MockingbirdRecorder$MethodTapeMap(MockingbirdRecorder$1 ignored) {
        super(ignored);
    }

    @Override
    protected Map getMap() {
        return classToTapeMap;
    }
}
