package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.beltevik.sdk.common.ext.Size;
import com.beltevik.sdk.ext.styletransfer.Style;
import com.beltevik.sdk.ext.styletransfer.StyleTransfer;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that splits a bitmap in multiple tiles for rendering
 * Tiles overlap by OVERLAP pixels, and for tiles that are not on the first row or column
 * the first BORDER pixels on the top and left are ignored
 *
 * This approach relies on input bitmaps being in Config.ARGB_8888 format and the output is
 * RGBA8888 as well.
 *
 * The input image is not converted to ARGB_8888 format by this class.
 */
public class TiledBitmapHandler implements StyleTransferQueue.MessageCallback {
	private static final String TAG          = "TBH";
	/**
	 * The step between tiles is the tile size minus OVERLAP, so this must stay below the
	 * renderer's input size and above BORDER.
	 */
	private static final int    OVERLAP      = 40; //pixels - make sure it is higher that BORDER
	private static final int    BORDER       = 20; //pixels

	private long               bitmapID  = 1;
	private Map<Long, TiledRender> pendingRenders = new HashMap<>();
	private StyleTransfer.RenderListener renderListener = null;

	interface CompletionCallback {
		void onCompleted(@Nullable ByteBuffer result, boolean status);
	}

	class TiledRender{
		Bitmap source = null;
		long ID = 0;
		int xTiles = 0;
		int yTiles = 0;
		Bitmap         inputTile = null; //bitmap reused for issuing bitmapRender commands
		ByteBuffer     output = null; //output buffer in rgba8888 to hold the aggregated result
		ByteBuffer     outputTile = null; //output buffer in rgba8888 to hold the renderer result for a single tile
		CompletionCallback callback = null;
		StyleTransferQueue queue = null;
		StyleTransferRenderer render = null;
		Size tileSize;
		Style style = null;

		TiledRender(long ID, int xTiles, int yTiles, Bitmap source, Size tileSize){
			this.ID = ID;
			this.xTiles = xTiles;
			this.yTiles = yTiles;
			this.source = source;
			this.tileSize = tileSize;
		}

		synchronized  void clear(){
			if(inputTile != null) inputTile.recycle();
			inputTile = null;
		}
	}

	TiledBitmapHandler(){}

	TiledBitmapHandler(StyleTransfer.RenderListener listener){
		renderListener = listener;
	}

	/**
	 * Issues rendering command for a tile of the input image
	 * assumes tileNo starts from zero and increments by 1
	 * @return false if the renderer is not initialized
	 */
	private boolean processInputTile(TiledRender render, int tileNo){
		
		if(!render.render.isInitialized()) return false;
		
		/*tiles are numbered in row-major order*/
		int col = tileNo%render.xTiles;
		int row = tileNo/render.xTiles;

		int x = col*(render.tileSize.width - OVERLAP);
		int y = row*(render.tileSize.height - OVERLAP);

		// Edge tiles may extend past the source and are clamped here; the rest of the reused
		// inputTile keeps whatever the previous tile left there.
		int actualHeight = Math.min(render.tileSize.height, render.source.getHeight() - y);
		int actualWidth = Math.min(render.tileSize.width, render.source.getWidth() - x);


		// Created once per render and reused for every tile; it is recycled in
		// TiledRender.clear().
		if(render.inputTile == null) render.inputTile = Bitmap.createBitmap(render.tileSize.width,
			render.tileSize.height,
			Bitmap.Config.ARGB_8888);

		Canvas canvas  = new Canvas(render.inputTile);
		canvas.drawBitmap(render.source,
			new android.graphics.Rect(x, y, x + actualWidth, y + actualHeight),
			new android.graphics.Rect(0,0, actualWidth, actualHeight),
			null);

		StyleTransferQueue.Message message = StyleTransferQueue.Message.renderBitmap(render.render,
			render.style,
			render.inputTile,
			null,
			0, this);
		// The ID and serial let onOutputAvailable find this render and the tile's row and column.
		message.mInternalID = render.ID;
		message.mSerial = tileNo;
		message.mBatch = true;
		message.mTarget = render.outputTile;
		message.mTargetWidth = render.tileSize.width;
		message.mTargetHeight = render.tileSize.height;

		render.queue.appendMessage(message);

		return true;
	}

