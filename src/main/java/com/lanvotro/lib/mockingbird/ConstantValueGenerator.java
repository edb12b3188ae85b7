package com.lanvotro.lib.mockingbird;

import com.lanvotro.lib.mockingbird.invocation.CallRecord;

/**
 * A default value when there is only JUST one value, and call recording is not
 * used.
 */
class ConstantValueGenerator implements ValueGenerator {
	final Object value;

	ConstantValueGenerator(Object value) {
		this.value = value;
	}

	public CallRecord getCallRecord() {
		throw new UnsupportedOperationException();
	}
}
