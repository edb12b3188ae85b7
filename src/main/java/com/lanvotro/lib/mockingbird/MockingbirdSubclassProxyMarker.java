/*
 * A marker interface with no members that only adds LanvotroProxyMarker as a supertype.
 */
package com.lanvotro.lib.mockingbird;

public interface MockingbirdSubclassProxyMarker extends LanvotroProxyMarker {
}
