/*
 * Declares what a style transfer context offers StyleTransferRenderer clients. That covers setting
 * up and tearing down renderers, and rendering from a Bitmap, from a ByteBuffer with size and
 * transform, or from an input texture. It also includes blocking renders into a caller's
 * ByteBuffer, sharing with other contexts, and timing and frame-rate queries.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.beltevik.sdk.ext.styletransfer.Style;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface StyleTransferContext {

	void addSharedStyleContext(StyleTransferContext context);
	void deinitializeRenderer(StyleTransferRenderer renderer);
	void flushQueue();
	StyleTransferRenderer.ContextData getContextData();
	float getCurrentFPS();
	EGLContext getGLContext();
	/**
	 * Marked nullable, so callers must handle a null surface.
	 */
	@Nullable SurfaceTexture getInputSurface(int width, int height);
	int getLastProcessingTime();
	int getLastRoundtripTime();
	/**
	 * Declares IOException, so callers must handle setup failing.
	 */
	void initializeRenderer(StyleTransferRenderer renderer) throws IOException;
	void quit();
	void release();
	void removeSharedStyleContext(StyleTransferContext context);
	/**
	 * The two overloads differ only in input: a Bitmap, or a ByteBuffer with explicit width,
	 * height and a Matrix transform.
	 */
	void render(@NonNull final StyleTransferRenderer client, @NonNull final Style style,
				@NonNull final Bitmap image, final long timeStamp, final boolean bufferSwap);
	void render(@NonNull final StyleTransferRenderer client, @NonNull final Style style,
				@NonNull final ByteBuffer image, final int width, final int height,
				final Matrix transform, final long timeStamp, final boolean bufferSwap);

	/**
	 * Both blocking overloads take a non-null output buffer plus width, height and a flipY flag.
	 */
	void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull
						Bitmap input, @NonNull ByteBuffer output, int width, int height, boolean
							flipY);

	void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull
						ByteBuffer input, @NonNull ByteBuffer output, int width, int height, boolean
							flipY);

	void renderFromInputTexture(@NonNull final StyleTransferRenderer client, final Matrix
			transform, final long timeStamp, final boolean bufferSwap);
	void rerender(StyleTransferRenderer renderer);

	void setMaximumFPS(float fps);
	void setOutputSize(int outWidth, int outHeight);

}
