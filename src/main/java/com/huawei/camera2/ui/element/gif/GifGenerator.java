/*
 * Encodes a list of camera bitmaps into an animated GIF on the preferred storage volume, stamps a
 * centered text watermark onto each frame, and registers the result with the media store. genGif
 * drives the flow. It builds the output path, then addTextWaterMark feeds each watermarked copy to
 * a CosplayGifEncoder. The last watermarked frame goes to the thumbnail service, and GifStorage
 * records a GifInfo. The source list is recycled and nulled once encoding is attempted, so a
 * second genGif call on the same instance returns false.
 */
package com.huawei.camera2.ui.element.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import outlined.log.format.util.LogFormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p> encode BitmapList as a gif file </p>
 * <p> default frame delay is 100 ms </p>
 *
 */

public class GifGenerator {
    private static final String TAG = GifGenerator.class.getSimpleName();
    private static final int DEFAULT_SAMPLE = 10;
    /**
     * Delay handed to the encoder, applied to every frame; at 100 ms, ten frames make a one-second
     * loop.
     */
    private static final int DELAY_TIME = 100;
    private static final float TEXT_SIZE = 19.0f;
    private static final int SHANDOW_COLOR = 0xFF000000;
    private static final float SHANDOW_RADIUS_NUM = 1.5f;
    private static final int WATER_MARK_BOTTOM_MARGIN = 16;
    private static final int WIDTH_DIVIDE = 2;
    /**
     * Width and height written to the media store record whatever the real bitmap size is.
     */
    private static final int BITMAP_DEFAULT_WIDTH_HEIGHT = 240;
    /**
     * Prefix substituted for STORAGE_PATH while writing when Util.isSupportsMediaPath holds;
     * genGif swaps it back before the path is stored or labelled.
     */
    private static final String MEDIA_PATH = "/mnt/media_rw/";
    private static final String STORAGE_PATH = "/storage/";

    protected int sample = DEFAULT_SAMPLE;
    protected byte[] pixels;
    /**
     * Holds the most recent watermarked copy, so after the frame loop it is the last frame of the
     * list; genGif passes it to the thumbnail service.
     */
    protected Bitmap indexmap;
    /**
     * Source frames, owned by this instance: releaseBitmap recycles them and sets this to null at
     * the end of genGif.
     */
    private List<Bitmap> bitmaps;
    private String waterMarkText = "";
    private long timestamp;
    /**
     * Shared formatter; SimpleDateFormat keeps mutable state, which is why getFileName is
     * synchronized.
     */
    private SimpleDateFormat gifNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private Context context;

    /**
     * construction of five parameters.
     *
     * @param bitmaps Bitmap
     * @param watermark String
     * @param timestamp Time
     * @param context Context
     */
    public GifGenerator(List<Bitmap> bitmaps, String watermark, long timestamp, Context context) {
        this.bitmaps = bitmaps;
        waterMarkText = watermark;
        this.timestamp = timestamp;
        this.context = context;
    }

    /**
     * Draws on a mutable ARGB_8888 copy so the source bitmap stays intact. Text is centered by
     * integer math and its baseline sits 16 px above the bottom; a 240 px wide frame with 100 px
     * of text gives x = 70, y = 224. textHeight does not affect placement.
     */
    private Bitmap addTextWaterMark(Paint paint, Bitmap bitmap, String waterMarkText, int textWidth, int textHeight) {
        // watermark locatition is bottom of gif file
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawText(waterMarkText, (newBitmap.getWidth() - textWidth) / 2, newBitmap.getHeight()
                - WATER_MARK_BOTTOM_MARGIN, paint);
        indexmap = newBitmap;
        return newBitmap;
    }

    /**
     * Builds one white, antialiased, shadowed Paint and measures the text once, since every frame
     * uses the same string. Frames are added in list order, so the encoder must already have been
     * started.
     */
    private void addTextWaterMark(List<Bitmap> bitmaps, String waterMarkText, CosplayGifEncoder encoder) {
        int count = 0;
        Log.debug(TAG, "create paint");
        Paint paint = new Paint();
        // set the color of watermark
        Log.debug(TAG, "color text");
        paint.setColor(Color.WHITE);
        // set the shadow
        paint.setShadowLayer(SHANDOW_RADIUS_NUM, 0, 0, SHANDOW_COLOR);
        // true means using the antialias
        paint.setAntiAlias(true);
        Log.debug(TAG, "color true");
        // set the size of watermark
        paint.setTextSize(TEXT_SIZE);
        Rect textBounds = new Rect();
        paint.getTextBounds(waterMarkText, 0, waterMarkText.length(), textBounds);
        for (Bitmap bitmap : bitmaps) {
            count++;
            // add the bitmap which already water finished into the gif element one by one
            Bitmap bitmapwater = addTextWaterMark(paint, bitmap, waterMarkText, textBounds.width(),
                    textBounds.height());
            encoder.addFrame(bitmapwater);
            Log.debug(TAG, "the time" + count + "add watermark");
        }
    }

