package com.beltevik.sdk.ext.styletransfer.impl;

/**
 * Class representing an render stage for the 9x9 style net, backed by a native, OpenGL ES 3.0
 * renderer.
 *
 */
public class StyleNet9x9 extends StyleNet {

	public static final String NETNAME = "stylenet9x9";

	public StyleNet9x9(int w, int h){
		super(w,h);
	}

	@Override
	String getName() {
		return NETNAME;
	}

	/**
	 * Every method here returns 0 or does nothing, apart from the GL texture setup in initialize.
	 */
	@Override
	protected int getOutputTexture() {
		return 0;
	}

	@Override
	void initialize() {
		super.initialize();
	}

	/**
	 * Empty override, so the base cleanup and texture deletion do not run for this net.
	 */
	@Override
	void release() {

	}

	@Override
	int render(int fbo, float[] weights) {
		return 0;
	}


	@Override
	int renderOES(int fbo, float[] weights) {
		return 0;
	}
}
