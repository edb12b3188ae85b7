package com.beltevik.sdk.ext.styletransfer.impl;

/**
 * Class representing an render stage for the 3x3 style net, backed by a native, OpenGL ES 3.0
 * renderer.
 *
 */
public class StyleNet3x3 extends StyleNet {

	public static final String NETNAME = "stylenet3x3";

	public StyleNet3x3(int w, int h){
		super(w,h);
	}

	public String getName (){
		return NETNAME;
	}

	@Override
	protected int getOutputTexture() {
		return getOutputTextureNative();
	}


	@Override
	void initialize(){
		super.initialize();
		// Null weights: weights are loaded later through updateWeights.
		setupNative(inputWidth,inputHeight,null);
	}


	@Override
	int render(int sourceTexture, float[] weights) {
		long time = System.nanoTime();
		renderNative(sourceTexture);
		return (int)((System.nanoTime()-time) / 1000000);
	}


	@Override
	int renderOES(int sourceTexture, float[] weights) {
		long time = System.nanoTime();
		renderNativeOES(sourceTexture);
		return (int)((System.nanoTime()-time) / 1000000);
	}


}
