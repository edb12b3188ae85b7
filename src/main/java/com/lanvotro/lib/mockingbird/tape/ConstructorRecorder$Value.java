package com.lanvotro.lib.mockingbird.tape;

/**
 * A recorded constructor call's answer: the object to return, or an {@link ExceptionHolder} whose
 * exception the call throws.
 */
class ConstructorRecorder$Value {
    /**
     * Either the answer object or an ExceptionHolder; a holder is never returned, only its
     * exception thrown.
     */
    private final Object value;

    ConstructorRecorder$Value(Object value) {
        this.value = value;
    }

    /**
     * Returns the recorded object, or throws the recorded exception.
     *
     * @return the object
     * @throws Throwable the recorded exception
     */
    Object get() throws Throwable {
        // An ExceptionHolder recorded as the answer turns into a throw here.
        if (value instanceof ExceptionHolder) {
            throw ((ExceptionHolder) value).getException();
        }
        return value;
    }
}
