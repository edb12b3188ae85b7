/*
 * Keeps an awareness service connection and its eye gaze and face direction listeners in step with
 * the camera, and exposes the results to other modules through the AwarenessExpService it binds on
 * the platform service. All of this is set up only when configuration enables at least one of the
 * two features. Camera open events, service connect and disconnect callbacks and listener results
 * are each handed to a task on the single thread executor. Register and unregister requests are
 * answered through callback objects, so the registered, registering and unregistering flags track
 * each request in flight and decide whether a new one is sent.
 */
package mivovia.material;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.belmetra.CameraLogHelper;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.hm.UiActionRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.hiai.awareness.service.AwarenessServiceConnection;
import com.huawei.hiai.awareness.service.ExtendAwarenessFence;
import com.huawei.hiai.awareness.service.IAwarenessListener;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;

/**
 * Controller for the swing awareness in camera. It handles two MSDP services:
 * eye gaze and face direction.
 */
public final class SwingController {
    /**
     * Indication if @awarenessService is connected
     */
    boolean isServiceConnected = false;
    /**
     * Indication if @awarenessService is disconnecting
     */
    boolean isDisconnecting = false;
    /**
     * Indication if eye gaze @awarenessListener is registered
     */
    boolean eyeGazeRegistered = false;
    /**
     * Indication if face direction @awarenessListener is registered
     */
    boolean faceDirectionRegistered = false;
    /**
     * Indication if eye gaze @awarenessListener is registering
     */
    boolean eyeGazeRegistering = false;
    /**
     * Indication if eye gaze @awarenessListener is unregistering
     */
    private boolean eyeGazeUnregistering = false;
    /**
     * Indication if face direction @awarenessListener is registering
     */
    boolean faceDirectionRegistering = false;
    /**
     * Indication if face direction @awarenessListener is unregistering
     */
    private boolean faceDirectionUnregistering = false;
    /**
     * Current face direction, -2 when unknown
     */
    int faceDirection = -2;

    /**
     * bus, platformService, the fences, msdpFlatStateService and awarenessService are set only in
     * the constructor's enabled branch and stay null otherwise; each fence and the flat state
     * service also need their own feature flag.
     */
    private Bus bus;
    private PlatformService platformService;
    private ExtendAwarenessFence eyeGazeFence;
    private ExtendAwarenessFence faceDirectionFence;
    /**
     * Copy-on-write lists let callbacks be added or removed while another thread iterates them;
     * the contains checks in the add methods keep each callback once. faceDirectionCallbacks is
     * raw-typed, so readers cast each element.
     */
    CopyOnWriteArrayList<AwarenessExpService.EyeGazeAwarenessCallback> eyeGazeCallbacks = new CopyOnWriteArrayList<AwarenessExpService.EyeGazeAwarenessCallback>();
    CopyOnWriteArrayList faceDirectionCallbacks = new CopyOnWriteArrayList<AwarenessExpService.FaceDirectionAwarenessCallback>();
    /**
     * Both feature flags are read once, by field initializers that run before the constructor body
     * uses them.
     */
    private boolean swingEyeGazeEnabled = CustomConfigurationUtilHelper.isSwingEyeGazeEnabled();
    private boolean swingFaceDirectionEnabled = CustomConfigurationUtil.isSwingFaceDirectionEnabled();
    MsdpFlatStateService msdpFlatStateService;
    private com.huawei.hiai.awareness.service.a awarenessService;

