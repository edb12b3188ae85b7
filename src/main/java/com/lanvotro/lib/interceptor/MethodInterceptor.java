/*
 * Contract for one replacement method: it is invoked with the receiver and arguments, and its
 * declaring class names the signature that Interceptor builds.
 */
package com.lanvotro.lib.interceptor;

public interface MethodInterceptor {
	String getSignature();
	Object invoke(Object instance, Object[] args) throws Throwable;
	String getDeclaringClass();
}
