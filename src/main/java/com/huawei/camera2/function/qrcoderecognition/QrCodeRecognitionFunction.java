/*
 * Turns the camera's per-frame QR code coordinates into a visible indicator, a tappable icon and
 * accessibility announcements. Each completed preview capture goes to onCaptureResult, which posts
 * parseQrCodeRunnable on a handler so that only one parse runs at a time. The runnable grabs a
 * preview bitmap and hands it to the HiCodeScanDetector, whose callback feeds handleHiCodeResult.
 * That method requires three results in a row with or without codes before it shows or hides the
 * indicator, and it stores the single code as JSON or several codes with their boxes for
 * onQrIconClick. attach must run first, since it sets the handler, detector, services and
 * callbacks.
 */
package com.huawei.camera2.function.qrcoderecognition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.container.PreviewLayout;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeInfo;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeResult;
import com.huawei.hiai.vision.visionkit.hicode.HiRectangle;

import detector.DetectorParams;
import conflict.AppFlags;
import vision.detect.HiCodeScanDetector;
import vision.frame.VisionFrame;
import app.ui.CaptureResultKeys;
import app.scan.HiVisionServiceConnector;
import app.scan.QrCodeIndicatorView;
import app.scan.ViewClickDispatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QrCodeRecognitionFunction extends FunctionBase {
    private FunctionEnvironmentInterface functionEnvironment;
    private QrCodeIndicatorView qrIndicator;
    private HiCodeScanDetector detector;
    private UiServiceInterface uiService;
    private Context context;
    private BlackScreenService blackScreenService;
    private FocusService focusService;
    private Handler handler;
    private Size previewSize;
    private boolean detached = false;
    private boolean indicatorShown;
    /**
     * Set by parseQrCodeRunnable and cleared by QrCodeResultCallback, or by recognizeBitmap when
     * no bitmap was taken; package-visible so the callback can clear it, and keeps at most one
     * detection in flight.
     */
    boolean parsing = false;
    // The capture result carries all -1 when no code is in view.
    private static final int[] EMPTY_COORDS = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Keyed by the JSON of each detected code with its box as value; refilled only when a result
     * holds more than one code, and cleared before each refill.
     */
    private ConcurrentHashMap<String, Rect> qrRectMap = new ConcurrentHashMap<>();
    /**
     * Code count of the latest detector result, reset to 0 at the start of handleHiCodeResult;
     * selects the single or multiple branch in the click and announcement paths.
     */
    private int codeNum = 0;
    private long lastAnnounceTime = 0L;
    /**
     * Preview announcements are spaced by more than this: after one at 0 ms, a result at 3000 ms
     * stays silent and one at 3600 ms is spoken.
     */
    private static final long ANNOUNCE_TIME_INTERVAL = 3500L;
    /**
     * True from a touch-started focus or metering until cancel or unlock; while set, neither
     * capture results nor detector results show the indicator.
     */
    private boolean focusTouching = false;
    private int noCodeFrameCount = 0;
    /**
     * Consecutive empty detector results needed before the indicator rects are cleared and the
     * indicator hidden.
     */
    private static final int NO_CODE_FRAME_DELAY = 3;
    private int codeFrameCount = 0;
    /**
     * Consecutive code results needed before the indicator is shown; an empty result zeroes this
     * count, so the streak must be unbroken.
     */
    private static final int CODE_FRAME_DELAY = 3;
    private View previewView;
    private QRCodeGuidanceFullPage guidancePage;
    private View iconView;
    private CustomUiElement customUiElement;
    /**
     * JSON of the one detected code, consumed and set to null by onQrIconClick.
     */
    private String pendingQrJson;

    /**
     * Runs on handler; the parsing check drops a run while an earlier detection has not reported
     * back. The bitmap is recycled as soon as recognizeBitmap returns, and parsing stays true
     * until the detector callback clears it.
     */
    private Runnable parseQrCodeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "run isParsing = " + parsing);
            if (parsing) {
                return;
            }
            parsing = true;
            Bitmap bitmap = captureBitmap();
            recognizeBitmap(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    };
    /**
     * Hides the multi-code guidance page whenever the activity resumes.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "onResume");
            if (guidancePage != null) {
                guidancePage.hide();
            }
        }
    };
    /**
     * Registered on the preview flow in attach and removed in detach; forwards every completed
     * capture to onCaptureResult.
     */
    private final HwCaptureCallback captureCallback = new HwCaptureCallback(0) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            onCaptureResult(result);
        }
    };

    /**
     * Only focus or metering that starts from a touch sets focusTouching and hides the indicator;
     * cancel and unlock clear the flag, and the other events only log.
     */
    private final FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point arg0, boolean isTouch) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onStart");
            if (isTouch) {
                focusTouching = true;
                hideQrIndicator();
            }
        }

        @Override
        public void onCancelled() {
            focusTouching = false;
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onCancelled");
        }

        @Override
        public boolean onFocused(boolean focused, boolean pickup) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onFocused");
            // Returns false for every focus report, whatever its arguments.
            return false;
        }

        @Override
        public void onEnterMeteringSeparate(boolean isTouch) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onEnterMeteringSeparate");
            if (isTouch) {
                focusTouching = true;
                hideQrIndicator();
            }
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onFocusModeChanged");
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onManualFocusDistanceChanged");
        }

        @Override
        public void onUnLocked() {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "focusStateCallback onUnLocked");
            focusTouching = false;
        }
    };

    /**
     * Decides for each capture result whether to schedule a parse. Detached and touch-focus cases
     * log and return, and a disabled conflict param returns silently. When the coordinate key is
     * missing, EMPTY_COORDS comes back as the default.
     */
    private void onCaptureResult(TotalCaptureResult result) {

        String logMsg;
        if (detached) {
            logMsg = "processCaptureResult,function is detach,return";
        } else {
            ConflictParamInterface conflictParam = functionEnvironment.getUiService()
                    .getConflictParams(FeatureId.QR_CODE_RECOGNITION, null);
            if (conflictParam != null && conflictParam.isDisabled()) {
                return;
            }

            if (focusTouching) {
                logMsg = "user touch focus action,return";
            } else {
                int[] qrCodeInfoArgs = CameraUtil.getCaptureResultTagValue(result, CaptureResultKeys.QR_CODE_COORDS,
                        EMPTY_COORDS);
                if (CollectionUtil.isEmptyCollection(qrCodeInfoArgs)) {
                    Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "qrCoord is empty");
                    return;
                }
                // A missing key and a frame with no code both equal the all -1 array, so both hide
                // the indicator and drop any queued parse.
                if (Arrays.equals(EMPTY_COORDS, qrCodeInfoArgs)) {
                    hideQrIndicator();
                    handler.removeCallbacks(parseQrCodeRunnable);
                    return;
                }

                // add for paint indicator.
                if (qrIndicator != null) {
                    // Raw sensor coordinates reach the indicator on every non-empty frame, before
                    // detection confirms any code.
                    qrIndicator.updateSensorRects(qrCodeInfoArgs);
                }

                // hasCallbacks covers a parse still queued and parsing covers one whose detection
                // has not returned, so at most one of each exists.
                if (!handler.hasCallbacks(parseQrCodeRunnable) && !parsing) {
                    Log.info("QRCode_TAG_QRCodeRecognitionFunction", "post parseQrCodeRunnable");
                    handler.post(parseQrCodeRunnable);
                }
                return;
            }
        }
        Log.info("QRCode_TAG_QRCodeRecognitionFunction", logMsg);
    }

    /**
     * Can return null; recognizeBitmap handles that by clearing parsing itself.
     */
    private Bitmap captureBitmap() {
        long start = System.currentTimeMillis();
        Bitmap bitmap = CapturePreviewUtil.getBitmap(context);
        long end = System.currentTimeMillis();
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "get bitmap duration = " + (end - start));
        return bitmap;
    }

    /**
     * A null bitmap means no detector callback will come, so parsing is cleared here; otherwise
     * the result arrives through QrCodeResultCallback bound to this instance.
     */
    private void recognizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            parsing = false;
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction",
                    "getHiCodeResult bitmap is null when getHiCodeResult, isParsing = " + parsing);
            return;
        }

        VisionFrame frame = VisionFrame.fromBitmap(bitmap);
        detector.detect(frame, new QrCodeResultCallback(this));
    }

    /**
     * Static and driven through owner so the callback can reach private state. For example, three
     * empty results in a row count 1, 2 and 3; on the third the indicator rects are cleared, the
     * indicator is hidden and the count restarts at 0.
     */
    static void handleHiCodeResult(QrCodeRecognitionFunction owner, HiCodeResult result) {
        owner.codeNum = 0;
        List<HiCodeInfo> hiCodeInfoList = result.getCodeInfoList();
        if (hiCodeInfoList == null || hiCodeInfoList.isEmpty()) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "hiCodeInfoList is null,return");

            // Each empty result also zeroes codeFrameCount, so the show streak has to start over.
            int noCount = ++owner.noCodeFrameCount;
            owner.codeFrameCount = 0;
            if (noCount == NO_CODE_FRAME_DELAY) {
                owner.noCodeFrameCount = 0;
                if (owner.qrIndicator != null) {
                    owner.qrIndicator.clearHiRectList();
                    owner.hideQrIndicator();
                }
            }
            return;
        }

        owner.noCodeFrameCount = 0;
        owner.codeNum = hiCodeInfoList.size();
        // Codes for the icon click and the guidance page are stored only when the context is an
        // Activity.
        if (owner.context instanceof Activity) {
            Gson g = new Gson();
            if (owner.codeNum == 1) {
                // 1. a single code is kept as JSON for the icon click
                owner.pendingQrJson = g.toJson(hiCodeInfoList.get(0));
            } else if (owner.codeNum > 1) {
                // 2. several codes: keep each code's box for the guidance page
                owner.qrRectMap.clear();
                for (HiCodeInfo hiCodeInfo : hiCodeInfoList) {
                    if (hiCodeInfo == null) {
                        continue;
                    }
                    // Codes with identical JSON collapse into one map entry, so the map can hold
                    // fewer entries than codeNum.
                    owner.qrRectMap.put(g.toJson(hiCodeInfo),
                            new Rect(hiCodeInfo.getBox().x, hiCodeInfo.getBox().y, hiCodeInfo.getBox().getWidth(),
                                    hiCodeInfo.getBox().getHeight()));
                }
            } else {
                // 3. codenum <=0 impossible, code nothing
                Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "codeNum <= 0");
            }
        }

        // 4. collect the boxes for the indicator
        CopyOnWriteArrayList<HiRectangle> hiRectangleList = new CopyOnWriteArrayList<>();
        if (hiCodeInfoList.size() > 0) {
            for (HiCodeInfo hiCodeInfo : hiCodeInfoList) {
                hiRectangleList.add(hiCodeInfo.getBox());
            }
        }

        if (owner.detached) {
            Log.info("QRCode_TAG_QRCodeRecognitionFunction", "function is detach,return");
        } else if (owner.focusTouching) {
            Log.info("QRCode_TAG_QRCodeRecognitionFunction", "user touch focus action,return");
        } else {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "codeNum = " + owner.codeNum);
            // This counter advances only when not detached and not touch-focusing. On the third
            // code result it resets, the indicator is created once with previewSize, and if not
            // already shown it is added to the preview area, shown, given the enabled conflict
            // param and reported. Rects are pushed on every code result once the view exists.
            int codeCount = ++owner.codeFrameCount;
            if (owner.codeNum != 0) {
                if (codeCount == CODE_FRAME_DELAY) {
                    owner.codeFrameCount = 0;
                    if (owner.qrIndicator == null) {
                        owner.qrIndicator = new QrCodeIndicatorView(owner.context, owner.previewSize);
                    }

                    if (!owner.indicatorShown) {
                        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "Show QR indicator. Add view and show");
                        owner.indicatorShown = true;
                        owner.qrIndicator.setTag("QR");
                        owner.uiService.addViewIn(owner.qrIndicator, Location.PREVIEW_AREA);
                        owner.qrIndicator.show(true);
                        owner.setQrConflictParam(true);
                        ReporterWrap.reportSmartIconAppear("QR");
                    }
                }
                if (owner.qrIndicator != null) {
                    owner.qrIndicator.setHiRects(hiRectangleList);
                }
            }
        }

        // 5. announce for accessibility
        announceForIconQrCode(owner);
        long curTime = System.currentTimeMillis();
        if (curTime - owner.lastAnnounceTime > ANNOUNCE_TIME_INTERVAL && owner.previewView != null) {
            owner.lastAnnounceTime = curTime;
            announceForPreviewQrCode(owner);
        }
    }

    // icon content description
    private static void announceForIconQrCode(QrCodeRecognitionFunction owner) {
        // Without the inflated icon there is nothing to describe; a codeNum of 0 only logs and
        // leaves the previous description.
        if (owner.iconView == null) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "announceForIconQrCode iconView null so return");
            return;
        }
        if (owner.codeNum == 1) {
            owner.iconView.setContentDescription(owner.context.getString(R.string.m_qr_code_title));
        } else if (owner.codeNum > 1) {
            owner.iconView.setContentDescription(owner.context.getString(R.string.m_qr_code_multiple_title));
        } else {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "announceForIconQrCode is error codeNum");
        }
    }

    // preview area announce
    private static void announceForPreviewQrCode(QrCodeRecognitionFunction owner) {
        // previewView is non-null here because the caller checks it; with no codes nothing is
        // spoken.
        if (owner.codeNum == 1) {
            owner.previewView.announceForAccessibility(owner.context.getString(R.string.m_qr_code_found_title));
        } else if (owner.codeNum > 1) {
            owner.previewView.announceForAccessibility(owner.context.getString(R.string.m_qr_code_found_multiple_title));
        } else {
            Log.pass();
        }
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "announceForPreviewQrCode codeNum = " + owner.codeNum);
    }

    /**
     * Acts only when the view exists and is marked shown, so calls after the first do nothing.
     * Removing the view and setting the disabled conflict param undo the show step in
     * handleHiCodeResult.
     */
    private void hideQrIndicator() {
        if (qrIndicator == null) {
            return;
        }

        if (indicatorShown) {
            indicatorShown = false;
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "Hide QR indicator. Remove view and hide");
            qrIndicator.hide(true);
            uiService.removeViewIn(qrIndicator, Location.PREVIEW_AREA);
            setQrConflictParam(false);
        }
    }

    // click on the QR icon
    public static void onQrIconClick(QrCodeRecognitionFunction owner) {
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "qr onclick codeNum:" + owner.codeNum);
        if (owner.codeNum == 1) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "parseHiCode one code");
            owner.sendQrcodeToHivision(owner.pendingQrJson);
            owner.pendingQrJson = null;
        } else if (owner.codeNum > 1) {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "parseHiCode multiple code");
            int previewTop = 0;
            if(owner.previewView instanceof  PreviewLayout){
                previewTop = owner.previewView.getTop();
            }
            Bitmap bitmap = owner.captureBitmap();
            owner.guidancePage.showQRCodeResult(bitmap, owner.qrRectMap, previewTop);
        } else {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "parseHiCode no code");
        }
        ReporterWrap.reportClickSmartIcon("QR");
    }

    /**
     * Wraps the string in an Intent extra under "CameraSendQrcodeKey", carries that in a Message
     * and hands it to the vision service connector. If the UserActionService also implements
     * ActionCallback, it is told to enter the smart camera, with a null argument.
     */
    final void sendQrcodeToHivision(String qrCodeString) {
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "sendQrcodeMsgToHivision userGson");
        Message msg = Message.obtain();
        msg.what = 0x4E20;
        Intent intent = new Intent();
        intent.putExtra("CameraSendQrcodeKey", qrCodeString);
        msg.obj = intent;
        HiVisionServiceConnector.getInstance(functionEnvironment.getContext())
                .connectToService(msg, functionEnvironment.getContext());
        UserActionService service = functionEnvironment.getPlatformService().getService(UserActionService.class);
        Object arg = null;
        if (service instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) service)
                    .onAction(UserActionService.UserAction.ACTION_ENTER_SMART_CAMERA, arg);
        }
    }

    /**
     * Enabled sets a null param; disabled sets the app's param that hides the icon until codes
     * show (onCaptureResult drops frames only while another feature disables this one).
     */
    private void setQrConflictParam(boolean enabled) {
        functionEnvironment.getUiService().setConflictParam(FeatureId.QR_CODE_RECOGNITION,
                enabled ? null : AppFlags.disabledParam(), FeatureId.UI_LAYOUT_PROCESSOR);
    }

    /**
     * Registers services, callbacks and the detector; the icon starts hidden until codes are
     * shown.
     */
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        Log.info("QRCode_TAG_QRCodeRecognitionFunction", "attach");
        // Obtain relevant services.
        this.functionEnvironment = functionEnvironment;
        this.context = functionEnvironment.getContext();
        this.functionEnvironment.getBus().register(this);
        this.uiService = this.functionEnvironment.getUiService();

        // previewSize is set only for a PreviewFlowImpl; otherwise it stays null and the indicator
        // is later built with a null size.
        Mode.CaptureFlow previewFlow = functionEnvironment.getMode().getPreviewFlow();
        if (previewFlow instanceof PreviewFlowImpl) {
            PreviewFlowImpl previewFlowimpl = (PreviewFlowImpl) previewFlow;
            previewSize = previewFlowimpl.getPreviewSize();
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "initResizeRatio(): previewSize: " + previewSize);
        }

        blackScreenService = functionEnvironment.getPlatformService().getService(BlackScreenService.class);
        focusService = functionEnvironment.getPlatformService().getService(FocusService.class);
        focusService.addStateCallback(focusStateCallback);

        // Disable black screen while the function is attached.
        if (blackScreenService != null) {
            blackScreenService.disableBlackScreen();
        }
        // Every parse is posted to this handler; when the device thread handler is unavailable, a
        // handler on the QR looper takes its place.
        handler = HandlerThreadUtil.getDeviceThreadHandler(context);
        if (handler == null) {
            Looper qrLooper = HandlerThreadUtil.getQRLooper();
            handler = new Handler(qrLooper);
        }

        // Add capture listener.
        functionEnvironment.getMode().getPreviewFlow().addCaptureCallback(captureCallback);

        // Bind Vision service.
        com.huawei.hiai.vision.common.a.h(context, new VisionConnectionListener());

        // Prepare detector.
        Context context = functionEnvironment.getContext();
        detector = new HiCodeScanDetector();
        DetectorParams.ConfigBuilder configBuilder = new DetectorParams.ConfigBuilder().initDefaults();
        configBuilder.applyOptions();
        DetectorParams detectorParams = configBuilder.build();
        detector.setConfig(detectorParams);
        int detectorStatus = detector.prepare();
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "prepare = " + detectorStatus);

        // Cleared on each attach so that a function attached again after detach resumes processing
        // results.
        this.detached = false;

        if (this.context instanceof Activity) {
            previewView = ((Activity) this.context).findViewById(R.id.preview_view);
        }

        LinearLayout group = new LinearLayout(context);
        // Inflating into group with attachToRoot true returns group itself, so iconView is the
        // LinearLayout that wraps the icon layout; clicks on it go to ViewClickDispatcher.
        iconView = LayoutInflater.from(this.context).inflate(R.layout.qr_white_bar_icon_view, group, true);
        iconView.setOnClickListener(new ViewClickDispatcher(this, 0));

        customUiElement = new CustomUiElement();
        customUiElement.setView(iconView).setValue("cust_view_fun_value")
                .setDescriptionString(this.context.getString(R.string.m_qr_code_title))
                .setViewId(R.id.id_fun_qr);
        setQrConflictParam(false);
        // The guidance page is built once and kept across attaches, while its touch listener is
        // set again each time.
        if (guidancePage == null) {
            guidancePage = new QRCodeGuidanceFullPage(this.context, uiService);
        }
        guidancePage.setOnTouchDownListener(new QrUrlTouchListener(this));
        functionEnvironment.getPlatformService().getService(ActivityLifeCycleService.class)
                .addCallback(lifeCycleCallback);
    }

    @Override
    public void detach(boolean isFinishing) {
        super.detach(isFinishing);
        Log.info("QRCode_TAG_QRCodeRecognitionFunction", "detach");
        detached = true;
        focusTouching = false;
        hideQrIndicator();
        functionEnvironment.getBus().unregister(this);
        handler.removeCallbacks(parseQrCodeRunnable);

        if (blackScreenService != null) {
            blackScreenService.enableBlackScreen();
        }
        functionEnvironment.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        focusService.removeStateCallback(focusStateCallback);
        HiVisionServiceConnector.getInstance(context).release(context);

        // release detector
        int releaseStatus = this.detector.getReleaseStatus();
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "release = " + releaseStatus);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.QR_CODE_RECOGNITION;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The single value "cust_view_fun_value" is shared with the UI element and with get.
        return new ValueSet().setValues(Collections.singletonList("cust_view_fun_value"));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        boolean isAvailable = false;
        Context tempContext = functionEnvironment.getContext();
        if (tempContext instanceof Activity) {
            boolean isSupportedByHal = CameraUtil.isSupportQRCodeDetection(functionEnvironment.getCharacteristics());
            boolean isInSecure = AppUtil.isInSecurityCamera();
            Activity activity = (Activity) tempContext;
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "Hal is support QR code detection = " + isSupportedByHal
                    + ", is in security camera = " + isInSecure + ", is entry main = "
                    + ActivityUtil.isEntryMain(activity));

            isAvailable = CameraUtil.isSupportQRCodeDetection(functionEnvironment.getCharacteristics())
                    && !AppUtil.isInSecurityCamera() && ActivityUtil.isEntryMain(activity);
        } else {
            Log.debug("QRCode_TAG_QRCodeRecognitionFunction",
                    "QR code recognition function is not available because tempContext is null");
        }
        return isAvailable;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return "cust_view_fun_value";
    }

    @Override
    public boolean set(@NonNull String value, boolean isSubmode, boolean isCreate, boolean isTemp) {
        // Rejects every value; this function holds no selectable setting.
        return false;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return customUiElement;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }
}
