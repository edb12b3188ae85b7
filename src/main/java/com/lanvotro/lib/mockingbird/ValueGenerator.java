/*
 * Supplies a default value as a chain of recorded calls.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.lib.mockingbird.invocation.CallRecord;

/**
 * Generates default values.
 */
interface ValueGenerator {
	CallRecord getCallRecord();
}
