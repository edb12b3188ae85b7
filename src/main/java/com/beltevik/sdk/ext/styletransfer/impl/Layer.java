/*
 * Mutable holder for the GL handles of one render layer: a program, a second OES program, a vertex
 * attribute location, and a framebuffer with its texture.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

/**
 * Storing GLES objects related to a rendering layer.
 *
 */
public class Layer {
	/**
	 * Every handle starts at -1 to mean unassigned and changes only through its setter, with no
	 * checks.
	 */
	private int program = -1;
	private int oes_program = -1;
	private int vertexAttribute = -1;
	private int framebuffer = -1;
	private int framebufferTexture = -1;

	public int getFramebuffer() {
		return framebuffer;
	}

	public int getFramebufferTexture(){
		return framebufferTexture;
	}

	public int getOESProgram() {
		return oes_program;
	}

	public int getProgram() {
		return program;
	}

	public int getVertexAttribute() {
		return vertexAttribute;
	}

	public void setFramebuffer(int framebuffer) {
		this.framebuffer = framebuffer;
	}

	public void setFramebufferTexture(int framebufferTexture) {
		this.framebufferTexture = framebufferTexture;
	}

	public void setOESProgram(int oes_program) {
		this.oes_program = oes_program;
	}

	public void setProgram(int program) {
		this.program = program;
	}


	public void setVertexAttribute(int vertexAttribute) {
		this.vertexAttribute = vertexAttribute;
	}

}
