package com.lanvotro.lib.mockingbird;

public final class Value {

  public final static Value NULL = new Value(null);
  public final static Value DO_ORIGINAL = new Value(null);

  public final static Value DO_NOTHING = new Value (null);
  public final static Value PARAMETERS_MISMATCHED = new Value(null);

  final Object value;


/**
 * 
 * Get the Value as a boolean - assumes underlying Object is a Boolean.
 */
public boolean booleanValue() {
	return ((Boolean)value).booleanValue();
}
public int intValue() {
	return ((Number)value).intValue();
}

public long longValue() {
	return ((Number)value).longValue();
}

  /**
   * 
   * Get the underlying Object.
   */
  public Object getValue() {
    return value;
  }

  public Value(Object value) {
    // value can be null for the static values above
    this.value = value;
  }
}
