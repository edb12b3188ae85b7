/*
 * Test failure error that carries only a message, built on MockingbirdError.
 */
package com.lanvotro.lib;

import com.lanvotro.lib.mockingbird.MockingbirdError;

public class TestException extends MockingbirdError {
	public TestException(String s) { super(s); }
}
