/*
 * Pairs each constructor of one class with the same-signature constructor of another, so that
 * switchMember can swap one for the other; any member without a pair comes back unchanged.
 */
package com.lanvotro.lib.mockingbird.java.util;

import com.lanvotro.lib.mockingbird.invocation.VerificationMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.util.HashMap;
import java.util.Map;

public class ConstructorSwitcher
	implements VerificationMode.VerificationMember {

  private final Class targetClass;

  private final Map map;

  

  public ConstructorSwitcher(Class toSwitch, Class switchTo) {

    targetClass = toSwitch;

    map = new HashMap();

    

    // Only constructors with an exact parameter-type match in toSwitch get an entry;
    // getDeclaredConstructor throws for the rest, which the catch skips.
    Constructor[] constructors = switchTo.getDeclaredConstructors();

    for(int i = 0; i < constructors.length; i++) {

      Constructor to = constructors[i];

      try {

        Constructor from =

          toSwitch.getDeclaredConstructor(to.getParameterTypes());

        map.put(from, to);

      }

      catch(Exception e) {

        // skip constructors that don't have a pair

      }

    }

  }

  

	public Member switchMember(Member member) {

    Object other = map.get(member);

    return (other == null ? member : (Member)other);

	}

  public Class getTargetClass() {

    return targetClass;

  }
}
