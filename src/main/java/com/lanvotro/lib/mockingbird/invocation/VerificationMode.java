/*
 * Holds a global verification-mode flag, readable through isOn, and an interface that swaps a
 * reflected member and names its target class.
 */
package com.lanvotro.lib.mockingbird.invocation;

import java.lang.reflect.Member;

public abstract class VerificationMode {
  private static boolean isOn;

  /**
   * @return true if verification mode is on.
   */
  public static boolean isOn() {
    return isOn;
  }

  public static interface VerificationMember {
    Member switchMember(Member member);

    Class getTargetClass();
  }
}
