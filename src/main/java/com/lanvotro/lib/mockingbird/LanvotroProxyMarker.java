package com.lanvotro.lib.mockingbird;

/**
 * Marker interface for Mockingbird proxies.
 */
public interface LanvotroProxyMarker {
}
