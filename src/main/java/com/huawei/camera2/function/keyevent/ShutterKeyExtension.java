/*
 * Turns hardware and accessory key events into bus events for shutter, camera switch, mode switch
 * and zoom, and times the activation of the fingerprint capture key. After attach,
 * keyEventCallback dispatches each event by key code to a static handler, which posts to the bus
 * unless the window lacks focus or a user-action barrier blocks it. init registers the lifecycle
 * callback and starts a 2000 ms timer; resume restarts it and pause stops it. Handlers share the
 * focus flag, the held-Enter flag and the key source recorded on key down and reused on key up.
 */
package com.huawei.camera2.function.keyevent;

import belmetra.ImmersionLogger;

import modemapping.VideoHdrExtension;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;

public final class ShutterKeyExtension extends FunctionBase {
    public static final int DEFAULT_VALUE = 0;
    /**
     * True from the moment the capture-key timer is started until it is stopped, so a start never
     * queues a second message and a stop only acts after a start.
     */
    private boolean captureKeyActive = false;
    /**
     * Runs on the main looper; message 0, sent 2000 ms after a start, activates the fingerprint
     * capture key, and any other what value is only logged.
     */
    private final Handler captureKeyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                Util.activeFingerPrintCaptureKey(ShutterKeyExtension.this.context);
            } else {
                Log.verbose("ShutterKeyExtension", "Unhandled message: " + msg.what);
            }
        }
    };
    /**
     * Set by an Enter down; the following Enter up only clears it, because the down already posted
     * the full shutter press.
     */
    private boolean enterKeyHeld = false;
    /**
     * Starts true and follows the window focus reported by the lifecycle callback; while false,
     * shutter downs and ups are dropped.
     */
    private boolean hasWindowFocus = true;
    private ActivityLifeCycleService lifeCycleService = null;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onResume() {
            Log.debug("ShutterKeyExtension", "activity lifecycle resume");
            ShutterKeyExtension.startCaptureKeyTimer(ShutterKeyExtension.this);
        }

        @Override
        public final void onPause() {
            Log.debug("ShutterKeyExtension", "activity lifecycle pause");
            ShutterKeyExtension.stopCaptureKeyTimer(ShutterKeyExtension.this);
        }

        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            ImmersionLogger.logDebugWithFlag("onWindowFocusChanged, hasFocus = ", hasFocus, "ShutterKeyExtension");
            ShutterKeyExtension.this.hasWindowFocus = hasFocus;
        }
    };
    /**
     * Source tag chosen on the last accepted key down and attached to the later shutter up event.
     */
    private String keySource;
    private PlatformService platform;
    private UserActionService.KeyEventCallback keyEventCallback = new UserActionService.KeyEventCallback() {
        @Override
        public final void onKeyEvent(KeyEvent keyEvent, UserActionService.KeyEventFrom keyEventFrom) {
            if (keyEvent != null && keyEventFrom != null) {
                int keyCode = keyEvent.getKeyCode();
                ShutterKeyExtension extension = ShutterKeyExtension.this;
                // Camera, headset hook, media play/pause and device keys act as shutter; others switch camera, mode or zoom.
                if (keyCode != KeyEvent.KEYCODE_CAMERA) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ShutterKeyExtension.handleEnterKey(extension, keyEvent, keyEventFrom);
                        return;
                    }
                    // Code 702 joins the shutter path; 706 and 725 switch camera; 717 and 724
                    // switch mode; any unmatched code returns at the last check. Example: 724 with
                    // ACTION_DOWN posts ShutterEvent(724, 4, "").
                    if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != 702) {
                        if (keyCode == 706) {
                            ShutterKeyExtension.handleSwitchCameraKey(extension, keyEvent);
                            return;
                        }
                        if (keyCode == 717) {
                            ShutterKeyExtension.handleSwitchModeKey(extension, keyEvent);
                            return;
                        }
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
                                ShutterKeyExtension.handleZoomKey(extension, keyEvent);
                                return;
                            }
                            if (keyCode == 724) {
                                ShutterKeyExtension.handleSwitchModeKey(extension, keyEvent);
                                return;
                            }
                            if (keyCode != 725) {
                                return;
                            }
                            ShutterKeyExtension.handleSwitchCameraKey(extension, keyEvent);
                            return;
                        }
                    }
                }
                ShutterKeyExtension.handleShutterKey(extension, keyEvent, keyEventFrom);
            }
        }
    };

    /**
     * Enter acts as a one-shot press: a down sets enterKeyHeld and calls handleKeyDown, which
     * posts both the start and ShutterEvent(1) at once, and the matching up only clears the flag.
     * An up with no recorded down also reaches handleKeyDown, so it fires a full press too when
     * its repeat count is zero and the window has focus.
     */
    static void handleEnterKey(ShutterKeyExtension shutterKeyExtension, KeyEvent keyEvent, UserActionService.KeyEventFrom keyEventFrom) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (action != KeyEvent.ACTION_DOWN) {
            if (action != KeyEvent.ACTION_UP) {
                Log.warn("ShutterKeyExtension", "enter process cannot support this operation.");
                return;
            } else if (shutterKeyExtension.enterKeyHeld) {
                shutterKeyExtension.enterKeyHeld = false;
                return;
            }
        } else {
            shutterKeyExtension.enterKeyHeld = true;
        }
        shutterKeyExtension.handleKeyDown(keyCode, keyEvent, keyEventFrom);
    }

    /**
     * Used for non-Enter shutter keys: the down starts the capture through handleKeyDown, and the
     * up posts ShutterEvent(1) with the source recorded by that down, only when the window has
     * focus and a bus exists.
     */
    static void handleShutterKey(ShutterKeyExtension shutterKeyExtension, KeyEvent keyEvent, UserActionService.KeyEventFrom keyEventFrom) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            shutterKeyExtension.handleKeyDown(keyCode, keyEvent, keyEventFrom);
        } else if (action != KeyEvent.ACTION_UP) {
            Log.warn("ShutterKeyExtension", "shutter process cannot support this operation.");
        } else if (!shutterKeyExtension.hasWindowFocus) {
            Log.debug("ShutterKeyExtension", "ignore shutter key up because has not window focus");
        } else {
            Bus bus = shutterKeyExtension.bus;
            if (bus != null) {
                bus.post(new CameraKeyEvent.ShutterEvent(1, shutterKeyExtension.keySource));
            }
        }
    }

    /**
     * Does nothing while isBlocked reports a barrier for camera switching. On down it first grabs
     * the current preview frame for blurring, then posts ShutterEvent(keyCode, 2); the up posts
     * type 3.
     */
    static void handleSwitchCameraKey(ShutterKeyExtension shutterKeyExtension, KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (!shutterKeyExtension.isBlocked(Interceptor.SWITCH_CAMERA)) {
            if (action == KeyEvent.ACTION_DOWN) {
                Log.debug("ShutterKeyExtension", "handleSwitchCameraProcess ACTION_DOWN");
                CapturePreviewUtil.obtainCurrentFrameForBlur(shutterKeyExtension.context);
                shutterKeyExtension.bus.post(new CameraKeyEvent.ShutterEvent(keyCode, 2, ""));
            } else if (action != KeyEvent.ACTION_UP) {
                Log.warn("ShutterKeyExtension", "switch camera process cannot support this operation.");
            } else {
                shutterKeyExtension.bus.post(new CameraKeyEvent.ShutterEvent(keyCode, 3, ""));
            }
        }
    }

    /**
     * Same shape as the camera switch handler, gated by the mode-switch rules of isBlocked,
     * posting type 4 on down and 5 on up.
     */
    static void handleSwitchModeKey(ShutterKeyExtension shutterKeyExtension, KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (!shutterKeyExtension.isBlocked(Interceptor.SWITCH_MODE)) {
            if (action == KeyEvent.ACTION_DOWN) {
                Log.debug("ShutterKeyExtension", "handleSwitchModeProcess ACTION_DOWN");
                CapturePreviewUtil.obtainCurrentFrameForBlur(shutterKeyExtension.context);
                shutterKeyExtension.bus.post(new CameraKeyEvent.ShutterEvent(keyCode, 4, ""));
            } else if (action != KeyEvent.ACTION_UP) {
                Log.warn("ShutterKeyExtension", "switch mode process cannot support this operation.");
            } else {
                shutterKeyExtension.bus.post(new CameraKeyEvent.ShutterEvent(keyCode, 5, ""));
            }
        }
    }

    /**
     * Posts non-sticky ZoomEvents whose first flag is true for zoom in and false for zoom out and
     * whose second flag is true on down and false on up; only down events carry the repeat count,
     * so each auto-repeat of a held key is posted with its count.
     */
    static void handleZoomKey(ShutterKeyExtension shutterKeyExtension, KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        int repeatCount = keyEvent.getRepeatCount();
        if (!shutterKeyExtension.isBlocked(Interceptor.ZOOM)) {
            if (action == KeyEvent.ACTION_DOWN) {
                shutterKeyExtension.bus.postNoSticky(new CameraKeyEvent.ZoomEvent(keyCode == KeyEvent.KEYCODE_ZOOM_IN, true, repeatCount));
            } else if (action != KeyEvent.ACTION_UP) {
                Log.warn("ShutterKeyExtension", "zoom process cannot support this operation.");
            } else {
                shutterKeyExtension.bus.postNoSticky(new CameraKeyEvent.ZoomEvent(keyCode == KeyEvent.KEYCODE_ZOOM_IN, false));
            }
        }
    }

    /**
     * Queues message 0 to fire after 2000 ms, unless a timer is already active.
     */
    static void startCaptureKeyTimer(ShutterKeyExtension shutterKeyExtension) {
        if (!shutterKeyExtension.captureKeyActive) {
            shutterKeyExtension.captureKeyActive = true;
            shutterKeyExtension.captureKeyHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * If message 0 is still queued the activation never ran, so removing it is enough; otherwise
     * the key was already activated and is deactivated instead. Example: a pause 1000 ms after
     * resume cancels the message, while a pause at 3000 ms calls deactiveFingerPrintCaptureKey.
     */
    static void stopCaptureKeyTimer(ShutterKeyExtension shutterKeyExtension) {
        if (shutterKeyExtension.captureKeyActive) {
            shutterKeyExtension.captureKeyActive = false;
            Handler handler = shutterKeyExtension.captureKeyHandler;
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            } else {
                Util.deactiveFingerPrintCaptureKey(shutterKeyExtension.context);
            }
        }
    }

    /**
     * With no UserActionService nothing is blocked, and ALL_EXCEPT_SHUTTER blocks all three
     * actions. Camera switching stays allowed in the distributed video mode or in modes that
     * support switching face while recording, whatever other barriers exist. Past the first check
     * zoom is never blocked, while camera and mode switches are blocked by any of the ALL,
     * SWITCH_CAMERA or SWIPE barriers.
     */
    private boolean isBlocked(Interceptor interceptor) {
        UserActionService userActionService = this.platformService.getService(UserActionService.class);
        if (userActionService == null) {
            return false;
        }
        if (userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER)) {
            return true;
        }
        if (interceptor == Interceptor.SWITCH_CAMERA && ("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(this.mode.getModeName()) || ModeUtil.isModeSupportRecordSwitchFace(this.mode))) {
            Log.debug("ShutterKeyExtension", "support switch face during record, " + this.mode.getModeName());
            return false;
        } else if (interceptor == Interceptor.ZOOM || (!userActionService.hasBarrier(UserActionBarrier.Type.ALL) && !userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA) && !userActionService.hasBarrier(UserActionBarrier.Type.SWIPE))) {
            return false;
        } else {
            Log.debug("ShutterKeyExtension", "can't handle switch facing or switch mode for barrier");
            return true;
        }
    }

    /**
     * Starts a shutter press, dropping it without window focus and dropping auto-repeats (repeat
     * count above 0), so holding a key fires once. The source is bluetooth for any media session
     * event whatever the code, fingerprint for the camera key, playAnswerKey for Enter and the
     * media play and pause keys, key-event-gamekey for 702, and headsethook otherwise. Example:
     * KEYCODE_CAMERA from a non media session source gives fingerprint.
     */
    private void handleKeyDown(int keyCode, KeyEvent keyEvent, UserActionService.KeyEventFrom keyEventFrom) {
        String source;
        if (!this.hasWindowFocus) {
            Log.debug("ShutterKeyExtension", "ignore shutter key down because has not window focus");
        } else if (keyEvent.getRepeatCount() <= 0) {
            if (keyEventFrom == UserActionService.KeyEventFrom.KEY_EVENT_FROM_MEDIA_SESSION) {
                source = "bluetooth";
            } else if (keyCode != KeyEvent.KEYCODE_CAMERA) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    source = "playAnswerKey";
                } else if (keyCode == 702) {
                    source = "key-event-gamekey";
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    source = "playAnswerKey";
                } else {
                    source = "headsethook";
                }
            } else {
                source = "fingerprint";
            }
            this.keySource = source;
            // Non-Enter keys post only the start event (0) and wait for their up in
            // handleShutterKey; Enter also posts ShutterEvent(1) right away, since its up is
            // swallowed. With no bus nothing is posted.
            if (keyCode != KeyEvent.KEYCODE_ENTER || this.bus == null) {
                Bus bus = this.bus;
                if (bus != null) {
                    VideoHdrExtension.postShutterEvent(0, source, bus);
                    return;
                }
                return;
            }
            VideoHdrExtension.postShutterEvent(0, source, this.bus);
            this.bus.post(new CameraKeyEvent.ShutterEvent(1, this.keySource));
        }
    }

    /**
     * Names the action whose barriers isBlocked checks.
     */
    private enum Interceptor {
        ZOOM,
        SWITCH_CAMERA,
        SWITCH_MODE
    }

    public ShutterKeyExtension(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Key events reach this extension only between attach and detach, which removes this same
        // callback instance.
        this.platformService.getService(UserActionService.class).addKeyEventCallback(this.keyEventCallback);
    }

    @Override
    public final void destroy() {
        ActivityLifeCycleService activityLifeCycleService = this.lifeCycleService;
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(this.lifeCycleCallback);
        }
        super.destroy();
    }

    @Override
    public final void detach() {
        this.platformService.getService(UserActionService.class).removeKeyEventCallback(this.keyEventCallback);
        super.detach();
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        this.platform = cameraEnvironment.get(PlatformService.class);
        this.lifeCycleService = this.platform.getService(ActivityLifeCycleService.class);
        ActivityLifeCycleService activityLifeCycleService = this.lifeCycleService;
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(this.lifeCycleCallback);
        }
        // Same guarded start as startCaptureKeyTimer, so a resume arriving after init does not
        // queue a second message.
        if (!this.captureKeyActive) {
            this.captureKeyActive = true;
            this.captureKeyHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
