/*
 * Marker interface with no members, so it declares no behavior of its own.
 */
package com.lanvotro.lib;

public interface ConcreteMock {
	
}
