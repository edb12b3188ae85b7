/*
 * Bridges the camera preview to an accessibility AI service hosted in the screen reader's package,
 * but only while that screen reader is enabled. attach watches the enabled-accessibility-services
 * setting. When the reader is on, it binds the AI service and adds a preview capture callback.
 * Once the service reports AI ability, an enabled event is posted and a second preview-request
 * service is bound, and the two sides exchange Messengers so the remote side can ask for frames.
 * Each completed preview result becomes face or object boxes in UI coordinates, which are sent
 * with the view size, orientation and lens facing, paused while video capture runs or the settings
 * page shows. detach reverses all registrations and bindings and empties the static
 * timestamp-to-bitmap cache.
 */
package com.huawei.camera2.function.accessibilityhandoff;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.accessibility.ailib.IAccessibilityAiAbility;
import com.huawei.accessibility.ailib.data.AccessibilityGuideData;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2ex.CaptureResultEx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Function plugin for FeatureId.ACCESSIBILITY_HANDOFF that always reports itself available and
 * accepts every set() call, so its behavior comes only from attach/detach, the settings observer
 * and bus events.
 */
public class AccessibilityHandOffFunction extends FunctionBase {

    private static final String TAG = "AccessibilityHandOffFunction";
    /**
     * Package that hosts both bound services and the receiver of preview-frame intents;
     * isScreenReaderEnabled also looks for it in the enabled-services setting.
     */
    private static final String PKG_NAME = "com.bjbyhd.screenreader_huawei";
    // the numbers of coordinates is 4
    private static final int COORDINATES_NUMBER = 4;
    /**
     * Component bound through connection; its binder stub provides hasAiAbility and
     * transportAiResult.
     */
    private static final String CLASS_NAME = "com.huawei.accessibility.ailib.service.AccessibilityAiService";

    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected; transportMetaData copies it
     * to a local once, so a disconnect between its null check and the call cannot null the
     * reference it uses.
     */
    private IAccessibilityAiAbility accessibilityAiAbility = null;
    private FunctionEnvironmentInterface env;
    /**
     * True for the rear lens; set at attach and on each CameraCharacteristicsChanged event, and
     * passed unchanged to transportAiResult.
     */
    private boolean isBack = true;
    /**
     * Guards isBind and isBindForPreview together with the bindService/unbindService calls, so the
     * observer thread and detach cannot interleave a bind and an unbind.
     */
    private Object lockForBind = new Object();
    /**
     * Guards addCapture so previewCallback is added to the preview flow at most once and removed
     * only after it was added.
     */
    private Object lockForAddCapture = new Object();
    /**
     * True once bindService for the AI service returned true and until unbindA11yAiService runs;
     * transportMetaData sends nothing while it is false.
     */
    private volatile boolean isBind = false;
    private volatile boolean isBindForPreview = false;
    /**
     * Result of hasAiAbility at connect time; while false, no preview service is bound and no
     * metadata is sent.
     */
    private boolean isFeatureEnabled = false;
    private boolean addCapture = false;

    /**
     * putData clears the whole cache when it already holds more than 2 entries before inserting:
     * sizes go 1, 2, 3, then back to 1, so at most 3 bitmaps are held.
     */
    private static final int MAP_CAPACITY = 2;
    /**
     * Latest value from OrientationChanged, forwarded as-is to the AI service.
     */
    private int orientation;
    /**
     * Latest preview size; null until the first PreviewSizeChanged, and while null
     * transportMetaData skips the frame.
     */
    private Size previewResolution;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object; it receives what the preview-request service sends to cameraMessenger.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_PREVIEW:
                    // Frame requests are dropped while recording or while the settings page shows,
                    // the same gate previewCallback uses.
                    if (isRecording || isSettingShowing) {
                        return;
                    }
                    Log.info(TAG, "handleMessage: MSG_RQUEST_PREVIEW");
                    // The timestamp from the remote request is passed to the preview utility and
                    // also carried in the intent's extra, so the receiving service can pair the
                    // frame with its request.
                    long stamp = msg.getData().getLong("TIMESTAMP");
                    String id = CameraServiceUtil.getCurrentCameraId();
                    Intent intent = new Intent();
                    intent.setPackage(PKG_NAME);
                    intent.setClassName(PKG_NAME, PREVIEW_GET_CLASS_NAME);
                    intent.putExtra("TIMESTAMP", stamp);
                    CapturePreviewUtil.getPreviewFrameForA11y(stamp, intent, env.getContext(), FeatureId.ACCESSIBILITY_HANDOFF);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sent once after the preview-request service connects, with replyTo set so that service
     * learns where to send requests.
     */
    private static final int MSG_CAMERA_MESSENGER = 100;
    /**
     * What the remote side sends on cameraMessenger to ask for a preview frame.
     */
    private static final int MSG_REQUEST_PREVIEW = 101;
    /**
     * Handed out as replyTo; whatever the remote side sends through it lands in handler.
     */
    private Messenger cameraMessenger = new Messenger(handler);
    /**
     * Set when the preview-request service connects and nulled when it disconnects.
     */
    private Messenger screenReaderMessenger;

