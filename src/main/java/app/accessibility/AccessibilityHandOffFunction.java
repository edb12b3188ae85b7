/*
 * Feeds camera preview analysis to an external screen reader while that reader is enabled as an
 * accessibility service. attach and a settings observer decide whether to bind the reader's AI
 * service. Once that binding succeeds, a preview capture callback runs transportMetaData on each
 * completed frame. It turns face boxes, or vendor object data when no face qualifies, into
 * AccessibilityGuideData and sends them over that binder. When the AI service connects and the
 * region and a system property allow it, a second, messenger-based service is bound; its code-101
 * message triggers a preview frame fetch, and putData/getData keep a small static frame cache.
 * Sticky bus events keep preview size, orientation and camera facing current, and detach undoes
 * each registration and binding made in attach.
 */
package app.accessibility;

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
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.ui.VendorKeys;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通过函数接力的方式将拍照预览数据分发到accessibility apk的功能类
 * <p>
 * Accessibility hand off function
 * share the frame to accessibility apk by function interface and do some initiation operations
 */
public final class AccessibilityHandOffFunction extends FunctionBase {
    static private final String TAG = "AccessibilityHandOffFunction";

    /**
     * screen reader package name
     */
    static private final String SCREEN_READER_PACKAGE_NAME = "com.bjbyhd.screenreader_huawei";

    /**
     * service connection parameter key-timestamp
     */
    static private final String BIND_KEY_TIMESTAMP = "TIMESTAMP";

    /**
     * cache of preview frame
     */
    private static HashMap dataCache = new HashMap<>();

