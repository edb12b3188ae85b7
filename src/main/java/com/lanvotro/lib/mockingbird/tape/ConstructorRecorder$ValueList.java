package com.lanvotro.lib.mockingbird.tape;

import java.util.List;

class ConstructorRecorder$ValueList {
  static final boolean $assertionsDisabled = !ConstructorRecorder.class.desiredAssertionStatus();
  private List list;

  boolean isEmpty() {
    return list.isEmpty();
  }

  ConstructorRecorder.Value get() {
    return list.size() == 0 ? null : (ConstructorRecorder.Value)list.remove(0);
  }
}
