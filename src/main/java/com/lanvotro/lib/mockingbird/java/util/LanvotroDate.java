/*
 * A Date whose accessors, comparisons and string forms answer from an inner date fixed at the
 * current time plus a constant offset while VerificationMode.isOn() holds, and from its own state
 * otherwise. Loading the class registers a DateSwitcher with Caller so that, in that mode, Date
 * constructors are swapped for LanvotroDate ones.
 */
package com.lanvotro.lib.mockingbird.java.util;

import com.lanvotro.lib.mockingbird.Caller;
import com.lanvotro.lib.mockingbird.invocation.VerificationMode;

import java.lang.reflect.Member;
import java.util.Date;

public class LanvotroDate extends Date {

  private static DateSwitcher verificationModeSwitcher;

  static {

    // Runs once, at class initialization, so the switcher is registered before any instance
    // exists.
    verificationModeSwitcher = new DateSwitcher();

    Caller.registerVerificationMember(verificationModeSwitcher);

  }

  private static final int[] daysInMonth = new int[] {

  };

  /**
   * Created with each instance, so the offset time is fixed at construction and does not advance
   * afterwards.
   */
  private PrivateLanvotroDate lanvotroDate = new PrivateLanvotroDate();

 

  // the current time shifted by a fixed offset
public static long currentTimeMillisOffset() {

  return System.currentTimeMillis() + 47840837000L;

}

 

  public int getYear() {

    // The check is made on every call, so one object can give its own year or the offset year
    // depending on the mode at that moment.
    if(VerificationMode.isOn())return lanvotroDate.getYear();

    return super.getYear();

   

  }

 

  public int getDate() {

    if(VerificationMode.isOn())return lanvotroDate.getDate();

    return super.getDate();

   

  }

 

  public int getDay() {

    if(VerificationMode.isOn())return lanvotroDate.getDay();

    return super.getDay();

   

  }

 

  public int getMonth() {

    if(VerificationMode.isOn())return lanvotroDate.getMonth();

    return super.getMonth();

   

  }

 

  public int getHours() {

    if(VerificationMode.isOn())return lanvotroDate.getHours();

    return super.getHours();

   

  }

 

  public int getMinutes() {

    if(VerificationMode.isOn())return lanvotroDate.getMinutes();

    return super.getMinutes();

   

  }

 

  public int getSeconds() {

    if(VerificationMode.isOn())return lanvotroDate.getSeconds();

    return super.getSeconds();

   

  }

 

  public long getTime() {

    if(VerificationMode.isOn())return lanvotroDate.getTime();

    return super.getTime();

   

  }

 

  public boolean before(Date when) {

    if(VerificationMode.isOn())return lanvotroDate.before(when);

    return super.before(when);

   

  }

 

  public boolean after(Date when) {

    if(VerificationMode.isOn())return lanvotroDate.after(when);

    return super.after(when);

   

  }

 

  public boolean equals(Object obj) {

	  // equals and hashCode switch on the same check, so while the mode holds they agree with each
	  // other for the inner date's time.
	  if (VerificationMode.isOn())

	    return lanvotroDate.equals(obj);

	  return super.equals(obj);

	}

 

  public int compareTo(Date another) {

    if(VerificationMode.isOn())return lanvotroDate.compareTo(another);

    return super.compareTo(another);

   

  }

 

  public int hashCode() {

    if(VerificationMode.isOn())return lanvotroDate.hashCode();

    return super.hashCode();

   

  }

 

  public String toString() {

    if(VerificationMode.isOn())return lanvotroDate.toString();

    return super.toString();

   

  }

 

  public String toLocaleString() {

    if(VerificationMode.isOn())return lanvotroDate.toLocaleString();

    return super.toLocaleString();

   

  }

 

  public String toGMTString() {

    if(VerificationMode.isOn())return lanvotroDate.toGMTString();

    return super.toGMTString();

   

  }

 

  public int getTimezoneOffset() {

    if(VerificationMode.isOn())return lanvotroDate.getTimezoneOffset();

    return super.getTimezoneOffset();

   

  }

 

  static class DateSwitcher extends ConstructorSwitcher {

    private DateSwitcher() {

      // LanvotroDate declares only the implicit no-argument constructor, so the single pair mapped
      // is Date() to LanvotroDate().
      super(Date.class, LanvotroDate.class);

    }

	public Class getTargetClass() {

		return java.util.Date.class;

	}

	public Member switchMember(Member member) {

		// Outside the mode every member passes through as given, so constructor swapping takes
		// effect only while VerificationMode.isOn() holds.
		if (VerificationMode.isOn()) {

			return super.switchMember(member);

		} else {

			return member;

		}

	}

  }

  static class PrivateLanvotroDate extends Date {

    public PrivateLanvotroDate() {

      super(LanvotroDate.currentTimeMillisOffset());

    }

  }

}