	/**
	 * Triggered for each completed tile
	 */
	@Override
	public void onOutputAvailable(ByteBuffer buffer, final int width,final int height, long internalID, int serial){
		TiledRender render = null;
		synchronized (pendingRenders){
			render =  pendingRenders.containsKey(internalID) ?
				pendingRenders.get(internalID) : null;
		}

		if(render != null) {
			int col = serial%render.xTiles;
			int row = serial/render.xTiles;

			int x = col*(render.tileSize.width - OVERLAP);
			int y = row*(render.tileSize.height - OVERLAP);
			int stride = render.tileSize.width;

			int w = render.tileSize.width;
			int h = render.tileSize.height;

			/*Clamp the tile to the image bounds*/
			if(render.source.getWidth() - x < w) w = render.source.getWidth() - x;
			if(render.source.getHeight() - y < h) h = render.source.getHeight() - y;


			int xStart = 0;
			int yStart = 0;

			// Interior tiles drop their first BORDER columns; the overlap left by the previous
			// tile covers them. w shrinks so the copy still ends at the tile's clamped right edge.
			if(x > 0){
				x += BORDER;
				xStart = BORDER;
				w -= BORDER;
			}

			if(y > 0){
				y += BORDER;
				yStart = BORDER;
			}

			// Byte offset of the first destination pixel in the full-image RGBA buffer, already
			// shifted past the skipped border.
			int offset =  (x + y*render.source.getWidth())*4;

			// Rows before yStart are skipped, so h needs no border adjustment here, unlike w.
			for(int i = yStart; i < h && w > 0; i++){
				// Source rows use the tile width as stride, because the renderer always fills a
				// full tile-sized buffer even when the tile was clamped at the image edge.
				int pos = (i*stride + xStart)*4;
				buffer.position(pos);
				ByteBuffer b = buffer.slice();
				b.position(w*4).flip();
				render.output.position(offset);
				render.output.put(b);
				offset += render.source.getWidth()*4;
			}

			// Tiles are rendered strictly one after another, so the highest serial marks the end
			// of the whole image.
			if(serial == render.xTiles*render.yTiles - 1){//rendering complete
				// Releases the input tile before listeners are notified; output stays valid.
				render.clear();
				synchronized (pendingRenders){
					pendingRenders.remove(internalID);
				}

				if(render.callback != null) render.callback.onCompleted(render.output, true);

				if(renderListener != null){
					renderListener.onResultAvailable(render.source, render.output,
						render.source.getWidth(), render.source.getHeight(), 0);
					renderListener.onExecuted(0, true, false);
				}
				return;
			}

			// The next tile is queued only after this one has been copied out, because inputTile
			// and outputTile are shared by every tile of a render.
			if(!processInputTile(render, serial + 1)){
				if(render.callback != null) render.callback.onCompleted(null, false);
				if(renderListener != null) renderListener.onExecuted(0, false, true);
			}
		}
	}

	@Override
	public void onExecuted(final boolean success, final boolean aborted, long internalID){
		TiledRender render = null;
		// Only failures or aborts are reported here; successful tiles are handled in
		// onOutputAvailable.
		if(!success || aborted){
			synchronized (pendingRenders){
				render =  pendingRenders.containsKey(internalID) ?
					pendingRenders.get(internalID) : null;
			}
			if(render  != null && render.callback != null) render.callback.onCompleted(null, false);
			if(renderListener != null) renderListener.onExecuted(0, success, aborted);
			return;
		}
	}

	/**
	 * Use from any thread to submit the bitmap for rendering
	 */
	synchronized void renderBitmap(@NonNull final StyleTransferRenderer render, Style style, @NonNull Bitmap input,
		@Nullable ByteBuffer output,
		final StyleTransferQueue queue,
		CompletionCallback callback){

		
		Size tile = render.getInputSize();

		int width = input.getWidth();
		int height = input.getHeight();

		// Tiles advance by (tile size - OVERLAP). For example, a 256 px tile and a 1000 px image
		// give a step of 216 and 1000/216 = 4 tiles, and 4*216 = 864 < 1000 adds a fifth tile at x
		// = 864 that is clamped to 136 px.
		int xTiles = width/(tile.width - OVERLAP);
		int yTiles = height/(tile.height - OVERLAP);

		if((tile.width - OVERLAP)*xTiles < width) xTiles++;

		if((tile.height - OVERLAP)*yTiles < height) yTiles++;

		// IDs start at 1 and increase, so concurrent renders never share a map key.
		TiledRender tiledRender = new TiledRender(bitmapID++, xTiles, yTiles, input, tile);

		if(output != null)
			tiledRender.output = output;
		else
			tiledRender.output = ByteBuffer.allocate(width*height*4);
		tiledRender.callback = callback;
		tiledRender.queue = queue;
		tiledRender.render = render;
		tiledRender.style = style;
		
		tiledRender.outputTile = ByteBuffer.allocate(tile.width*tile.height*4);

		synchronized (pendingRenders){
			pendingRenders.put(tiledRender.ID, tiledRender);
		}

		if(!processInputTile(tiledRender, 0)){
			if(tiledRender.callback != null) tiledRender.callback.onCompleted(null, false);
			if(renderListener != null) renderListener.onExecuted(0, false, true);
		}
	}

	/**
	 * Recycles every pending render's input tile and forgets them without notifying callbacks.
	 */
	void clear(){
		synchronized (pendingRenders){
			Collection<TiledRender> pendingCollection = pendingRenders.values();
			for (TiledRender tiledRender : pendingCollection)
			{
				tiledRender.clear();
			}
			pendingRenders.clear();
		}
	}
}
