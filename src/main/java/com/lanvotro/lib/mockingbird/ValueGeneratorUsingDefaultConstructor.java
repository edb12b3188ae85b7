/*
 * Builds a new instance on each request through a stored no-argument constructor, made accessible
 * once when the generator is created, and wraps it in a CallRecord; any Throwable during
 * construction gives null.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.common.util.Utility;
import com.lanvotro.lib.mockingbird.invocation.CallRecord;

import java.lang.reflect.Constructor;

/**
 * Generator using the default constructor.
 */
class ValueGeneratorUsingDefaultConstructor implements ValueGenerator {
	private final Constructor constructor;

	ValueGeneratorUsingDefaultConstructor(Constructor constructor) {
		this.constructor = constructor;
		Utility.setAccessible(this.constructor);
	}

	public CallRecord getCallRecord() {
		try {
			return new CallRecord(constructor, null,
					DefaultValueMap.EMPTY_OBJECT_ARRAY, constructor
							.newInstance(DefaultValueMap.EMPTY_OBJECT_ARRAY));
		} catch (Throwable t) {
			return null;
		}
	}
}
