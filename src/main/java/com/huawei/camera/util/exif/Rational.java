/*
 * Immutable numerator and denominator pair, compared field by field and printed as "n/d".
 */
package com.huawei.camera.util.exif;

public class Rational {
	private final long mNumerator;
	private final long mDenominator;

	public Rational(long numerator, long denominator) {
		mNumerator = numerator;
		mDenominator = denominator;
	}

	public long getNumerator() {
		return mNumerator;
	}

	public long getDenominator() {
		return mDenominator;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		// The fields are compared exactly, without reducing, so 1/2 and 2/4 are not equal.
		if (this == obj) {
			return true;
		}

		if (obj instanceof Rational) {
			Rational other = (Rational) obj;
			return ((mNumerator == other.mNumerator) && (mDenominator == other.mDenominator));
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// For example, numerator 3 and denominator 4 give "3/4".
		return mNumerator + "/" + mDenominator;
	}
}
