/*
 * Empty base interface that the scoped and setup helper interfaces extend.
 */
package com.lanvotro.lib;

public interface TestHelper {
	

}
