package com.lanvotro.lib.mockingbird;

/**
 * Error thrown if there is a problem with a test. This error should be allowed
 * to propagate out of the test.
 */
public class MockingbirdError extends Error {
  public MockingbirdError(Throwable t) {
    super(t);
  }

  public MockingbirdError(String s) {
    super(s);
  }

  public MockingbirdError(String s, Throwable t) {
    super(s, t);
  }
}
