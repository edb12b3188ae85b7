/*
 * Keeps an identity-keyed map, so keys match by reference rather than by equals; clear empties it.
 */
package com.lanvotro.lib.mockingbird.invocation;

import java.util.IdentityHashMap;
import java.util.Map;

public class InvocationTraceMap {
  static final boolean $assertionsDisabled = false;

  public void clear() {
    objectMap.clear();
  }

  final private Map objectMap = new IdentityHashMap();
}