    /**
     * Tolerates a null stream, because genGif may fail before opening it; a close failure is only
     * logged.
     */
    private void closeStream(FileInputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            LogFormatUtil.logException(e, new StringBuilder("Fail to close input stream, "), TAG);
        }
    }

    /**
     * Records a fixed orientation of 0, no location and no rectify or special type, so GifStorage
     * skips those optional columns; TYPE_NORMAL adds no mode column either.
     */
    private void actionGifInfo(File file, int length, String path) {
        GifStorage.GifInfo gifInfo = new GifStorage.GifInfo().setTitle(file.getName())
                .setDate(System.currentTimeMillis()).setLocation(null).setOrientation(0).setGifLength(length)
                .setPath(path).setWidth(BITMAP_DEFAULT_WIDTH_HEIGHT).setHeight(BITMAP_DEFAULT_WIDTH_HEIGHT)
                .setRectifyLength(0).setSpecialFileType(0);
        GifStorage.addGifToMediaStore(AppUtil.getContext().getContentResolver(), gifInfo,
                CaptureModeType.TYPE_NORMAL);
    }

    /**
     * The name comes from the current clock to the second, not from the timestamp field; two GIFs
     * started within the same second get the same name.
     */
    private synchronized String getFileName() {
        return "GIF_" + gifNameFormat.format(new Date()) + ".gif";
    }

    /**
     * Skips null or already recycled entries; an empty list is left in place rather than nulled.
     */
    private void releaseBitmap() {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
    }

    /**
     * genarate gif with a list of bitmap
     *
     * @param service This object provide thumbnail service
     * @param storageService This object provide StorageService service
     * @return true means generate successfully, false means do not generate a new file
     */
    public boolean genGif(ThumbnailService service, StorageService storageService) {
        // Returns false without side effects when storageService is null or there are no frames;
        // otherwise encodes, stores and labels the file, returning true only if every step
        // completes without an exception.
        FileInputStream inputStream = null;
        if (storageService == null) {
            Log.warn(TAG, "storageService is null");
            return false;
        }
        Log.debug(TAG, "bitmaps:" + bitmaps);
        if (bitmaps == null || bitmaps.size() == 0) {
            return false;
        }
        String fileName = getFileName();
        String gifPath = storageService.getCameraPreferStoragePath() + fileName;
        // On such devices an external path like /storage/sdcard/GIF_x.gif is written as
        // /mnt/media_rw/sdcard/GIF_x.gif.
        if (Util.isSupportsMediaPath() && FileUtil.isExternalStoragePath(gifPath)) {
            gifPath = gifPath.replaceFirst(STORAGE_PATH, MEDIA_PATH);
            Log.debug(TAG, "sdk api version less R, path use media path");
        }
        LogFormatUtil.logPair("gifPath:", gifPath, TAG);
        try {
            // Order matters: start opens the output before the delay and frames are set, and
            // finishEncoder must complete before the file size is read.
            CosplayGifEncoder encoder = new CosplayGifEncoder();
            encoder.start(gifPath);
            encoder.setDelay(DELAY_TIME);
            // add water
            addTextWaterMark(bitmaps, waterMarkText, encoder);
            // gif output is complete, close the gif file and return
            encoder.finishEncoder();
            File file = new File(gifPath);
            // get thumbnail
            if (file.exists()) {
                // The thumbnail is updated only when the encoded file exists and a service was
                // passed.
                if (service != null) {
                    Log.debug(TAG, "get indexbitmap");
                    service.updateThumbnail(indexmap);
                }
            }
            // On a freshly opened file stream, available gives the bytes left to read and is used
            // as the file size; a missing file throws FileNotFoundException, which the IOException
            // branch catches.
            inputStream = new FileInputStream(file);
            int length = inputStream.available();
            Log.debug(TAG, "length: " + length);
            // Restores the /storage/ form so the media store and label see the public path.
            if (gifPath.startsWith(MEDIA_PATH)) {
                gifPath = gifPath.replaceFirst(MEDIA_PATH, STORAGE_PATH);
            }
            actionGifInfo(file, length, gifPath);
            storageService.updateStorageSpace(null);
            Log.debug(TAG, "LabelUtil GIF download.");
            LabelUtil.setLabelS3(gifPath);
            return true;
        } catch (IOException ioException) {
            Log.error(TAG, "genGif exception" + CameraUtil.getExceptionMessage(ioException));
        } catch (Exception e) {
            Log.error(TAG, "genGif exception" + CameraUtil.getExceptionMessage(e));
        } finally {
            // Runs on success and failure alike, so the source bitmaps are always recycled once
            // the try block starts.
            closeStream(inputStream);
            releaseBitmap();
            Log.info(TAG, "genGif");
        }
        return false;
    }
}
