package com.lanvotro.lib.mockingbird.tape;

import java.util.IdentityHashMap;
import java.util.Map;

class MockingbirdRecorder$ObjectTapeMap extends MockingbirdRecorder.TapeMap {
    static final boolean $assertionsDisabled;

    static {
        boolean flag = !MockingbirdRecorder.class.desiredAssertionStatus();
        $assertionsDisabled = flag;
    }

    private MockingbirdRecorder$ObjectTapeMap() {
        super(null);
        classToObjectMap = new IdentityHashMap();
    }

    MockingbirdRecorder$ObjectTapeMap(MockingbirdRecorder$1 ignored) {
        this();
    }

    protected Map getMap() {
        return classToObjectMap;
    }

    protected Tape findTape(Object mock) {
        Tape tape = null;
        Class cls = mock.getClass();
        IdentityHashMap classMap = (IdentityHashMap) classToObjectMap.get(cls);
        if (classMap != null && classMap.size() != 0) {
            tape = (Tape) classMap.get(mock);
        }
        return tape;
    }

    private static String decode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) { case 0 -> 87; case 1 -> 15; case 2 -> 104; case 3 -> 66; default -> 6; };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 6;
        return chars;
    }

    private final Map classToObjectMap;
    private static final String text = decode(toChars(""));
}
