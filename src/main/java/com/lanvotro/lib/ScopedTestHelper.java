package com.lanvotro.lib;

public interface ScopedTestHelper extends TestHelper {
	
	/**
	 * Returns true if this helper is preferred for the given class.
	 */
	boolean isPreferredFor(Class clazz);

}
