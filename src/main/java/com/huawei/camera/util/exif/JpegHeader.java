/*
 * Tests whether a JPEG marker code falls in the start-of-frame group.
 */
package com.huawei.camera.util.exif;

class JpegHeader {

	/**
	 * The short marker is sign-extended when compared with int literals, so a marker read as
	 * 0xFFC0 equals 0xffffffc0; codes C0 to CF pass except C4, C8 and CC.
	 */
	public static final boolean isSofMarker(short marker) {
		return marker >= 0xffffffc0
				&& marker <= 0xffffffcf
				&& marker != 0xffffffc4
				&& marker != 0xffffffc8
				&& marker != 0xffffffcc;
	}
}
