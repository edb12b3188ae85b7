/*
 * Base for style network render stages whose work runs in a native library, with subclasses
 * supplying the name and render calls. The static block loads the library once and records success
 * in nativeOK. initialize checks that flag before creating an input texture on the current GL
 * context. release drops native state, that texture and the weights, while updateWeights keeps the
 * array and passes it to native code.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.opengl.GLES30;

/**
 * Abstract class for different style network architectures.
 *
 */

public abstract class StyleNet {
	private static final String     TAG = "StyleNet";

	/**
	 * A load failure is only printed, so it surfaces later as the IllegalStateException thrown in
	 * initialize.
	 */
	protected static boolean nativeOK = false;
	static {
		try{
			System.loadLibrary("fyusenet");
			nativeOK = true;

		}catch (UnsatisfiedLinkError t){
			t.printStackTrace();
		}catch (NoSuchMethodError s){
			s.printStackTrace();
		}
	}

	private long            nativePtr = 0;
	protected float[]       styleWeights = null;
	protected int           imageTexture = -1;
	int inputWidth;
	int inputHeight;

	StyleNet(int width, int height) {
		inputWidth = width;
		inputHeight = height;
	}

	protected native void cleanupNative();

	int getImageTexture(){
		return imageTexture;
	}

	abstract String getName();

	protected native int getOutputFBONative();

	protected int getOutputTexture(){
		return getOutputTextureNative();
	}

	protected native int getOutputTextureNative();

	void initialize(){
		if(!nativeOK){
			throw new IllegalStateException("Native components not setup");
		}

		// This only names the texture and sets nearest filtering and clamp-to-edge, with no
		// storage allocated. It needs a current GL ES 3 context on the calling thread.
		int [] textureTemp = new int[1];
		GLES30.glGenTextures(1,textureTemp,0);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,textureTemp[0]);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_NEAREST);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_NEAREST);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
		imageTexture = textureTemp[0];
	}

	protected native void loadWeightsNative(float[] weights);

	void release(){
		cleanupNative();
		// The guard skips both the initial -1 and 0, and resetting to -1 keeps a repeated release
		// from deleting the texture again.
		if(imageTexture>0) {
			GLES30.glDeleteTextures(1, new int[]{imageTexture}, 0);
			imageTexture = -1;
		}
		styleWeights = null;
	}

	abstract int render(int fbo, float[] weights);

	protected native void renderNative(int fbo);
	protected native void renderNativeOES(int fbo);

	abstract int renderOES(int fbo, float[] weights);

	protected native void setupNative(int width, int height, float[] weights);

	/**
	 * The array is stored by reference and also handed to native code.
	 */
	void updateWeights(float[] weights){
		styleWeights = weights;
		loadWeightsNative(weights);
	}
}
