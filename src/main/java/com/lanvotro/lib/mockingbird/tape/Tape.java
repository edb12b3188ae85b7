package com.lanvotro.lib.mockingbird.tape;

import com.lanvotro.lib.mockingbird.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recordings of one class, object or method owner: for each method signature, the values (or
 * {@link ExceptionHolder}s) that calls with given arguments answer on playback.
 */
class Tape {
    /**
     * Method signature to a list of {arguments, answer} pairs, in recording order.
     */
    private final Map recordings = new HashMap();

    /**
     * Records the answer of a method for calls with the given arguments.
     *
     * @param methodSig the method signature, name and descriptor
     * @param params the arguments to match, null to match any
     * @param value the answer: a value, null, or an {@link ExceptionHolder}
     */
    void record(String methodSig, Object[] params, Object value) {
        List list = (List) recordings.get(methodSig);
        if (list == null) {
            list = new ArrayList();
            recordings.put(methodSig, list);
        }
        // Null is stored as Value.NULL, so a null from playback only ever means the method has no
        // recordings.
        list.add(new Object[] {params, value == null ? Value.NULL : value});
    }

    /**
     * Answers a call from the recordings.
     *
     * @param methodSig the method signature, name and descriptor
     * @param params the call's arguments
     * @return the recorded answer; {@link Value#PARAMETERS_MISMATCHED} when the method has
     *     recordings but none for these arguments; null when the method has none
     */
    Object playback(String methodSig, Object[] params) {
        List list = (List) recordings.get(methodSig);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The first match in recording order wins: after recording any-arguments and then (1), a
        // call with (1) gets the any-arguments answer.
        for (Object item : list) {
            Object[] recording = (Object[]) item;
            Object[] recordedParams = (Object[]) recording[0];
            // deepEquals compares nested arrays by content; two null argument arrays are equal.
            if (recordedParams == null || Arrays.deepEquals(recordedParams, params)) {
                return recording[1];
            }
        }
        return Value.PARAMETERS_MISMATCHED;
    }
}
