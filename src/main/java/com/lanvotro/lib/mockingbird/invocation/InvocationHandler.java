/*
 * The call-interception contract. invoke receives the reflective member along with its class, name
 * and signature as strings.
 */
package com.lanvotro.lib.mockingbird.invocation;

import java.lang.reflect.Member;

public interface InvocationHandler {
    Object invoke(Member member, Object thisObject, Object args[], String declaringClass, String methodName, String methodSignature) throws Throwable;
    void recordCall(CallRecord call, boolean recordFirstCallToClinit);

    /**
     * Called by Mockingbird.isInNormalMode just before it reads the mode.
     */
    void stopThread();
}
