/*
 * Stand-in for com.huawei.hiai.vision.common.a of the maker's HiAI vision SDK: the base of the vision detectors (code
 * scan, labels, aesthetics…) by its short name, with its members under the short names the app calls.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.config.ClientConfig;
import app.config.ConditionHolder;

import com.google.gson.Gson;

/**
 * The base of a vision detector, which hands its requests to the vision service. A detector gives its API id
 * ({@code a()}), its configuration ({@code b()}) and its request code ({@code c()}). This platform has no vision
 * service: it never connects, a detector cannot be prepared, and a request is answered with an error, but for the code
 * scan's (API id 656423), which is run here with ZXing (com.google.zxing:core) on the request's bitmap.
 */
public abstract class a {
    private static final String TAG = "VisionBase";

    /**
     * The result of a call that needs the vision service, which is missing.
     */
    private static final int ERROR_NO_SERVICE = -1;

    /**
     * The result of a call that succeeded.
     */
    private static final int SUCCESS = 0;

    private static final Gson GSON = new Gson();

    private static final int CODE_SCAN = 656423;

    /**
     * Returns the detector's API id.
     *
     * @return the API id
     */
    protected abstract int a();

    /**
     * Returns the detector's configuration.
     *
     * @return the configuration, or null
     */
    protected abstract ClientConfig b();

    /**
     * Returns the code the detector gives its requests.
     *
     * @return the code
     */
    protected abstract int c();

    /**
     * Connects to the vision service.
     *
     * @param context the context
     * @param callback told when the service connects or disconnects
     */
    public static void h(Context context, ConnectionCallback callback) {
        // Unlike the SDK, which calls onServiceConnect once the service is bound, this never calls
        // the callback at all, not even onServiceDisconnect.
        Log.i(TAG, "no vision service on this platform");
    }

    /**
     * Returns the JSON parser the vision results are read with.
     *
     * @return the parser
     */
    public static Gson d() {
        return GSON;
    }

    /**
     * Prepares the detector in the vision service.
     *
     * @return the result code: an error, as there is no vision service
     */
    public int prepare() {
        Log.w(TAG, "cannot prepare the detector: no vision service");
        return ERROR_NO_SERVICE;
    }

    /**
     * Releases the detector.
     *
     * @return the result code: 0, as the detector holds nothing
     */
    public int getReleaseStatus() {
        return SUCCESS;
    }

    /**
     * Checks that the detector can take a request.
     *
     * @return 0 when it can; an error, as there is no vision service
     */
    protected int i() {
        return a() == CODE_SCAN ? SUCCESS : ERROR_NO_SERVICE;
    }

    /**
     * Hands a request to the vision service; the callback is told the result.
     *
     * @param isSync whether the result goes straight to the callback
     * @param request the request
     * @param processMode how the service runs it
     * @param callback told the result or the error
     * @param conditionHolder what a caller waiting for the result waits on
     */
    protected void g(boolean isSync, Bundle request, int processMode, IHiAIVisionCallback callback,
            ConditionHolder conditionHolder) {
        if (callback == null) {
            return;
        }
        try {
            if (a() == CODE_SCAN) {
                callback.onResult(scanCodes(request.getParcelable("bitmap_input")));
                return;
            }
            Log.w(TAG, "no vision service: request not run");
            callback.onError(ERROR_NO_SERVICE);
        } catch (RemoteException e) {
            Log.e(TAG, "cannot tell the error: " + e.getMessage());
        }
    }

    /** The QR codes in the bitmap, as the service answers a code scan: their text and box, under "hiCode". */
    private static Bundle scanCodes(android.graphics.Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        java.util.List<java.util.Map<String, Object>> codes = new java.util.ArrayList<>();
        try {
            for (com.google.zxing.Result code : new com.google.zxing.multi.qrcode.QRCodeMultiReader().decodeMultiple(
                    new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))))) {
                com.google.zxing.ResultPoint[] points = code.getResultPoints();
                android.graphics.RectF box = new android.graphics.RectF(points[0].getX(), points[0].getY(),
                        points[0].getX(), points[0].getY());
                for (com.google.zxing.ResultPoint point : points) {
                    box.union(point.getX(), point.getY());
                }
                codes.add(java.util.Map.of("content", code.getText(), "box", java.util.Map.of("x", (int) box.left,
                        "y", (int) box.top, "width", (int) box.width(), "height", (int) box.height())));
            }
        } catch (com.google.zxing.NotFoundException e) {
            Log.i(TAG, "no code in the bitmap");
        }
        Bundle result = new Bundle();
        result.putString("hiCode", GSON.toJson(java.util.Map.of("codeNum", codes.size(), "codeInfoList", codes)));
        return result;
    }
}
