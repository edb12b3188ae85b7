/*
 * Decodes barcodes from camera preview frames on a background HandlerThread and feeds the outcomes
 * and camera events into a replaceable BaseState object. decode queues a runnable that first drops
 * any queued one, so only the newest frame waits. decodeQRCode runs the reflected decoder, maps
 * the result type to a resource id and reports success or failure to the current state. Capture,
 * focus and parameter callbacks become state events such as scanning start or parameter invalid.
 * onResume must run before decode, since it creates the thread, the handler and an IdleState and
 * registers listeners; onPause undoes these steps.
 */
package com.huawei.camera.controller.QRcode;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.ManualFocusEventListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.element.QrCodeView;
import com.huawei.camera.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class QRCodeDecodeController implements AutoFocusEventListener,
                                               AutoFocusMoveEventListener,
                                               CaptureEventListener,
                                               ManualFocusEventListener,
                                               ParameterChangedListener,
                                               QrCodeView.OnQRCodeResultShowListener {
    private static final String TAG = "CAMERA3_" + QRCodeDecodeController.class.getSimpleName();

    /**
     * Starts true and is cleared only by the static initializer when a class or method lookup
     * fails.
     */
    private static boolean mIsQRCodeScanSupported = true;

    private static Class<?> mResultClass = null;
    private static Class<?> mResultHandlerFactoryClass = null;
    private static Method mParseResultMethod = null;
    private static Class<?> mParsedResultClass = null;
    private static Method mGetTypeMethod = null;
    private static Class<?> mMultiFormatReaderClass = null;
    private static Method mDecodeMethod = null;

    // Maps the parsed result type name to the string resource describing it
    private static final HashMap<String, Integer> qrCodeType = new HashMap<String, Integer>();
    static {
        qrCodeType.put("ADDRESSBOOK",2131493112);
        qrCodeType.put("EMAIL_ADDRESS",2131493113);
        qrCodeType.put("URI",2131493116);
        qrCodeType.put("TEXT",2131493115);
        qrCodeType.put("TEL",2131493117);
        qrCodeType.put("SMS",2131493118);
        qrCodeType.put("WIFI",2131493114);
        // PRODUCT and ISBN share one resource, so both types get the same description.
        qrCodeType.put("PRODUCT",2131493119);
        qrCodeType.put("ISBN",2131493119);
    }

    // The decoder library is looked up by reflection; scanning is unsupported if it is missing
    static {
        // A failure at any step leaves the later fields null; getDecodeResult and parseType catch
        // the resulting exceptions and return null.
        try {
            mResultClass = Class.forName("com.huawei.zxing.Result");
            mResultHandlerFactoryClass = Class.forName("com.huawei.zxing.resultdispatch.ResultHandlerFactory");
            mParseResultMethod = mResultHandlerFactoryClass.getMethod("parseResult",mResultClass);
            mParsedResultClass = Class.forName("com.huawei.zxing.client.result.ParsedResult");
            mGetTypeMethod = mParsedResultClass.getMethod("getType");
            mMultiFormatReaderClass = Class.forName("com.huawei.zxing.MultiFormatReader");
            mDecodeMethod = mMultiFormatReaderClass.getMethod("decode",byte[].class,int.class,int.class,Rect.class);
        } catch (ClassNotFoundException e) {
            mIsQRCodeScanSupported = false;
        } catch (NoSuchMethodException e) {
            mIsQRCodeScanSupported = false;
        }
    }

    private CameraContext mCameraContext;

    private CameraIdParameter mCameraIdParameter;
    private CaptureModeParameter mCaptureModeParameter;

    private HandlerThread mQrDecodeThread;
    private Handler mQrDecodeHandler;
    /**
     * Starts true, so decodeQRCode does nothing until onResume clears it.
     */
    private boolean mIsPaused = true;
    /**
     * Keeps the previous moving flag, so that only a moving-to-stopped transition restarts
     * scanning.
     */
    private boolean mLastAutoFocusMovingState = false;

    private QrCodeView mQrCodeView;
    /**
     * Written on the decode thread by decodeQRCode.
     */
    private Object mDecodeResult;

    /**
     * Null until the first onResume; replaced only through onDecodeStateChanged or onResume.
     */
    private BaseState mDecodeState;

    /**
     * The activity must be a CameraActivity, or the casts throw ClassCastException; registering as
     * the result-show listener lets hiding the result view reach the current state.
     */
    public QRCodeDecodeController(Activity activity) {
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        mQrCodeView = (QrCodeView) ((CameraActivity) activity)
                .findOrInflateView(R.id.qrcode_view_stub);

        mQrCodeView.setOnQrCodeResultShowListener(this);

        mCameraIdParameter = mCameraContext.getParameter(CameraIdParameter.class);
        mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
    }

    public static boolean isQRCodeDecoderSupported(){
        return mIsQRCodeScanSupported;
    }

    /**
     * Covers the whole frame, e.g. 1920 by 1080 gives Rect(0, 0, 1920, 1080).
     */
    public Rect getQRCodeDecodeRect(final int previewWidth, final int previewHeight){
        return new Rect(0, 0, previewWidth, previewHeight);
    }

    public void decode(final byte[] data, final int previewWidth, final int previewHeight,
                       final Rect rect, final int ticks){
        Runnable mDecodeRunnable = new Runnable(){

            @Override
            public void run() {
                decodeQRCode(data, previewWidth, previewHeight, rect, ticks);
            }
        };

        // Locked together with onResume and onPause so the handler cannot be torn down mid-post;
        // frames that arrive while paused find a null handler and are dropped. Removing pending
        // callbacks discards a queued older frame, but a frame already being decoded still
        // finishes.
        synchronized (this) {
            if (mQrDecodeHandler != null) {
                mQrDecodeHandler.removeCallbacksAndMessages(null);
                mQrDecodeHandler.post(mDecodeRunnable);
            }
        }
    }

    private void decodeQRCode(byte[] data, int width, int height,
                              Rect rect, int ticks){
        long timeBegin = System.currentTimeMillis();
        // Paused is checked before and after the slow decode, so a result that completes after
        // onPause is discarded without reaching the state.
        if(!mIsPaused){
            mDecodeResult = getDecodeResult(data, width, height, rect);

            if(!mIsPaused){
                long timeEnd = System.currentTimeMillis();

                if (mDecodeResult != null) {
                    Log.i(TAG, "QRCode,Decode Sucessfully!Take time:"+(timeEnd-timeBegin));
                    // type is the string resource id for the parsed type, or 0 when parseType
                    // returns null for an unmapped type or a failure, because the HashMap reports
                    // no key for null.
                    int type = qrCodeType.containsKey(parseType(mDecodeResult)) ? qrCodeType.get(parseType(mDecodeResult)) : 0;
                    if (mDecodeState != null) {
                        mDecodeState.onDecodeSuccess(mDecodeResult, type);
                    }
                }else{
                    Log.i(TAG, "QRCode,Decode Failed!Take time:"+(timeEnd-timeBegin));
                    if (mDecodeState != null) {
                        // ticks is handed to the state unchanged; this class does not interpret
                        // it.
                        mDecodeState.onDecodeFail(ticks);
                    }
                }
            }
        }
    }

    /**
     * A new reader is created on every call; any exception, including one from null lookups or a
     * failed invoke, is logged and yields null, which decodeQRCode treats as a failed decode.
     */
    public static Object getDecodeResult(byte[] data, int width, int height, Rect rect) {
        Object result = null;
        try {
            Object multiFormatReader = mMultiFormatReaderClass.newInstance();
            result = mDecodeMethod.invoke(multiFormatReader,data,width,height,rect);
        } catch (Exception  e) {
            Log.e(TAG,"Exception: " + e.getMessage());
        }

        return result;
    }

    public static String parseType(Object result){
        Object object = null;
        try {
            Object parsedResult = mParseResultMethod.invoke(mResultHandlerFactoryClass, result);
            object = mGetTypeMethod.invoke(parsedResult);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        // Only names that are keys of qrCodeType come back, e.g. "URI"; an unmapped type or a null
        // type gives null.
        return object != null && qrCodeType.containsKey(object.toString()) ? object.toString() : null;
    }

    /**
     * The state is set before the handler exists, so any decode posted afterwards has a state to
     * report to.
     */
    public void onResume() {
        mIsPaused = false;
        if (mQrCodeView != null) {
            mQrCodeView.onResume();
        }

        mDecodeState = new IdleState(this);

        synchronized (this) {
            // The thread is created only when absent, so a repeated onResume does not start a
            // second one.
            if (mQrDecodeThread == null) {
                mQrDecodeThread = new HandlerThread("qrcode_handler");
                mQrDecodeThread.start();
            }
            if (mQrDecodeHandler == null) {
                mQrDecodeHandler = new Handler(mQrDecodeThread.getLooper());
            }
        }
        if (mCameraIdParameter != null) {
            mCameraIdParameter.addParameterChangedListener(this);
        }
        if (mCaptureModeParameter != null) {
            mCaptureModeParameter.addParameterChangedListener(this);
        }

        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addAutoFocusEventListener(this);
        ((CameraListener) mCameraContext).addAutoFocusMoveEventListener(this);
        ((CameraListener) mCameraContext).setManualFocusEventListener(this);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        mIsPaused = true;
        if (mQrCodeView != null) {
            mQrCodeView.onPause();
        }

        // The state is paused before teardown, so it can undo what it published, e.g.
        // ShowingResultState clears its showing flag.
        mDecodeState.onPause();

        synchronized (this) {
            if (mQrDecodeHandler != null) {
                mQrDecodeHandler.removeCallbacksAndMessages(null);
                // Quitting the looper ends the thread; nulling both fields makes decode drop
                // frames and lets the next onResume build a fresh pair.
                mQrDecodeHandler.getLooper().quit();
                mQrDecodeThread = null;
                mQrDecodeHandler = null;
            }
        }

        if (mCameraIdParameter != null) {
            mCameraIdParameter.removeParameterChangedListener(this);
        }
        if (mCaptureModeParameter != null) {
            mCaptureModeParameter.removeParameterChangedListener(this);
        }

        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        ((CameraListener) mCameraContext).removeAutoFocusEventListener(this);
        ((CameraListener) mCameraContext).removeAutoFocusMoveEventListener(this);
        ((CameraListener) mCameraContext).setManualFocusEventListener(null);
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onAutoFocusStart(Point touchPoint) {
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Any finished autofocus, successful or not, starts scanning.
        mDecodeState.onQRCodeScanningStart();
    }

    @Override
    public void onAutoFocusStop() {
    }

    @Override
    public void onAutoFocusMoving(boolean start) {
        // Acts only on a change from moving to stopped; repeated stop reports do nothing.
        if(!start && mLastAutoFocusMovingState != start){
            if (mDecodeState != null) {
                mDecodeState.onQRCodeScanningStart();
            }
        }
        mLastAutoFocusMovingState = start;
    }

    /**
     * The old state is paused before the new one resumes, so its cleanup runs before the new state
     * acts.
     */
    public void onDecodeStateChanged(BaseState state){
        mDecodeState.onPause();
        mDecodeState = state;
        mDecodeState.onResume();
    }

    @Override
    public void onQRCodeResultShow() {

    }

    @Override
    public void onQRCodeResultHide() {
        if (mDecodeState != null) {
            // ShowingResultState responds by returning to IdleState.
            mDecodeState.onQRCodeResultDisappear();
        }
    }

    @Override
    public void onCaptureStart() {
        if (mDecodeState != null) {
            // Starting a capture invalidates the current scan or result.
            mDecodeState.onParameterInvalid();
        }
    }

    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onFakeDataReport(int errCode, int msgInt) {
    }

    @Override
    public void onParameterChanged(Parameter param, boolean effectImmediately) {
        // && binds tighter than ||, so any capture mode change invalidates, but a camera id change
        // does so only when it selects the front camera.
        if(param instanceof CameraIdParameter && ((CameraIdParameter) param).isFrontCamera() ||
                param instanceof CaptureModeParameter){
            if (mDecodeState != null) {
                mDecodeState.onParameterInvalid();
            }
        }
    }

    /**
     * A tap invalidates the current scan or result, as a capture start does.
     */
    public void onSingleTapUp() {
        if (mDecodeState != null) {
            mDecodeState.onParameterInvalid();
        }
    }

    @Override
    public void onManualFocusEnd() {
        // The end of a manual focus restarts scanning, as a finished autofocus does.
        if (mDecodeState != null) {
            mDecodeState.onQRCodeScanningStart();
        }
    }

    public CameraContext getCameraContext(){
        return mCameraContext;
    }
}
