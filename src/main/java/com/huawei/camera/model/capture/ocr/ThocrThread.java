/*
 * Runs one text recognition pass on a bitmap on its own maximum-priority thread and reports the
 * outcome through Listener. The caller passes the bitmap, an optional crop rectangle and a scale
 * ratio to prepareBitmapData before starting the thread. run picks the engine's source language
 * from the source language parameter, recognizes either the crop region or the whole bitmap, turns
 * each text line into an OcrResult with cleaned text and a bounding box scaled by the ratio, then
 * recycles the bitmap. cancel reports failure at once.
 */
package com.huawei.camera.model.capture.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.OcrSourceLangParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.StringUtil;
import com.ocrlib.textLineInfo;
import com.ocrlib.thocr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The thread class performing ocr task.
 */
public class ThocrThread extends Thread {

    /**
     * Maps the stored source-language parameter value to the language argument the recognition
     * engine takes; its keys are the same as those of OcrTranslatingState's language table.
     */
    public static final Map<String, Integer> sSourceLangType = new HashMap<String, Integer>();

    static {
        sSourceLangType.put("1", 1);
        sSourceLangType.put("2", 256);
        sSourceLangType.put("3", 4);
        sSourceLangType.put("4", 8);
        sSourceLangType.put("5", 524288);
        sSourceLangType.put("6", 4096);
        sSourceLangType.put("7", 2097152);
    }

    /**
     * Checked by run once, before recognition starts.
     */
    private boolean mCancel;
    private thocr mThocrEngine;
    private Bitmap mYUVBitmap = null;
    private Rect mCropRect;
    private float mRatio;
    private Listener mListener;
    private CameraContext mCameraContext;

    public ThocrThread(thocr thocrEng, Listener listener, CameraContext cameraContext) {
        setPriority(Thread.MAX_PRIORITY);
        this.mThocrEngine = thocrEng;
        this.mListener = listener;
        this.mCameraContext = cameraContext;
    }

    /**
     * Reports failure immediately instead of waiting for run to see the flag.
     */
    public void cancel() {
        mCancel = true;
        if (mListener != null) {
            mListener.onDecodeState(false, null);
        }
    }

    /**
     * Must be called before start; after a pass that was not cancelled, run recycles this bitmap.
     */
    public void prepareBitmapData(Bitmap bmp, Rect cropRect, float ratio) {
        mYUVBitmap = bmp;
        mCropRect = cropRect;
        mRatio = ratio;
    }

    public void run() {
        Log.v("thocrThread", "Begin CallEngineThread->Run()");

        if (mYUVBitmap == null || mThocrEngine == null) {
            //notify failure
            if (mListener != null) {
                mListener.onDecodeState(false, null);
            }
            return;
        }

        int srcLang = sSourceLangType.get(mCameraContext.getParameter(
                OcrSourceLangParameter.class).get());

        long startTime = System.currentTimeMillis();
        if (!mCancel) {
            textLineInfo[] lines;
            if (mCropRect != null) {
                lines = mThocrEngine.RecognizeBmpImageRoiEx(mYUVBitmap, mCropRect,
                        1, 1, srcLang, 1);
            } else {
                lines = mThocrEngine.RecognizeBmpImageEx(mYUVBitmap,
                        1, 1, srcLang, 1);
            }
            // Used only as the starting corner of the union box built in genRect.
            int rotateWidth = mYUVBitmap.getWidth();
            int rotateHeight = mYUVBitmap.getHeight();
            Log.v("thocrThread", String.format("RecognizeImage image size (%d,%d) cost:%d",
                    rotateWidth, rotateHeight, System.currentTimeMillis() - startTime));
            //notify success
            if (mListener != null) {
                // Success is reported even when no line survives filtering; the list is then null
                // rather than empty.
                mListener.onDecodeState(true, toOcrResults(lines, rotateWidth, rotateHeight));
            }
            // Recycled after the listener returns, so the caller must not reuse the bitmap after a
            // completed pass; a run cancelled before recognition leaves it unrecycled.
            mYUVBitmap.recycle();
        }
    }