    /**
     * True from capture-process start until completion or failure; captureProcessCallback is only
     * registered in video mode, so it only turns true there.
     */
    private boolean isRecording = false;
    /**
     * Driven by actionCallback from the settings-page action.
     */
    private boolean isSettingShowing = false;
    private static final String SETTINGS_SHOW_EXTRA = "show";
    /**
     * isScreenReaderEnabled accepts either the short or the fully qualified class form of the
     * service in the secure setting.
     */
    private static final String SCREENREADER_MAIN_SERVICE_SHORT = ".ScreenReaderService";
    private static final String SCREENREADER_MAIN_SERVICE = "com.bjbyhd.screenreader_huawei.ScreenReaderService";

    private static final String PREVIEW_CLASS_NAME = "com.huawei.accessibility.ailib.service.RequestPreviewService";
    private static final String PREVIEW_GET_CLASS_NAME = "com.huawei.accessibility.ailib.service.CameraPreviewService";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Classification given to face entries so the receiver can tell them from the object-detection
     * classifications parsed from the byte result.
     */
    private static final int CLASSIFICATION_FACE = 9999;
    private static final int BIG_FF = 255;

    /**
     * Static, so shared by every instance; touched only through the synchronized static methods
     * below and keyed by preview timestamp.
     */
    private static Map<Long, Bitmap> timestampToPreview = new HashMap<>();