    /**
     * handle the logic when camera opened.
     *
     * @param swingController SwingController
     * @param cameraOpened    The cameraOpened event
     */
    public static void handleCameraOpened(SwingController swingController, CameraEvent.CameraOpened cameraOpened) {
        // awarenessService is non-null only when swing is supported. A back-facing camera with no
        // connection yet calls awarenessService.e with the connection object and logs its result;
        // a connected back camera does nothing; any other camera queues SwitchRunnable with the
        // value 5, the same task release and onPauseSwing queue.
        if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(cameraOpened.getCameraName())) {
            if (!swingController.isServiceConnected) {
                CameraLogHelper.logDebugWithFlag("SwingService connect result=",
                        swingController.awarenessService.e(swingController.awarenessConnection), "P");
            }
        } else {
            Executor executor = HandlerThreadUtil.SINGLE_THREAD_EXECUTOR;
            executor.execute(new SwitchRunnable(swingController, 5));
        }
    }

    /**
     * handle the logic when disconnect service.
     *
     * @param swingController SwingController
     */
    public static void disconnectService(SwingController swingController) {
        // Both unregister calls run before f is invoked, since each sends its request only while
        // isServiceConnected is true. isDisconnecting stops a repeated call from invoking f again
        // while the flag stays set.
        swingController.unregisterEyeGaze();
        swingController.unregisterFaceDirection();
        if (swingController.isServiceConnected && !swingController.isDisconnecting) {
            swingController.isDisconnecting = true;
            CameraLogHelper.logDebugWithFlag("disconnectSwingService() result=",
                    swingController.awarenessService.f(), "P");
        }
    }

    /**
     * register eye gaze awareness result
     *
     * @param swingController SwingController
     */
    static void registerEyeGaze(SwingController swingController) {
        // Sent only when connected, with a service object, and eye gaze either not registered or
        // with an unregister in flight. Example: registered true and unregistering false only
        // logs; registered true and unregistering true sends the request again.
        boolean condition = swingController.isServiceConnected
                && (!swingController.eyeGazeRegistered || swingController.eyeGazeUnregistering)
                && swingController.awarenessService != null;
        if (condition) {
            swingController.eyeGazeRegistering = true;
            // The same listener object and fence are passed here and to i in unregisterEyeGaze.
            swingController.awarenessService.h(new EyeGazeRegisterCallback(swingController)
                , swingController.eyeGazeFence, (IAwarenessListener.a) swingController.eyeGazeListener);
        } else {
            StringBuilder logBuilder = new StringBuilder("Eye gaze register not processed ");
            logBuilder.append(", because isServiceConnected = ").append(swingController.isServiceConnected);
            logBuilder.append(", isEyeGazeRegistered = ");
            RulerTitleConvertor.logDebugWithBuilder(logBuilder, swingController.eyeGazeRegistered, "P");
        }
    }

    /**
     * Called when the eye gaze register request has been answered, whatever the result: the
     * registering state ends.
     */
    void onEyeGazeRegisterFinished() {
        this.eyeGazeRegistering = false;
    }

    /**
     * Called when the face direction register request has been answered, whatever the result: the
     * registering state ends.
     */
    void onFaceDirectionRegisterFinished() {
        this.faceDirectionRegistering = false;
    }

    /**
     * register face direction awareness result
     *
     * @param swingController SwingController
     */
    static void registerFaceDirection(SwingController swingController) {
        // Same rule as registerEyeGaze with the face direction flags; the flat state callback
        // calls it on each change to flat.
        boolean condition = swingController.isServiceConnected
                && (!swingController.faceDirectionRegistered || swingController.faceDirectionUnregistering)
                && swingController.awarenessService != null;
        if (condition) {
            swingController.faceDirectionRegistering = true;
            swingController.awarenessService.h(new FaceDirectionRegisterCallback(swingController)
                , swingController.faceDirectionFence, (IAwarenessListener.a) swingController.faceDirectionListener);
        } else {
            StringBuilder logBuilder = new StringBuilder("Face direction register not processed ");
            logBuilder.append(", because isServiceConnected = ").append(swingController.isServiceConnected);
            logBuilder.append(", isFaceDirectionRegistered = ");
            RulerTitleConvertor.logDebugWithBuilder(logBuilder, swingController.faceDirectionRegistered, "P");
        }
    }

    private AwarenessServiceConnection awarenessConnection = new SwingServiceConnection();

    /**
     * Connection to the awareness service; the tasks it queues reach the controller through it.
     */
    final class SwingServiceConnection extends AwarenessServiceConnection {
        final SwingController controller = SwingController.this;

        @Override
        public final void onServiceConnected() {
            // Connection callbacks only queue tasks holding this connection, so connection state
            // changes run in order with the other tasks on the single thread executor.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new MsdpConnectTask(this, 0));
        }

        @Override
        public final void onServiceDisconnected() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new MsdpDisconnectTask(this, 0));
        }
    }

    /**
     * Listener of CameraOpened event
     *
     * @param cameraOpened CameraOpened event
     */
    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        // The event is not handled on the posting thread; a UiActionRunnable with the value 1
        // carries it to the single thread executor.
        Executor executor = HandlerThreadUtil.SINGLE_THREAD_EXECUTOR;
        executor.execute(new UiActionRunnable(1, this, cameraOpened));
    }

    private AwarenessExpService awarenessExpService = new AwarenessExpService() {
        @Override
        public final void addEyeGazeCallback(AwarenessExpService.EyeGazeAwarenessCallback callback) {
            // The register request goes out before the callback is added, and only when not
            // registered or an unregister is pending; a callback already present is not added
            // twice.
            if (!eyeGazeRegistered || eyeGazeUnregistering) {
                registerEyeGaze(SwingController.this);
            }
            if (!eyeGazeCallbacks.contains(callback)) {
                eyeGazeCallbacks.add(callback);
            }
        }

        @Override
        public final void addFaceDirectionCallback(AwarenessExpService.FaceDirectionAwarenessCallback callback) {
            if (callback == null) {
                Log.warn("P", "addFaceDirectionCallback callback is null");
                return;
            }
            // A new or repeated callback hears the current direction at once, -2 while unknown, so
            // it need not wait for the next change. Adding a callback does not register face
            // direction; that follows the flat state.
            callback.onFaceDirectionChanged(faceDirection);
            if (!faceDirectionCallbacks.contains(callback)) {
                faceDirectionCallbacks.add(callback);
            }
        }

        @Override
        public final void removeEyeGazeCallback(AwarenessExpService.EyeGazeAwarenessCallback callback) {
            eyeGazeCallbacks.remove(callback);
            // Removing the last callback, or removing from an empty list, calls unregisterEyeGaze,
            // which itself decides whether a request is sent.
            if (eyeGazeCallbacks.isEmpty()) {
                unregisterEyeGaze();
            }
        }

        @Override
        public final void removeFaceDirectionCallback(AwarenessExpService.FaceDirectionAwarenessCallback callback) {
            // Only removes; face direction stays registered until a non-flat state or
            // disconnectService unregisters it.
            faceDirectionCallbacks.remove(callback);
        }

        @Override
        public final int getFaceDirection() {
            return faceDirection;
        }
    };

    private IAwarenessListener eyeGazeListener = new SwingAwarenessListener();

    /**
     * Listener of eye gaze results, handled on the single thread executor.
     */
    final class SwingAwarenessListener extends IAwarenessListener.a {
        final SwingController controller = SwingController.this;

        @Override
        public final void handleEvent(ExtendAwarenessFence extendAwarenessFence, Bundle bundle) {
            // Results are queued as EyeGazeResultTask; the fence argument is ignored because this
            // listener is passed with one fence only.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new EyeGazeResultTask(this, bundle));
        }
    }

    /**
     * Listener of face direction results, handled on the single thread executor.
     */
    final class SwingFaceDirectionListener extends IAwarenessListener.a {
        final SwingController controller = SwingController.this;

        @Override
        public final void handleEvent(ExtendAwarenessFence extendAwarenessFence, Bundle bundle) {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new FaceDirectionResultHandler(this, bundle));
        }
    }

    private IAwarenessListener faceDirectionListener = new SwingFaceDirectionListener();

    MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback = new MsdpFlatStateService.MsdpFlatStateCallback() {
        @Override
        public final void onMsdpFlatStateChanged(boolean isFlat) {
            // Flat registers face direction; not flat unregisters it, which also resets the
            // direction to -2 and tells every callback.
            if (isFlat) {
                Log.debug("P", "Msdp flat is true, register face direction");
                SwingController.registerFaceDirection(SwingController.this);
            } else {
                Log.debug("P", "Msdp flat is false, unregister face direction");
                SwingController.this.unregisterFaceDirection();
            }
        }
    };

    /**
     * Constructor to init SwingController
     *
     * @param context         Android context
     * @param bus             event bus
     * @param platformService PlatformService
     */
    public SwingController(@NonNull Context context, @NonNull Bus bus, @NonNull PlatformService platformService) {
        // With neither feature enabled nothing is bound or registered on the bus, and release and
        // onPauseSwing return early on the same check.
        boolean swingSupported = this.swingEyeGazeEnabled || this.swingFaceDirectionEnabled;
        if (swingSupported) {
            this.awarenessService = new com.huawei.hiai.awareness.service.a(context);
            this.platformService = platformService;
            this.bus = bus;
            this.platformService.bindService(AwarenessExpService.class, this.awarenessExpService);
            this.bus.register(this);
            if (this.swingFaceDirectionEnabled) {
                this.msdpFlatStateService = platformService.getService(MsdpFlatStateService.class);
                // Fences are built per feature with the values 5 and 3; a disabled feature keeps a
                // null fence.
                this.faceDirectionFence = new ExtendAwarenessFence(5);
            }
            if (this.swingEyeGazeEnabled) {
                this.eyeGazeFence = new ExtendAwarenessFence(3);
            }
        } else {
            Log.debug("P", "Swing in camera is not supported in this product");
        }
    }

    private void unregisterEyeGaze() {
        // A request is sent only when connected, with a service object, and eye gaze registered or
        // still registering; otherwise nothing happens and the flags stay as they are.
        if (this.isServiceConnected && (this.eyeGazeRegistered || this.eyeGazeRegistering) && this.awarenessService != null) {
            this.eyeGazeUnregistering = true;
            this.awarenessService.i(new IRequestCallBack.a() {
                @Override
                public final void onRequestResult(RequestResult requestResult) {
                    // Any answer ends the unregistering state; eyeGazeRegistered is cleared only
                    // for a non-null result whose a() is not 9, so a null or 9 result leaves it
                    // set and a later registerEyeGaze only logs.
                    eyeGazeUnregistering = false;
                    if (requestResult == null) {
                        Log.error("P", "unRegisterAwarenessListener: eye gaze requestResult is null");
                    } else if (requestResult.a() == 9) {
                        Log.error("P", "eye gaze unregister fail");
                    } else {
                        eyeGazeRegistered = false;
                        Log.debug("P", "eye gaze unregister succeed");
                    }
                }
            }, this.eyeGazeFence, (IAwarenessListener.a) this.eyeGazeListener);
        }
    }

    private void unregisterFaceDirection() {
        // The direction is reset to -2 and every callback told so before any request, even when
        // not connected, so listeners learn that face direction is off.
        this.faceDirection = -2;
        if (!CollectionUtil.isEmptyCollection(this.faceDirectionCallbacks)) {
            Iterator it = this.faceDirectionCallbacks.iterator();
            while (it.hasNext()) {
                ((AwarenessExpService.FaceDirectionAwarenessCallback) it.next()).onFaceDirectionChanged(this.faceDirection);
            }
        }
        if (this.isServiceConnected && (this.faceDirectionRegistered || this.faceDirectionRegistering) && this.awarenessService != null) {
            this.faceDirectionUnregistering = true;
            this.awarenessService.i(new IRequestCallBack.a() {
                @Override
                public final void onRequestResult(RequestResult requestResult) {
                    // Same result handling as the eye gaze unregister: a null or 9 result keeps
                    // faceDirectionRegistered set.
                    faceDirectionUnregistering = false;
                    if (requestResult == null) {
                        Log.error("P", "unRegisterAwarenessListener: face direction requestResult is null");
                    } else if (requestResult.a() == 9) {
                        Log.error("P", "face direction unregister fail");
                    } else {
                        faceDirectionRegistered = false;
                        Log.debug("P", "face direction unregister succeed");
                    }
                }
            }, this.faceDirectionFence, (IAwarenessListener.a) this.faceDirectionListener);
        }
    }

    /**
     * Executed when the camera swing is released
     */
    public final void release() {
        boolean isSwingEnabled = this.swingEyeGazeEnabled || this.swingFaceDirectionEnabled;
        if (!isSwingEnabled) {
            return;
        }
        // Leaving the bus first stops new CameraOpened events; then the same SwitchRunnable as
        // onPauseSwing is queued and the AwarenessExpService binding is removed.
        if (this.bus != null) {
            this.bus.unregister(this);
        }
        Executor executor = HandlerThreadUtil.SINGLE_THREAD_EXECUTOR;
        executor.execute(new SwitchRunnable(this, 5));
        if (this.platformService != null) {
            this.platformService.unbindService(AwarenessExpService.class);
        }
    }

    /**
     * Executed when the camera swing is paused
     */
    public final void onPauseSwing() {
        boolean isSwingEnabled = this.swingEyeGazeEnabled || this.swingFaceDirectionEnabled;
        if (!isSwingEnabled) {
            return;
        }
        Log log = Log.begin("P", "SwingController.onPause");
        Executor executor = HandlerThreadUtil.SINGLE_THREAD_EXECUTOR;
        // Unlike release, the bus registration and the service binding stay, so later CameraOpened
        // events still reach this controller.
        executor.execute(new SwitchRunnable(this, 5));
        log.end();
    }
}
