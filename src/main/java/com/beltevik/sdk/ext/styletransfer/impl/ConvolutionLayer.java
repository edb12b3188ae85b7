/*
 * Holds the shape and GL state of one convolution layer as plain mutable fields, with getters and
 * setters and no checks of its own. The constructor fixes the geometry: name, size, filter size,
 * channel counts, strides and offset. The program, framebuffer, textures, uniform location, shader
 * source, weights and bias keep their defaults until callers assign them through the setters, so
 * code that reads them must allow for unset values. Every setter simply overwrites its field, so
 * fields can be assigned in any order and reassigned later.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

/**
 * Info container for a convolution layer.
 *
 */

public class ConvolutionLayer {
	/**
	 * GL handles and locations start at -1 to mark "not yet assigned", and only the setters ever
	 * change them.
	 */
	private int program = -1;
	private int vertexAttribute = -1;
	private int width = -1;
	private int height = -1;
	private int framebuffer = -1;
	private int framebufferTexture = -1;
	/**
	 * There are four separate weight texture handles, each with its own getter and setter, and
	 * nothing here ties them to particular parts of the weights array.
	 */
	private int weightsTexture0 = -1;
	private int weightsTexture1 = -1;
	private int weightsTexture2 = -1;
	private int weightsTexture3 = -1;
	/**
	 * Weights and bias stay null until set. The setters store the caller's array reference without
	 * copying, so later writes to that array show through getWeights and getBias.
	 */
	private float[] weights = null;
	private float[] bias = null;
	private int biasUniform = -1;
	/**
	 * The shader source starts empty and is only ever replaced through setFragmentSource.
	 */
	private String fragmentSource = "";
	private int inputChannels = -1;
	private int outputChannels = -1;
	private int filterWidth = -1;
	private int filterHeight = -1;
	private int strideX = -1;
	private int strideY = -1;
	/**
	 * The framebuffer texture size is kept apart from width and height, and the constructor leaves
	 * it at -1, so it must be set on its own.
	 */
	private int framebufferTextureWidth = -1;
	private int framebufferTextureHeight = -1;
	private String name = "";
	private int offset = -1;

	/**
	 * Arguments are stored exactly as given, with no validation, so zero or negative sizes,
	 * channel counts or strides pass through unchanged.
	 */
	public ConvolutionLayer(String name, int width, int height,int filterWidth,int filterHeight,
							int inputChannels, int outputChannels, int strideX, int strideY, int offset){
		this.name = name;
		this.width = width;
		this.height = height;
		this.filterWidth = filterWidth;
		this.filterHeight = filterHeight;
		this.inputChannels = inputChannels;
		this.outputChannels=outputChannels;
		this.strideX = strideX;
		this.strideY = strideY;
		this.offset = offset;
	}

	public float[] getBias() {
		return bias;
	}

	public int getBiasUniform() {
		return biasUniform;
	}

	public int getFilterHeight() {
		return filterHeight;
	}

	public int getFilterWidth() {
		return filterWidth;
	}

	public String getFragmentSource() {
		return fragmentSource;
	}

	public int getFramebuffer() {
		return framebuffer;
	}

	public int getFramebufferTexture() {
		return framebufferTexture;
	}

	public int getFramebufferTextureHeight() {
		return framebufferTextureHeight;
	}

	public int getFramebufferTextureWidth() {
		return framebufferTextureWidth;
	}

	public int getHeight() {
		return height;
	}

	public int getInputChannels() {
		return inputChannels;
	}

	public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public int getOutputChannels() {
		return outputChannels;
	}

	public int getProgram() {
		return program;
	}

	public int getStrideX() {
		return strideX;
	}

	public int getStrideY() {
		return strideY;
	}

	public int getVertexAttribute() {
		return vertexAttribute;
	}

	public float[] getWeights() {
		return weights;
	}

	public int getWeightsTexture0() {
		return weightsTexture0;
	}

	public int getWeightsTexture1() {
		return weightsTexture1;
	}

	public int getWeightsTexture2() {
		return weightsTexture2;
	}

	public int getWeightsTexture3() {
		return weightsTexture3;
	}

	public int getWidth() {
		return width;
	}

	public void setBias(float[] bias) {
		this.bias = bias;
	}

	public void setBiasUniform(int biasUniform) {
		this.biasUniform = biasUniform;
	}

	public void setFilterHeight(int filterHeight) {
		this.filterHeight = filterHeight;
	}

	public void setFilterWidth(int filterWidth) {
		this.filterWidth = filterWidth;
	}

	public void setFragmentSource(String fragmentSource) {
		this.fragmentSource = fragmentSource;
	}

	public void setFramebuffer(int framebuffer) {
		this.framebuffer = framebuffer;
	}

	public void setFramebufferTexture(int framebufferTexture) {
		this.framebufferTexture = framebufferTexture;
	}

	public void setFramebufferTextureHeight(int framebufferTextureHeight) {
		this.framebufferTextureHeight = framebufferTextureHeight;
	}

	public void setFramebufferTextureWidth(int framebufferTextureWidth) {
		this.framebufferTextureWidth = framebufferTextureWidth;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInputChannels(int inputChannels) {
		this.inputChannels = inputChannels;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOutputChannels(int outputChannels) {
		this.outputChannels = outputChannels;
	}

	public void setProgram(int program) {
		this.program = program;
	}

	public void setStrideX(int strideX) {
		this.strideX = strideX;
	}

	public void setStrideY(int strideY) {
		this.strideY = strideY;
	}

	public void setVertexAttribute(int vertexAttribute) {
		this.vertexAttribute = vertexAttribute;
	}

	public void setWeights(float[] weights) {
		this.weights = weights;
	}

	public void setWeightsTexture0(int weightsTexture0) {
		this.weightsTexture0 = weightsTexture0;
	}

	public void setWeightsTexture1(int weightsTexture1) {
		this.weightsTexture1 = weightsTexture1;
	}

	public void setWeightsTexture2(int weightsTexture2) {
		this.weightsTexture2 = weightsTexture2;
	}

	public void setWeightsTexture3(int weightsTexture3) {
		this.weightsTexture3 = weightsTexture3;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
