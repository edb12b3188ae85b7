/*
 * A named token whose only behaviour is returning its name from toString; the marker passed to the
 * package constructor is ignored.
 */
package com.lanvotro.lib.mockingbird;

class MockingbirdClinitState {

  MockingbirdClinitState(String name, MockingbirdSyntheticMarker marker) {
    this(name);
  }

  private MockingbirdClinitState(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }

  private String name;
}
