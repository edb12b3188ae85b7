package com.lanvotro.lib.mockingbird.tape;

/**
 * The call that was just made while recording, whose return value the next recording step sets.
 * The recorder fills it through the static accessors.
 */
class MockingbirdRecorder$CallRecord {
    private boolean isStatic;
    private Object mock;
    private String methodSig;
    private Object[] params;
    /**
     * Written only through _access$702.
     */
    private boolean isSet;

    /**
     * The tag argument is not used.
     */
    MockingbirdRecorder$CallRecord(MockingbirdRecorder$1 ignored) {
    }

    /**
     * Sets whether the record holds a call.
     */
    static boolean _access$702(MockingbirdRecorder$CallRecord record, boolean value) {
        // Each setter returns the value it stored, so a call can stand as an expression.
        record.isSet = value;
        return value;
    }

    /**
     * Sets whether the call is static.
     */
    static boolean _access$302(MockingbirdRecorder$CallRecord record, boolean value) {
        record.isStatic = value;
        return value;
    }

    /**
     * Sets the called class (static call) or object.
     */
    static Object _access$402(MockingbirdRecorder$CallRecord record, Object value) {
        // A Class for a static call, otherwise the called object.
        record.mock = value;
        return value;
    }

    /**
     * Sets the called method's signature.
     */
    static String _access$502(MockingbirdRecorder$CallRecord record, String value) {
        record.methodSig = value;
        return value;
    }

    /**
     * Sets the call's arguments.
     */
    static Object[] _access$602(MockingbirdRecorder$CallRecord record, Object[] value) {
        record.params = value;
        return value;
    }
}