    /**
     * A string extra equal to "show" marks the settings page visible, any other string marks it
     * hidden, and non-string or null extras leave the flag unchanged.
     */
    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object extras) {
            if (action == UserActionService.UserAction.ACTION_SETTING_PAGE && extras != null
                    && extras instanceof String) {
                Log.info(TAG, "onAction: action=" + action + " extras=" + extras);
                isSettingShowing = ((String) extras).equals(SETTINGS_SHOW_EXTRA);
            }
        }
    };

    /**
     * Registered and removed only when the mode name is the video mode, so isRecording tracks
     * video capture.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(@NonNull Mode.UserEventType userEventType) {
                    Log.info(TAG, "onCaptureProcessStarted");
                    isRecording = true;
                }

                @Override
                public void onCaptureProcessFailed(@NonNull CaptureFailure captureFailure) {
                    Log.info(TAG, "onCaptureProcessFailed");
                    isRecording = false;
                }

                @Override
                public void onCaptureProcessCompleted(@NonNull CaptureParameter captureParameter,
                        @NonNull TotalCaptureResult totalCaptureResult) {
                    Log.info(TAG, "onCaptureProcessCompleted");
                    isRecording = false;
                }
            };

    /**
     * Runs for every completed preview frame once added; skipped while recording or while settings
     * show, and it reads orientation at call time.
     */
    private CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(
                final @NonNull CameraCaptureSession session, final @NonNull CaptureRequest request,
                final @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if (isRecording || isSettingShowing) {
                return;
            }
            transportMetaData(result, orientation);
        }
    };

    /**
     * Registered with descendants included, so any change to the enabled-services list lands here.
     * An enabled reader binds the AI service, which is a no-op if it is already bound. A disabled
     * reader unbinds both services and removes the preview callback.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isScreenReaderEnabled(AppUtil.getContext())) {
                Log.info(TAG, "onChange: screen reader enabled");
                bindA11yAiService();
            } else {
                Log.info(TAG, "onChange: screen reader disabled");
                unbindA11yAiService();
                unbindPreviewService();
                removePreviewCallback();
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            accessibilityAiAbility = IAccessibilityAiAbility.Stub.asInterface(service);
            Log.info(TAG, "onServiceConnected for accessibility AI service");
            try {
                // If hasAiAbility throws, isFeatureEnabled keeps whatever value it had before.
                isFeatureEnabled = accessibilityAiAbility.hasAiAbility();
                Log.info(TAG, "onServiceConnected : " + isFeatureEnabled);
            }
            catch (RemoteException remoteException) {
                Log.error(TAG, "onServiceConnected : remoteException raised");
            }

            // Only with AI ability is the enabled event posted and the preview-request service
            // bound; without it the AI binding stays but transportMetaData sends nothing.
            if (isFeatureEnabled) {
                env.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(true));
                bindPreviewService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBind is not cleared here, so bindA11yAiService will not bind again; with
            // BIND_AUTO_CREATE the platform calls onServiceConnected again if the service
            // restarts.
            accessibilityAiAbility = null;
            Log.info(TAG, "onServiceDisconnected");
            env.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(false));
        }
    };

    private ServiceConnection connectionForPreview = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.info(TAG, "onServiceConnected for RequestPreviewService service");
            screenReaderMessenger = new Messenger(service);
            // The first message carries cameraMessenger as replyTo so the remote service can send
            // MSG_REQUEST_PREVIEW back to handler.
            Message msg = Message.obtain(null, MSG_CAMERA_MESSENGER);
            msg.replyTo = cameraMessenger;
            try {
                screenReaderMessenger.send(msg);
            } catch (RemoteException e) {
                Log.error(TAG, "RemoteException raised");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing isBindForPreview under lockForBind makes a later unbindPreviewService skip
            // its unbind call.
            screenReaderMessenger = null;
            synchronized (lockForBind) {
                isBindForPreview = false;
            }
        }
    };

    /**
     * Adds previewCallback to the current mode's preview flow; the addCapture flag keeps repeated
     * calls from registering it twice.
     */
    private void addPreviewCallback() {
        Mode mode = env.getMode();
        synchronized (lockForAddCapture) {
            if (!addCapture) {
                mode.getPreviewFlow().addCaptureCallback(previewCallback);
                addCapture = true;
                Log.info(TAG, "addPreviewCallback : addCapture=" + addCapture);
            }
        }
    }

    /**
     * Binds the AI service unless already bound, and adds the preview callback only when
     * bindService succeeds, so frames reach transportMetaData only with a live binding.
     */
    private void bindA11yAiService() {
        Intent intent = new Intent();
        intent.setPackage(PKG_NAME);
        intent.setClassName(PKG_NAME, CLASS_NAME);
        synchronized (lockForBind) {
            if (!isBind) {
                isBind = AppUtil.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                Log.info(TAG, "bindA11yAiService: " + isBind);
                if (isBind) {
                    addPreviewCallback();
                }
            }
        }
    }

    /**
     * Called from onServiceConnected when AI ability is reported; isBindForPreview records whether
     * bindService succeeded so unbindPreviewService knows whether to unbind.
     */
    private void bindPreviewService() {
        Intent intent = new Intent();
        intent.setPackage(PKG_NAME);
        intent.setClassName(PKG_NAME, PREVIEW_CLASS_NAME);
        synchronized (lockForBind) {
            isBindForPreview = AppUtil.getContext().bindService(intent, connectionForPreview, Context.BIND_AUTO_CREATE);
            Log.info(TAG, "bindPreviewService: isBindForPreview=" + isBindForPreview);
        }
    }

    /**
     * Empties the shared cache; detach calls it, which also drops bitmaps stored for any other
     * instance.
     */
    public static synchronized void clearBitmaps() {
        Log.debug(TAG, "clearBitmaps");
        timestampToPreview.clear();
    }

    /**
     * Rewrites a flat array of left, top, right, bottom groups in place, first from driver to UI
     * coordinates through the environment's Coordinate. When isBackForFrontCaptureState is true it
     * also mirrors horizontally around the screen width: with width 1080, left 100 and right 300
     * become left 780 and right 980. Arrays whose length is not a multiple of 4 are left
     * untouched.
     */
    private void convertFaceRect(int[] rect) {
        if (rect == null || rect.length % COORDINATES_NUMBER != 0) {
            return;
        }
        int size = rect.length / COORDINATES_NUMBER;
        int width = AppUtil.getScreenWidth();
        Coordinate coord = ActivityUtil.getCameraEnvironment(env.getContext()).get(Coordinate.class);
        for (int i = 0; i < size; i++) {
            int left = rect[i * COORDINATES_NUMBER];
            int top = rect[i * COORDINATES_NUMBER + 1];
            int right = rect[i * COORDINATES_NUMBER + 2];
            int bottom = rect[i * COORDINATES_NUMBER + 3];
            Rect r = coord.driverToUi(new Rect(left, top, right, bottom));
            if (AppUtil.isBackForFrontCaptureState()) {
                r = new Rect(width - r.right, r.top, width - r.left, r.bottom);
            }
            rect[i * COORDINATES_NUMBER] = r.left;
            rect[i * COORDINATES_NUMBER + 1] = r.top;
            rect[i * COORDINATES_NUMBER + 2] = r.right;
            rect[i * COORDINATES_NUMBER + 3] = r.bottom;
        }
    }

    /**
     * Same in-place mirroring as convertFaceRect but without the driver-to-UI step, because
     * parseObjectDetectReuslt has already scaled these boxes to screen size.
     */
    private void convertObjectRect(int[] rect) {
        if (rect == null || rect.length % COORDINATES_NUMBER != 0) {
            return;
        }
        int size = rect.length / COORDINATES_NUMBER;
        int width = AppUtil.getScreenWidth();
        for (int i = 0; i < size; i++) {
            int left = rect[i * COORDINATES_NUMBER];
            int top = rect[i * COORDINATES_NUMBER + 1];
            int right = rect[i * COORDINATES_NUMBER + 2];
            int bottom = rect[i * COORDINATES_NUMBER + 3];
            Rect r = new Rect(left, top, right, bottom);
            if (AppUtil.isBackForFrontCaptureState()) {
                r = new Rect(width - r.right, r.top, width - r.left, r.bottom);
            }
            rect[i * COORDINATES_NUMBER] = r.left;
            rect[i * COORDINATES_NUMBER + 1] = r.top;
            rect[i * COORDINATES_NUMBER + 2] = r.right;
            rect[i * COORDINATES_NUMBER + 3] = r.bottom;
        }
    }

    /**
     * Returns null when no bitmap is stored for the timestamp, including after putData's clear has
     * evicted it.
     */
    public static synchronized Bitmap getData(long timestamp) {
        Log.debug(TAG, "getData: timestamp=" + timestamp);
        return timestampToPreview.get(timestamp);
    }

    /**
     * Faces take precedence: when at least one face is built, object detection is not read at all
     * for that frame.
     */
    private List<AccessibilityGuideData> getObjectsInPreview(TotalCaptureResult result) {
        List<AccessibilityGuideData> datas = new ArrayList<>();
        int faceNum = handleFaces(result, datas);
        if (faceNum > 0) {
            return datas;
        }
        handleOtherObjects(result, datas);
        return datas;
    }

    /**
     * faceRect must hold at least 4 × faces.length entries; each face's bounds fill one group of
     * four.
     */
    private void handleFaceRect(Face[] faces, int[] faceRect) {
        for (int i = 0; i < faces.length; i++) {
            faceRect[i * COORDINATES_NUMBER] = faces[i].getBounds().left;
            faceRect[i * COORDINATES_NUMBER + 1] = faces[i].getBounds().top;
            faceRect[i * COORDINATES_NUMBER + 2] = faces[i].getBounds().right;
            faceRect[i * COORDINATES_NUMBER + 3] = faces[i].getBounds().bottom;

        }
    }

    /**
     * Builds face entries from the vendor smile-score array and the vendor face rects, falling
     * back to the standard face bounds for the rects. With 3 smile scores and an 8-element rect
     * array, 2 faces are produced. With no smile array, the count is 0 whatever the rects hold, so
     * the caller goes on to object detection. Returns the number of entries added.
     */
    private int handleFaces(TotalCaptureResult result, List<AccessibilityGuideData> datas) {
        int[] smiles = null;
        int[] faceRect = null;
        try {
            // Vendor keys may be missing on a device; the exceptions are logged and the value
            // stays null, which the count below treats as zero.
            smiles = result.get(CaptureResultEx.HUAWEI_FACE_INFOS);
        } catch (IllegalThreadStateException te) {
            Log.error(TAG, "get " + CaptureResultEx.HUAWEI_FACE_INFOS + " failed." + "te " + te.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Could not find tag for key " + CaptureResultEx.HUAWEI_FACE_INFOS);
        }
        // Standard face statistics, used only when the vendor rect key yields nothing.
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        try {
            faceRect = result.get(CaptureResultEx.HUAWEI_FACE_RECTS);
        } catch (IllegalThreadStateException te) {
            Log.error(TAG, "getObjectsInPreview : get " + CaptureResultEx.HUAWEI_FACE_RECTS + " failed." + "te "
                    + te.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "getObjectsInPreview : get " + CaptureResultEx.HUAWEI_FACE_RECTS + " failed. "
                    + CameraUtil.getExceptionMessage(e));
        }
        // fall back to the standard face bounds when no vendor face rects are given
        if (faces != null && faces.length > 0 && (faceRect == null || faceRect.length == 0)) {
            faceRect = new int[COORDINATES_NUMBER * faces.length];
            handleFaceRect(faces, faceRect);
        }
        if (faceRect != null && faceRect.length > 0) {
            convertFaceRect(faceRect);
        }
        //the face number is min(smiles.length,rect.length)
        int face_number = Math.min(smiles != null ? smiles.length : 0, faceRect != null ? faceRect.length / COORDINATES_NUMBER: 0);
        for (int i = 0; i < face_number; i++) {
            AccessibilityGuideData data = new AccessibilityGuideData();
            data.setClassification(CLASSIFICATION_FACE);
            data.setArea(new Rect(faceRect[i * COORDINATES_NUMBER], faceRect[i * COORDINATES_NUMBER + 1], faceRect[i
                    * COORDINATES_NUMBER + 2], faceRect[i * COORDINATES_NUMBER + 3]));
            //make the byte get the right sign
            data.setSmileScore(smiles[i] & BIG_FF);
            datas.add(data);
        }
        return face_number;
    }

    /**
     * Appends parsed object-detection entries when the vendor key is present and non-empty;
     * otherwise datas is left as is.
     */
    private void handleOtherObjects(TotalCaptureResult result, List<AccessibilityGuideData> datas) {
        byte[] objectDetectResult = null;
        try {
            objectDetectResult = result.get(CaptureResultEx.HUAWEI_OBJECT_DETECTION);
        } catch (IllegalThreadStateException te) {
            Log.error(TAG, "getObjectsInPreview: get " + CaptureResultEx.HUAWEI_OBJECT_DETECTION + " failed."
                    + "te " + te.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "getObjectsInPreview: get " + CaptureResultEx.HUAWEI_OBJECT_DETECTION + " failed. "
                    + CameraUtil.getExceptionMessage(e));
        }
        if (objectDetectResult != null && objectDetectResult.length > 0) {
            datas.addAll(parseObjectDetectReuslt(objectDetectResult));
        }
    }

    /**
     * Returns false for a null context or an unset setting; otherwise it does a substring match on
     * the colon-separated list for either flattened form of the screen reader's service component.
     */
    private boolean isScreenReaderEnabled(final Context context) {
        if (context == null) {
            Log.error(TAG, "isScreenReaderEnabled: context is null");
            return false;
        }
        final String enabledServices = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            Log.info(TAG, "isScreenReaderEnabled: enabledServices is null");
            return false;
        }
        final ComponentName enabledComponentName = new ComponentName(PKG_NAME, SCREENREADER_MAIN_SERVICE);
        final ComponentName enabledComponentNameShort = new ComponentName(PKG_NAME, SCREENREADER_MAIN_SERVICE_SHORT);
        return enabledServices.contains(enabledComponentName.flattenToString()) || enabledServices.contains(enabledComponentNameShort.flattenToString());
    }

    /**
     * Reads a little-endian count, then per object four floats and an int classification, 20 bytes
     * per object after the 4-byte count. The floats are fractions scaled by the screen width and
     * by width × ratio: with width 1080 and a preview of 1440×1080, a left of 0.5 becomes 540 and
     * a top of 0.25 becomes about 360. previewResolution must be non-null here, which
     * transportMetaData checks before calling.
     */
    private List<AccessibilityGuideData> parseObjectDetectReuslt(byte[] result) {
        List<AccessibilityGuideData> datas = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int num = buffer.getInt();
        int width = AppUtil.getScreenWidth();
        // Aspect ratio of the preview, e.g. 1440x1080 gives 1.333; objects are mapped onto a box
        // that is screen-width wide and width*ratio high.
        double ratio =  ((double) previewResolution.getWidth()) / previewResolution.getHeight();
        int height = (int) (width * ratio);
        for (int i = 0; i < num; i++) {
            Rect area = new Rect((int) (buffer.getFloat() * width), (int) (buffer.getFloat() * height),
                    (int) (buffer.getFloat() * width), (int) (buffer.getFloat() * height));
            int[] rect = {area.left, area.top, area.right, area.bottom};
            convertObjectRect(rect);
            area = new Rect(rect[0], rect[1], rect[2], rect[3]);
            int classification = buffer.getInt();
            AccessibilityGuideData data = new AccessibilityGuideData();
            data.setArea(area);
            data.setClassification(classification);
            datas.add(data);
        }
        return datas;
    }

    /**
     * If the map already holds more than MAP_CAPACITY entries, all of them are dropped before the
     * new one is stored; a repeated timestamp overwrites its bitmap.
     */
    public static synchronized void putData(long timestamp, Bitmap bitmap) {
        Log.debug(TAG, "putData: timestamp=" + timestamp + " bitmap=" + (bitmap != null));
        if (timestampToPreview.size() > MAP_CAPACITY) {
            Log.debug(TAG, "putData: size=" + timestampToPreview.size());
            timestampToPreview.clear();
        }
        timestampToPreview.put(timestamp, bitmap);
    }

    /**
     * Removes previewCallback only if addPreviewCallback registered it, then clears the flag so it
     * can be added again.
     */
    private void removePreviewCallback() {
        Mode mode = env.getMode();
        synchronized (lockForAddCapture) {
            if (addCapture) {
                mode.getPreviewFlow().removeCaptureCallback(previewCallback);
                addCapture = false;
                Log.info(TAG, "removePreviewCallback : addCapture=" + addCapture);
            }
        }
    }

    /**
     * Sends the frame's faces or objects only when the AI service is bound and connected, the
     * preview size is known and non-zero, and AI ability was reported. The height is mainViewWidth
     * × ratio, where ratio is preview width over height except on fold products with a full
     * display, where it is inverted. With mainViewWidth 1080 and a 1440×1080 preview, that gives
     * 1440 normally and 810 on such a fold. Empty lists are not sent, and a RemoteException just
     * drops this frame.
     */
    private void transportMetaData(TotalCaptureResult result, int orientation) {
        synchronized (lockForBind) {
            if (!isBind) {
                return;
            }
        }
        IAccessibilityAiAbility aiAbility = accessibilityAiAbility;
        if (aiAbility != null && previewResolution != null && isFeatureEnabled) {
            // A zero dimension would make the double ratio infinite or NaN, so the frame is
            // skipped instead.
            if (previewResolution.getHeight() == 0 || previewResolution.getWidth() == 0) {
                return;
            }
            List<AccessibilityGuideData> datas;
            double ratio;
            if (!ProductTypeUtil.isFoldProductWithFullDisp()) {
                ratio = (double) previewResolution.getWidth() / previewResolution.getHeight();
            } else {
                ratio = (double) previewResolution.getHeight() / previewResolution.getWidth();
            }

            int width = BaseUiModel.from(env.getContext()).getUiInfo().get().mainViewWidth;
            int height = (int) (width * ratio);
            datas = getObjectsInPreview(result);
            try {
                if (datas.size() > 0) {
                    aiAbility.transportAiResult(datas, width, height, orientation, isBack);
                }
            } catch (RemoteException remoteException) {
                Log.error(TAG, "transportMetaData : RemoteException");
            }
        }
    }

    /**
     * Posts the disabled event itself because the platform does not call onServiceDisconnected for
     * a client-initiated unbind; the AI-service reference is left as it was.
     */
    private void unbindA11yAiService() {
        Log.info(TAG, "unbindA11yAiService: " + isBind);
        synchronized (lockForBind) {
            if (isBind) {
                AppUtil.getContext().unbindService(connection);
                env.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(false));
                isBind = false;
                Log.info(TAG, "unbindA11yAiService: service disconnected, isBind=" + isBind);
            }
        }
    }

    /**
     * Unbinds only if the last bind succeeded and no disconnect has cleared the flag.
     */
    private void unbindPreviewService() {
        Log.info(TAG, "unbindPreviewService: isBindForPreview=" + isBindForPreview);
        synchronized (lockForBind) {
            if (isBindForPreview) {
                AppUtil.getContext().unbindService(connectionForPreview);
                isBindForPreview = false;
            }
        }
    }

    /**
     * env is stored before anything else because the observer, callbacks and bind path all read
     * it.
     */
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        this.env = env;
        env.getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true, observer);
        // The capture-process callback is added only in video mode, so only video capture pauses
        // frame sending.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(this.env.getModeName())) {
            this.env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }
        // Registering on the bus delivers the sticky lens, orientation and preview-size events at
        // once, so those fields hold current values before the first frame.
        env.getBus().register(this);

        isBack = !this.env.isFrontCamera();
        isSettingShowing = false;
        // Starts tracking the settings page; isSettingShowing was reset just above so a stale
        // value from an earlier attach cannot block frames.
        this.env.getPlatformService().getService(UserActionService.class).addActionCallback(actionCallback);
        // Covers a reader that was already on before attach; later toggles arrive through
        // observer.
        if (isScreenReaderEnabled(this.env.getContext())) {
            bindA11yAiService();
        }
    }

    /**
     * Undoes attach: observer, capture-process and action callbacks, and bus first, then the
     * preview service, then the AI service, which also posts the disabled event, and finally the
     * preview callback and the shared bitmap cache.
     */
    @Override
    public void detach(boolean immediately) {
        super.detach(immediately);
        isSettingShowing = false;
        env.getContext().getContentResolver().unregisterContentObserver(observer);
        if ("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) {
            env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
        env.getPlatformService().getService(UserActionService.class).removeActionCallback(actionCallback);
        env.getBus().unregister(this);
        unbindPreviewService();
        unbindA11yAiService();
        removePreviewCallback();
        clearBitmaps();
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return true;
    }

    @Override
    public boolean set(@NonNull String key, boolean value, boolean backUp, boolean updateUI) {
        return true;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ACCESSIBILITY_HANDOFF;
    }

    /**
     * Sticky, so the last characteristics event is delivered on registration and isBack follows
     * lens switches afterwards.
     */
    @Subscribe(sticky = true)
    public void onCameraCharacteristicsChanged(@NonNull CameraEvent.CameraCharacteristicsChanged change) {
        isBack = !CameraUtil.isFrontCamera(change.getCharacteristics());
    }
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        this.orientation = orientationChanged.getOrientationChanged();
    }
    /**
     * Sticky; the size fed to transportMetaData and parseObjectDetectReuslt comes only from this
     * event.
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged previewSizeChanged) {
        previewResolution = previewSizeChanged.getSize();
    }
}
