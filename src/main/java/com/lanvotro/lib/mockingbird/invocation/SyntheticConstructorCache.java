/*
 * Reports whether a constructor is recorded as synthetic, keyed by the class name joined directly
 * to its descriptor with no separator.
 */
package com.lanvotro.lib.mockingbird.invocation;

import java.util.HashSet;
import java.util.Set;

public abstract class SyntheticConstructorCache {
  private static Set constructors = new HashSet();

  public static boolean isSynthetic(Class c, String descriptor) {
    return isSynthetic(c.getName(), descriptor);
  }

  public static boolean isSynthetic(String className, String descriptor) {
    return constructors.contains(className + descriptor);
  }

  private SyntheticConstructorCache() {
  }
}