    /**
     * preview capture callback
     */
    @NonNull
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        // Runs for each completed preview frame once addPreviewCallback has registered it. Frames
        // are dropped while the shared helper reports inactive, and transportMetaData applies its
        // own binding, size and announcing checks after that.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // only make sure the service started can transport the data
            if (VqaDataHelper.Holder.INSTANCE.isActive()) {
                transportMetaData(result);
            }
        }
    };

    /**
     * preview size
     */
    private Size previewSize;

    /**
     * device orientation
     */
    private int orientation;

    /**
     * request messager to requestPreviewService
     */
    private Messenger screenReaderMessenger;

    /**
     * environment interface
     */
    private FunctionEnvironmentInterface environment;

    /**
     * handle camera paused operations
     */
    private PauseListener pauseListener;

    /**
     * handle camera destroyed operations
     */
    private DestroyListener destroyListener;

    /**
     * handler to handle capture frame request
     */
    private Handler messageHandler = new Handler() {
        // Handles messages sent back to replyMessenger. The Handler was built with the no-argument
        // constructor, so it dispatches on the Looper of the thread that constructed this
        // function.
        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (null == msg) {
                Log.error(TAG, "handleMessage msg is null");
                return;
            }

            // Only code 101 is acted on; any other code reaches the default branch and is ignored.
            switch (msg.what) {
                case 101:
                    // A message that arrives before attach has set environment is dropped here,
                    // because the frame fetch needs its context.
                    if (null == environment || null == msg.getData()) {
                        Log.error(TAG, "environment or getData is null");
                        return;
                    }

                    // make sure service started
                    if (VqaDataHelper.Holder.INSTANCE.isActive()) {
                        Log.info(TAG, "handleMessage: MSG_RQUEST_PREVIEW");
                        // current time stamp
                        long timestamp = msg.getData().getLong(BIND_KEY_TIMESTAMP);
                        // The intent names the reader's preview service by explicit package and
                        // class, and carries the requested timestamp as an extra under the same
                        // key it was read from.
                        Intent intent = new Intent();
                        intent.setPackage(SCREEN_READER_PACKAGE_NAME);
                        intent.setClassName(SCREEN_READER_PACKAGE_NAME,
                                "com.huawei.accessibility.ailib.service.CameraPreviewService");
                        intent.putExtra(BIND_KEY_TIMESTAMP, timestamp);

                        // The timestamp, addressed intent and context go to CapturePreviewUtil,
                        // tagged with this function's feature id; the fetch itself happens there.
                        CapturePreviewUtil.getPreviewFrameForA11y(timestamp, intent,
                                environment.getContext(), FeatureId.ACCESSIBILITY_HANDOFF);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * reply messager from requestPreviewService
     */
    private Messenger replyMessenger = new Messenger(messageHandler);

    /**
     * is requestPreviewService bound
     */
    private volatile boolean isBindForPreview = false;

    /**
     * accessibility ai ability service
     */
    private IAccessibilityAiAbility aiAbility = null;

    /**
     * is back camera now
     */
    private boolean isBackCamera = true;

    /**
     * a lock for service connection
     */
    private final Object connectionLock = new Object();

    /**
     * add capture callback lock
     */
    private final Object captureLock = new Object();

    /**
     * is accessibility ai service bound
     */
    private volatile boolean isBoundA11yAi = false;

    /**
     * has ai ability or not, as reported by the accessibility ai service
     */
    private boolean hasAiAbility = false;

    /**
     * has capture callback to prevent add the same callback again
     */
    private boolean isCaptureCallbackAdded = false;

    /**
     * disable the accessibility handoff function
     */
    @NonNull
    private UserActionService.ActionCallback actionCallback = new ActionCallbackImpl();

    /**
     * Installed only in video mode; it suspends the shared helper from capture start until
     * completion or failure.
     */
    @NonNull
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CaptureProcessListener();

    /**
     * content observer to listen enabled accessibility service changed
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        // Called whenever the enabled accessibility services setting changes, and the reader is
        // rechecked each time. Repeated "enabled" changes re-enter bindA11yAiService, which does
        // nothing while already bound.
        @Override
        public final void onChange(final boolean selfChange) {
            super.onChange(selfChange);

            if (isScreenReaderEnabled(AppUtil.getContext())) {
                Log.info(TAG, "onChange: screen reader enabled");
                bindA11yAiService();
            } else {
                Log.info(TAG, "onChange: screen reader disabled");
                // Disabling tears down both bindings and the frame callback. Each step checks its
                // own flag, so this does nothing when nothing is bound.
                unbindA11yAiService();
                unbindPreviewService();
                removePreviewCallback();
            }
        }
    };

    /**
     * service connection between camera and accessibility ai service
     */
    private ServiceConnection a11yAiConnection = new ServiceConnection() {
        // Called when the reader's AI service binds. It wraps the binder, asks whether AI ability
        // exists, posts the answer on the bus, then decides whether the preview-frame service
        // should also be bound.
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            aiAbility = IAccessibilityAiAbility.a.a(service);
            Log.info(TAG, "onServiceConnected for accessibility AI service");
            try {
                // A null interface returns from the whole method, so no event is posted and the
                // preview service is not bound.
                if (null == aiAbility) {
                    return;
                }

                // If this remote call throws, hasAiAbility keeps its previous value and the method
                // carries on.
                hasAiAbility = aiAbility.hasAiAbility();
                Log.info(TAG, "onServiceConnected : " + hasAiAbility);
            } catch (RemoteException te) {
                Log.error(TAG, "onServiceConnected : remoteException raised");
            }

            if (hasAiAbility) {
                environment.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(true));
            } else {
                environment.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(false));
            }
            // bind service only support chinese land version and a11yAiRequirement is true
            boolean showNew = CustomConfigurationUtil.isChineseZone()
                    && CustomConfigurationUtil.getSystemProperty(
                            "hw_mc.hiai.accessibility_ai", false, Boolean.class);
            // The preview-frame service is bound only when the device is in the Chinese zone and
            // the system property is true, which defaults to false when absent. Otherwise AI
            // screen reader support is switched off.
            if (showNew) {
                bindPreviewService();
            } else {
                GlobalChangeEvent.AccessibilityHandoffChanged.setSupportAiScreenReader(false);
            }
        }

        // Clearing aiAbility makes transportMetaData stop at its null check. isBoundA11yAi is left
        // set, so bindA11yAiService will not bind again until unbindA11yAiService has run.
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            aiAbility = null;
            Log.info(TAG, "onServiceDisconnected for AccessibilityAiService");

            environment.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(false));
        }
    };

    /**
     * service connection between camera and screen reader request preview frame service
     */
    private ServiceConnection previewConnection = new ServiceConnection() {
        // The reader's preview service is connected. The binding is recorded and its binder is
        // wrapped in a Messenger. That Messenger and replyMessenger are handed to VqaDataHelper,
        // and message code 100 is sent through the helper.
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.info(TAG, "onServiceConnected for RequestPreviewService service");
            // make sure the binding operation not make 2 times
            synchronized (connectionLock) {
                isBindForPreview = true;
            }

            screenReaderMessenger = new Messenger(service);
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("screenReaderMessenger ").
                    append(screenReaderMessenger).append(" "), isBindForPreview, TAG);

            VqaDataHelper dataHelper = VqaDataHelper.Holder.INSTANCE;
            dataHelper.bindMessengers(screenReaderMessenger, replyMessenger);
            dataHelper.sendScreenReaderMessage(100, null);
        }

        // Only the outgoing messenger is cleared. replyMessenger is passed to the helper again
        // alongside null.
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            Log.debug(TAG, "onServiceDisconnected for RequestPreviewService service");
            synchronized (connectionLock) {
                isBindForPreview = false;
            }
            screenReaderMessenger = null;

            VqaDataHelper.Holder.INSTANCE.bindMessengers(null, replyMessenger);
        }
    };

    /**
     * transport meta data to screen reader
     *
     * @param result capture meta data
     */
    private void transportMetaData(TotalCaptureResult result) {
        // make sure service is bind
        synchronized (connectionLock) {
            // Frames are ignored unless bindA11yAiService succeeded; the bind and unbind methods
            // set and clear this flag under the same lock.
            if (!isBoundA11yAi) {
                return;
            }
        }

        // make sure accessibility ai service connected
        IAccessibilityAiAbility aiAbilityObj = aiAbility;

        // previewSize is set only by onPreviewSizeChanged, so frames before the first preview size
        // event are dropped.
        if (null == aiAbilityObj || null == previewSize) {
            return;
        }

        // A frame is skipped while the service is announcing, but only if it reported AI ability.
        // If isAnnouncing throws, the error is logged and the frame is still processed.
        try {
            // check service's status
            if (hasAiAbility && aiAbilityObj.isAnnouncing()) {
                return;
            }
        } catch (RemoteException te) {
            Log.error(TAG, "transportMetaData: RemoteException");
        }

        // ratio is preview width over height, inverted on foldables with a full display. For a
        // 1440x1080 preview it is 1440/1080, about 1.333; with a 1080-pixel main view,
        // displaySprite becomes 1440.
        double ratio;
        if (!ProductTypeUtil.isFoldProductWithFullDisp()) {
            ratio = (double) previewSize.getWidth() / previewSize.getHeight();
        } else {
            ratio = (double) previewSize.getHeight() / previewSize.getWidth();
        }

        // screenWidth is the main view width from the UI model; both it and displaySprite are sent
        // with the results.
        int screenWidth = BaseUiModel.from(environment.getContext()).getUiInfo().get().mainViewWidth;
        int displaySprite = (int) (((double) screenWidth) * ratio);

        List<AccessibilityGuideData> list = new ArrayList<>();

        // first get faces position information
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        // A vendor key unknown to the device makes get throw IllegalArgumentException. Either
        // caught exception leaves the classification null, which skips the whole face path.
        int[] faceClassification;
        try {
            faceClassification = result.get(VendorKeys.FACE_CLASSIFICATION);
        } catch (IllegalThreadStateException te) {
            faceClassification = null;
            Log.error(TAG, "get " + VendorKeys.FACE_CLASSIFICATION
                    + " failed.te " + te.getMessage());
        } catch (IllegalArgumentException te) {
            faceClassification = null;
            Log.error(TAG, "Could not find tag for key " + VendorKeys.FACE_CLASSIFICATION);
        }

        // The face path needs both a non-empty face array and a non-empty classification array
        // from this result.
        int announceFaceCount = 0;
        if (null != faces && null != faceClassification && faces.length != 0 && faceClassification.length != 0) {
            Log.debug(TAG, "[hal upload] " + faces.length + " faces");

            int[] objectsInPreview;
            // Vendor rectangles arrive as one flat int array, four ints per rectangle in left,
            // top, right, bottom order.
            try {
                objectsInPreview = result.get(VendorKeys.OBJECTS_IN_PREVIEW);
            } catch (IllegalThreadStateException te) {
                objectsInPreview = null;
                Log.error(TAG, "getObjectsInPreview : get "
                        + VendorKeys.OBJECTS_IN_PREVIEW + " failed.te " + te.getMessage());
            } catch (IllegalArgumentException te) {
                objectsInPreview = null;
                Log.error(TAG, "getObjectsInPreview : get " + VendorKeys.OBJECTS_IN_PREVIEW
                        + " failed. " + CameraUtil.getExceptionMessage(te));
            }

            // if get objects is zero, use face bounds coordinate;
            if (null == objectsInPreview || objectsInPreview.length == 0) {
                // Without vendor rectangles, each face's bounds fill one group of four, so face i
                // occupies indices 4i to 4i+3.
                objectsInPreview = new int[4 * faces.length];
                for (int index = 0; index < faces.length; index++) {
                    Rect faceCoord = faces[index].getBounds();
                    objectsInPreview[index * 4] = faceCoord.left;
                    objectsInPreview[index * 4 + 1] = faceCoord.top;
                    objectsInPreview[index * 4 + 2] = faceCoord.right;
                    objectsInPreview[index * 4 + 3] = faceCoord.bottom;
                }
            }
            // convert driver coordinates to ui coordinates, mirrored for front capture
            if (objectsInPreview.length > 0 && objectsInPreview.length % 4 == 0) {
                // Each complete group is converted from driver to UI coordinates by the
                // environment's Coordinate. An array whose length is not a multiple of four skips
                // this step and stays in driver coordinates.
                int rectCount = objectsInPreview.length / 4;
                int displayWidth = AppUtil.getScreenWidth();
                Coordinate coordinate = ActivityUtil.getCameraEnvironment(environment.getContext())
                        .get(Coordinate.class);

                for (int objectIndex = 0; objectIndex < rectCount; objectIndex++) {
                    Rect rect = new Rect(objectsInPreview[objectIndex * 4], objectsInPreview[objectIndex
                            * 4 + 1],objectsInPreview[objectIndex * 4 + 2], objectsInPreview[objectIndex * 4 + 3]);
                    Rect resultRect = coordinate.driverToUi(rect);
                    // In the back-for-front capture state the rect is mirrored across the screen
                    // width. With width 1080, left 100 and right 300 become left 780 and right
                    // 980, so left stays below right.
                    if (AppUtil.isBackForFrontCaptureState()) {
                        resultRect = new Rect(displayWidth - resultRect.right, resultRect.top,
                                displayWidth - resultRect.left, resultRect.bottom);
                    }
                    objectsInPreview[objectIndex * 4] = resultRect.left;
                    objectsInPreview[objectIndex * 4 + 1] = resultRect.top;
                    objectsInPreview[objectIndex * 4 + 2] = resultRect.right;
                    objectsInPreview[objectIndex * 4 + 3] = resultRect.bottom;
                }
            }

            // Bounded by the shortest of the three arrays, so a rect, classification or face with
            // no partner is never read.
            int facesSize = Math.min(Math.min(faceClassification.length, objectsInPreview.length / 4),
                    faces.length);
            for (int index = 0; index < facesSize; index++) {
                // Faces with an id of 10000 or more are skipped and do not count toward
                // announceFaceCount.
                if (faces[index].getId() < 10000) {
                    Rect rect = new Rect(objectsInPreview[index * 4], objectsInPreview[index * 4 + 1],
                            objectsInPreview[index * 4 + 2], objectsInPreview[index * 4 + 3]);
                    // Each entry gets the fixed tag 9999, the rect, and only the low eight bits of
                    // the classification: 0x1203 gives 3 and -1 gives 255.
                    AccessibilityGuideData guideData = new AccessibilityGuideData
                            (9999, rect, faceClassification[index] & 0xFF);
                    list.add(guideData);
                    announceFaceCount++;
                }
            }
            Log.debug(TAG, "[apk calc] finally announce " + announceFaceCount + " faces");
        }

        // if announceFaceCount is not equal to 0, means has faces in frames, no need to distribute object.
        if (0 == announceFaceCount) {
            // Reached when no face qualified, including when the face arrays were missing; generic
            // objects then come from a vendor byte array.
            byte[] objectsInfo;
            try {
                objectsInfo = result.get(VendorKeys.OBJECT_DATA);
            } catch (IllegalThreadStateException te) {
                objectsInfo = null;
                Log.error(TAG, "getObjectsInPreview: get " + VendorKeys.OBJECT_DATA + " failed.te " + te.getMessage());
            } catch (IllegalArgumentException te) {
                objectsInfo = null;
                Log.error(TAG, "getObjectsInPreview: get " + VendorKeys.OBJECT_DATA + " failed. " + CameraUtil.getExceptionMessage(te));
            }
            if (null != objectsInfo && objectsInfo.length > 0) {
                List<AccessibilityGuideData> normalObjectIndex = new ArrayList<>();
                // Layout is little-endian: one int count, then per object four floats followed by
                // one int tag, 20 bytes each. Two objects need 4 + 2 × 20 = 44 bytes.
                ByteBuffer byteBuffer = ByteBuffer.wrap(objectsInfo);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int indexCount = byteBuffer.getInt();
                Log.debug(TAG, "[hal upload] " + indexCount + " objects not human face");

                // Floats become pixels. The first and third (left, right) are scaled by
                // displayMarginLeft, which is the preview width-to-height ratio times the screen
                // width. The second and fourth (top, bottom) are scaled by the screen width. With
                // a 1440x1080 preview and a 1080 width, displayMarginLeft is 1440, so floats 0.25
                // and 0.5 give left 360 and top 540.
                int displayWidth = AppUtil.getScreenWidth();
                int displayMarginLeft = (int) (((double) previewSize.getWidth() / previewSize.getHeight()) *
                        ((double) displayWidth));
                for (int index = 0; index < indexCount; index++) {
                    int[] objectsInPreview = new int[] {
                            (int) (displayMarginLeft * byteBuffer.getFloat()),
                            (int) (displayWidth * byteBuffer.getFloat()),
                            (int) (displayMarginLeft * byteBuffer.getFloat()),
                            (int) (displayWidth * byteBuffer.getFloat())
                    };

                    // mirror the rect for front capture
                    int objectsInPreviewNum = 1;
                    // The loop covers the single group once. Unlike the face path there is no
                    // driverToUi step, only the optional mirror across the screen width.
                    int pieceDisplayWidth = AppUtil.getScreenWidth();
                    for (int objectPieceIndex = 0; objectPieceIndex < objectsInPreviewNum; objectPieceIndex++) {
                        Rect rect = new Rect(objectsInPreview[objectPieceIndex * 4],
                                objectsInPreview[objectPieceIndex * 4 + 1],
                                objectsInPreview[objectPieceIndex * 4 + 2],
                                objectsInPreview[objectPieceIndex * 4 + 3]);
                        Rect resultRect = rect;
                        if (AppUtil.isBackForFrontCaptureState()) {
                            resultRect = new Rect(pieceDisplayWidth - rect.right,
                                    rect.top, pieceDisplayWidth - rect.left,
                                    rect.bottom);
                        }
                        objectsInPreview[objectPieceIndex * 4] = resultRect.left;
                        objectsInPreview[objectPieceIndex * 4 + 1] = resultRect.top;
                        objectsInPreview[objectPieceIndex * 4 + 2] = resultRect.right;
                        objectsInPreview[objectPieceIndex * 4 + 3] = resultRect.bottom;
                    }

                    Rect rect = new Rect(objectsInPreview[0], objectsInPreview[1],
                            objectsInPreview[2], objectsInPreview[3]);
                    // The tag is read after the four floats, which leaves the buffer positioned at
                    // the next object's record; objects get classification 0.
                    int objectTags = byteBuffer.getInt();
                    AccessibilityGuideData guideData = new AccessibilityGuideData(objectTags, rect, 0);
                    normalObjectIndex.add(guideData);
                    Log.debug(TAG, "[hal upload] object classification is " + objectTags);
                }
                list.addAll(normalObjectIndex);
            }
        }

        // Nothing is sent for a frame with neither faces nor objects. orientation and isBackCamera
        // hold the latest values from the bus events.
        try {
            // now only notify the list >0
            if (list.size() > 0) {
                // Uses the local aiAbilityObj rather than the field, so a disconnect after the
                // null check above does not clear the reference used here.
                aiAbilityObj.transportAiResult(list, screenWidth,
                        displaySprite, orientation, isBackCamera);
            }
        } catch (RemoteException te) {
            Log.error(TAG, "transportMetaData : RemoteException");
        }
    }

    /**
     * bind service to get frame for screen reader
     */
    private void bindPreviewService() {
        // Marks AI screen reader support, then binds the reader's preview request service with
        // auto-create. isBindForPreview is set only later in previewConnection's
        // onServiceConnected, so the logged value is the state before this bind.
        GlobalChangeEvent.AccessibilityHandoffChanged.setSupportAiScreenReader(true);
        Intent intent = new Intent();
        intent.setPackage(SCREEN_READER_PACKAGE_NAME);
        intent.setClassName(SCREEN_READER_PACKAGE_NAME,
                "com.huawei.accessibility.ailib.service.RequestPreviewService");
        synchronized (connectionLock) {
            AppUtil.getContext().bindService(intent, previewConnection,
                    Context.BIND_AUTO_CREATE);
            Log.info(TAG, "bindPreviewService: isBindForPreview=" + isBindForPreview);
        }
    }

    /**
     * add preview callback
     */
    private void addPreviewCallback() {
        // The isCaptureCallbackAdded flag, checked and set under captureLock, keeps
        // captureCallback registered at most once however often binding succeeds.
        Mode mode = environment.getMode();
        synchronized (captureLock) {
            if (!isCaptureCallbackAdded) {
                mode.getPreviewFlow().addCaptureCallback(captureCallback);
                isCaptureCallbackAdded = true;
                Log.info(TAG, "addPreviewCallback : addCapture=true");
            }
        }
    }

    /**
     * bind accessibility ai service
     */
    private void bindA11yAiService() {
        // Binds the reader's AI service only when not already bound. The bindService result
        // becomes the bound flag, and the preview callback is added only on success. That happens
        // while connectionLock is held, so here captureLock is taken inside connectionLock.
        Intent intent = new Intent();
        intent.setPackage(SCREEN_READER_PACKAGE_NAME);
        intent.setClassName(SCREEN_READER_PACKAGE_NAME,
                "com.huawei.accessibility.ailib.service.AccessibilityAiService");
        synchronized (connectionLock) {
            if (!isBoundA11yAi) {
                isBoundA11yAi = AppUtil.getContext().bindService(intent, a11yAiConnection,
                        Context.BIND_AUTO_CREATE);
                Log.info(TAG, "bindA11yAiService: " + isBoundA11yAi);
                if (isBoundA11yAi) {
                    addPreviewCallback();
                }
            }
        }
    }

    /**
     * get preview frame
     *
     * @param timestamp time
     * @return cached frame, or null if none is cached for the timestamp
     */
    public static synchronized Bitmap getData(long timestamp) {
        // Synchronized on the class together with putData. The long is boxed to the same Long key
        // putData stores, and a timestamp with no entry gives null.
        Log.debug(TAG, "getData: timestamp=" + timestamp);
        return (Bitmap) dataCache.get(timestamp);
    }

    /**
     * check if screen reader enabled or not
     *
     * @param context application context
     * @return true or false means screen reader enabled or not
     */
    private static boolean isScreenReaderEnabled(Context context) {
        // Looks for the reader's service as a substring of the enabled services setting. It
        // accepts either the fully qualified form or the short dotted form that flattenToString
        // produces, e.g. package/.ScreenReaderService.
        if (null == context) {
            Log.error(TAG, "isScreenReaderEnabled: context is null");
            return false;
        }
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (null == enabledServices) {
            Log.info(TAG, "isScreenReaderEnabled: enabledServices is null");
            return false;
        }

        // full class name form
        ComponentName fullName = new ComponentName(SCREEN_READER_PACKAGE_NAME,
                "com.bjbyhd.screenreader_huawei.ScreenReaderService");

        // short class name form
        ComponentName smallName = new ComponentName(SCREEN_READER_PACKAGE_NAME,
                ".ScreenReaderService");
        return (enabledServices.contains(fullName.flattenToString())
                || enabledServices.contains(smallName.flattenToString()));
    }

    /**
     * put preview frame to frame cache
     *
     * @param timestamp current time
     * @param bitmap    frame to cache
     */
    public static synchronized void putData(long timestamp, Bitmap bitmap) {
        // The cache is emptied whenever it already holds three frames, so it never exceeds three.
        // The fourth put clears it and leaves only the new frame; a timestamp already present is
        // overwritten.
        Log.debug(TAG, "putData: timestamp=" + timestamp + " bitmap=true");
        if (dataCache.size() > 2) {
            Log.debug(TAG, "putData: size=" + dataCache.size());
            dataCache.clear();
        }
        dataCache.put(timestamp, bitmap);
    }

    /**
     * remove preview callback
     */
    private void removePreviewCallback() {
        // Counterpart of addPreviewCallback: it unregisters only when the flag says the callback
        // was added, so calls from both the observer and detach do nothing the second time.
        Mode mode = environment.getMode();
        synchronized (captureLock) {
            if (isCaptureCallbackAdded) {
                mode.getPreviewFlow().removeCaptureCallback(captureCallback);
                isCaptureCallbackAdded = false;
                Log.info(TAG, "removePreviewCallback : addCapture=" + isCaptureCallbackAdded);
            }
        }
    }

    /**
     * unbind accessibility ai service
     */
    private void unbindA11yAiService() {
        // Unbinds only after a successful bindA11yAiService. It posts a handoff-off event and
        // clears the flag, so a later bind can run again.
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("unbindA11yAiService: "),
                isBoundA11yAi, TAG);
        synchronized (connectionLock) {
            if (isBoundA11yAi) {
                AppUtil.getContext().unbindService(a11yAiConnection);
                environment.getBus().post(new GlobalChangeEvent.AccessibilityHandoffChanged(false));
                isBoundA11yAi = false;
                Log.info(TAG, "unbindA11yAiService: service disconnected, isBind=" + isBoundA11yAi);
            }
        }
    }

    /**
     * unbind camera preview frame service
     */
    private void unbindPreviewService() {
        // Unbinds only after previewConnection reported a connection, since isBindForPreview is
        // set there and not when bindService is called.
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("unbindPreviewService: isBindForPreview="),
                isBindForPreview, TAG);
        synchronized (connectionLock) {
            if (isBindForPreview) {
                AppUtil.getContext().unbindService(previewConnection);
                isBindForPreview = false;
            }
        }
    }

    /**
     * Registering on the bus delivers previously posted sticky characteristics, orientation and
     * preview size events at once, so previewSize can be known before the first frame. The
     * settings observer also watches descendant URIs.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);
        environment = environmentInterface;
        environmentInterface.getContext().getContentResolver().registerContentObserver(Settings.Secure.
                getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true, contentObserver);

        // The capture process callback is installed only in video mode, and detach removes it
        // under the same mode-name test.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(environment.getModeName())) {
            environment.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }

        environment.getBus().register(this);

        isBackCamera = !environment.isFrontCamera();
        // Clears any disabled state left in the shared helper before the action callback starts
        // toggling it from the settings page.
        VqaDataHelper.Holder.INSTANCE.setDisabled(false);
        environment.getPlatformService().getService(UserActionService.class).addActionCallback(actionCallback);

        // Binds at once when the reader is already on; later changes arrive through
        // contentObserver.
        if (isScreenReaderEnabled(environment.getContext())) {
            bindA11yAiService();
        }
        // make sure enable vqa function
        if (null != environment && VqaDataHelper.isVqaEnabled(environment.getContext())) {
            // Pause and destroy listeners, which send codes 113 and 114 through the helper, are
            // created only when VQA is enabled at attach.
            pauseListener = new PauseListener();
            environment.getUiService().addOnActivityPauseListener(pauseListener);
            destroyListener = new DestroyListener();
            environment.getUiService().addOnActivityDestroyListener(destroyListener);
        }
    }

    /**
     * Reverses attach. It leaves the helper not disabled and drops the observer, callbacks and bus
     * registration, then unbinds both services and removes the frame callback.
     */
    @Override
    public final void detach(final boolean isSwitchMode) {
        super.detach(isSwitchMode);

        VqaDataHelper.Holder.INSTANCE.setDisabled(false);
        environment.getContext().getContentResolver().unregisterContentObserver(contentObserver);

        if ("com.huawei.camera2.mode.video.VideoMode".equals(environment.getModeName())) {
            environment.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
        environment.getPlatformService().getService(UserActionService.class).removeActionCallback(actionCallback);
        environment.getBus().unregister(this);
        unbindPreviewService();
        unbindA11yAiService();
        removePreviewCallback();

        // make sure enable vqa function
        if (null != environment && null != pauseListener && null != destroyListener) {
            environment.getUiService().removeOnActivityPauseListener(pauseListener);
            environment.getUiService().removeOnActivityDestroyListener(destroyListener);
        } else {
            // Reached whenever VQA was off at attach, because the listeners were never created
            // then.
            Log.error(TAG, "environment or onActivityListener is null");
        }
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.ACCESSIBILITY_HANDOFF;
    }

    /**
     * Reports availability for every environment; set likewise returns true for any key without
     * storing anything.
     */
    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environmentInterface) {
        return true;
    }

    /**
     * deal when camera characteristics changed
     *
     * @param eventImpl camera characteristics changed event
     */
    @Subscribe(sticky = true)
    public void onCameraCharacteristicsChanged(@NonNull CameraEvent.CameraCharacteristicsChanged eventImpl) {
        // The facing derived here is sent with each result as isBackCamera.
        isBackCamera = !CameraUtil.isFrontCamera(eventImpl.getCharacteristics());
    }

    /**
     * deal when device orientation changed
     *
     * @param eventImpl orientation changed event
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged eventImpl) {
        orientation = eventImpl.getOrientationChanged();
    }

    /**
     * deal when preview change
     *
     * @param eventImpl preview size changed event
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged eventImpl) {
        previewSize = eventImpl.getSize();
    }

    @Override
    public final boolean set(@NonNull String key, boolean oldValue, boolean newValue, boolean isForce) {
        return true;
    }
}
