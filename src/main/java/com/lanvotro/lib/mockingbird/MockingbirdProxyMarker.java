package com.lanvotro.lib.mockingbird;

/**
 * Used to mark Mockingbird proxy classes.
 * For creating a proxy for a class, see {@link Mockingbird#getProxyObject(Class)}.
 */
public interface MockingbirdProxyMarker {
}
