/*
 * Single-method contract reporting whether a helper applies to a given class.
 */
package com.lanvotro.lib;

public interface TestCallHelper {
	
	boolean isApplicable(Class clazz);
}
