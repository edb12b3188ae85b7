/*
 * Reserves four consecutive local slots just above a method's maximum locals and names the first
 * three by role.
 */
package com.lanvotro.mockingbird.instrumenter;

public final class LocalVariables {
  private final int[] indices = new int[4];

  public LocalVariables(MethodNodeInfo methodNodeInfo) {
    this(methodNodeInfo.getMaxLocals());
  }

  private LocalVariables(int start) {
    // With max locals 3, slots 3 to 6 are reserved.
    int offset = start;
    for (int i = 0; i < indices.length; i++) {
      indices[i] = offset++;
    }
  }
  
 

  int getReturnValueIndex() {
    return indices[0];
  }
  int getParamArrayIndex() {
    return indices[1];
  }
  int getThrowableIndex() {
    return indices[2];
  }
  
}
