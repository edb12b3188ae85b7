package com.lanvotro.security;

import java.security.CodeSource;
import java.security.cert.Certificate;

/**
 * Code sources of the test library's security policy.
 */
public final class AgPolicy {
    /**
     * The code source of user code: classes that the library defines for the code under test,
     * which come from no location and carry no certificates.
     */
    public static final CodeSource USER_CODE = new CodeSource(null, (Certificate[]) null);

    /**
     * Holds constants only; never instantiated.
     */
    private AgPolicy() {
    }
}