    /**
     * Builds the list lazily, so it returns null, not an empty list, when there are no lines or
     * every line is dropped.
     */
    private List<OcrResult> toOcrResults(textLineInfo[] lines, int bitmapWidth, int bitmapHeight) {
        List<OcrResult> results = null;
        if (!CollectionUtil.isEmptyCollection(lines)) {
            results = null;
            for (textLineInfo line : lines) {
                OcrResult res = toOcrResult(line, bitmapWidth, bitmapHeight);
                if (res != null) {
                    if (results == null) {
                        results = new ArrayList<OcrResult>();
                    }
                    results.add(res);
                }
            }
        }
        return results;
    }

    /**
     * Each run of the listed punctuation and symbol characters becomes one space and the ends are
     * trimmed; for example "Hello, world!" becomes "Hello world". Lines that end up empty, or
     * whose box is shorter than 8 dp in pixels, yield null.
     */
    private OcrResult toOcrResult(textLineInfo line, int bitmapWidth, int bitmapHeight) {
        OcrResult res = null;
        if (!StringUtil.isEmptyString(line.mStrTextLine)) {
            //strip the special characters
            String lineText = line.mStrTextLine.replaceAll("[\\\\ -()*+./?\\[\\]^{}|$~,\u201c\u201d\"!#%&:;<=>'@\u3001\u3002\u00b7\uff5e\u2026\u2018\u2019\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\u2225\u2260\uffe5\uffe1\u20ac\uffe0\u2030\u00a7\u2606\u2605\u25c7\u25c6\u25b3\u25b2\u203b\u00b1\u00d7\u00f7\u2211\u220f\u221a\u2642\u2640\u00b0\u2103\u00a4\u2116\u25ce\u25cb\u25cf\u25a1\u25a0\u25bd\u25bc\u2192\u2190\u2191\u2193\ufe35\ufe36\ufe39\ufe3a\ufe3f\ufe40\ufe3d\ufe3e\ufe41\ufe42\ufe43\ufe44\ufe3b\ufe3c\ufe37\ufe38]+", " ").trim();
            if (!StringUtil.isEmptyString(lineText)) {
                Rect cropRect = genRect(line.mArrRectCharsPos, bitmapWidth, bitmapHeight);
                if (cropRect.height() >= AppUtil.dpToPixel(8)) {
                    res = new OcrResult(lineText, cropRect);
                }
            }
        }
        return res;
    }

    /**
     * Starts from an inverted box, with left and top at the bitmap size and right and bottom at
     * zero, so character boxes widen it, then divides by mRatio and truncates toward zero.
     * Example: characters (10,20,30,40) and (35,18,60,42) with ratio 2 give the union
     * (10,18,60,42) and the result (5,9,30,21). With no character boxes the inverted box remains,
     * giving a negative height.
     */
    private Rect genRect(Rect[] arrLineRect, int mRotatedWidth, int mRotatedHeight) {
        Rect rcLine = new Rect(mRotatedWidth, mRotatedHeight, 0, 0);
        for (int i = 0; i < arrLineRect.length; i++) {
            // get a rectangle contain all character of current line
            if (arrLineRect[i].left < rcLine.left) {
                rcLine.left = arrLineRect[i].left;
            }
            if (arrLineRect[i].top < rcLine.top) {
                rcLine.top = arrLineRect[i].top;
            }
            if (arrLineRect[i].right > rcLine.right) {
                rcLine.right = arrLineRect[i].right;
            }
            if (arrLineRect[i].bottom > rcLine.bottom) {
                rcLine.bottom = arrLineRect[i].bottom;
            }
        }
        return new Rect((int) (rcLine.left / mRatio), (int) (rcLine.top / mRatio),
                (int) (rcLine.right / mRatio), (int) (rcLine.bottom / mRatio));
    }

    /**
     * Receives false with null results from cancel or a missing bitmap or engine, and true with
     * the possibly null list after recognition.
     */
    public interface Listener {
        void onDecodeState(boolean success, List<OcrResult> results);
    }

}
