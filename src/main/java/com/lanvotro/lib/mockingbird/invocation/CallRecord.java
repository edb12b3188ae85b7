/*
 * Holds one invocation's member, receiver, arguments and return value, and can be chained into a
 * singly linked list through next. The params array is stored as the caller passed it.
 */
package com.lanvotro.lib.mockingbird.invocation;

import java.lang.reflect.Member;

public class CallRecord {
  private final Member member;
  private final Object thisObject;
  private final Object[] params;
  private final Object returnValue;
  /**
   * This is the only mutable field. A null value ends the chain, and setNext can relink or cut the
   * chain at any time.
   */
  private CallRecord next;
  
  public CallRecord(Member member, Object thisObject, Object[] params, Object returnValue) {
    this.member = member;
    this.thisObject = thisObject;
    this.params = params;
    this.returnValue = returnValue;
  }

  public Object getReturnValue() {
    return returnValue;
  }

  public CallRecord getNext() {
    return next;
  }

  public void setNext(CallRecord next) {
    this.next = next;
  }

}
