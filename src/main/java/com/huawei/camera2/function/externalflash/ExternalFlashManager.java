/*
 * Keeps one shared controller for an external Bluetooth flash that is reached through a plugin
 * library, and ties its connection state to the camera UI. initExternalFlash must run first. It
 * stores the environment and bus, registers a Bluetooth broadcast receiver, builds the flash
 * connection object by reflection and gives it a listener. onResumeConnectFlash and the
 * Bluetooth-on or bonded callbacks schedule the connection on a main-thread handler. The
 * listener's connect and disconnect callbacks show or hide the flash UI through conflict
 * parameters after a delay, and its button callbacks cycle the flash value or post shutter events.
 * env, bus, the connection object, the showing flag and the static RenrirelState are shared by all
 * of these paths.
 */
package com.huawei.camera2.function.externalflash;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.broadcast.BluetoothConnectReceiver;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.plugin.library.PluginLibraryUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.GlobalScope;

public class ExternalFlashManager implements BluetoothConnectReceiver.OnBleConnectListener {
    private static final String TAG = "ExternalFlashManager";

    /**
     * Debounce window in milliseconds for the flash's capture button; a press within 1000 ms of
     * the last accepted press is dropped.
     */
    private static final long DEFAULT_BUTTUON_CLICK_TIME = 1000;

    /**
     * Delay in milliseconds between a connect or disconnect callback and the UI update, which
     * re-checks state when it runs.
     */
    private static final long DEFAULT_TO_SHOW = 2000;

    /**
     * One hour in milliseconds; if a resume comes more than this long after the previous one, an
     * existing connection is dropped before reconnecting.
     */
    private static final long DEFAULT_TO_RECONNECT = 3600000;

    /**
     * Delay in milliseconds before the connection object's init() is called after a resume.
     */
    private static final long DELAY_TO_CONNECT = 1000;

    /**
     * Every delayed runnable runs on the main thread through this handler; onDestroy and
     * onBluetoothOff cancel all of them at once with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Time of the last accepted capture press; starting at 0 lets the first press always pass the
     * debounce.
     */
    private long firstCaptureTime = 0;

    private FunctionEnvironmentInterface env;

    private Bus bus;

    /**
     * Null until initFlashLib loads an object that implements ExternalFlashListener; every caller
     * checks for null first.
     */
    private ExternalFlashListener renrirelFlashKt;

    /**
     * Passed to switchVideoLight; its resumeWith discards the result, so the call is
     * fire-and-forget.
     */
    private Continuation flashContinuation = new FlashContinuation();

    // whether the external flash UI is currently shown
    private boolean isRenrirelFlashShowing = false;

    /**
     * Shared by every caller of getAbility(), so its env and connection reflect the last
     * initExternalFlash or isRenrirelAvailable call.
     */
    private static RenrirelState renrirelState = new RenrirelState();

    /**
     * Time of the last onResumeConnectFlash; starting at 0 makes the first resume fall past the
     * one-hour limit.
     */
    private long currentOnResumeTime = 0;

    /**
     * Reset to null only on ClassNotFoundException; other reflection failures leave it set but
     * connectionObject null, and then the instanceof check below fails.
     */
    private Class flashConnectionClass = null;

    /**
     * the bluetooth broadcastReceiver.
     */
    private BluetoothConnectReceiver blueToothReceiver;

    /**
     * instance current manager's singleton.
     *
     * @return the singleton instance which is an ExternalFlashManager
     */
    public static ExternalFlashManager instance() {
        // Holder idiom: the instance is created when the holder class is first initialised, which
        // the JVM does once and thread-safely.
        return RenrirelFlashManagerHolder.instance;
    }

    /**
     * Get whole renrirel support ability
     * and external flash library existent.
     *
     * @return RenrirelState
     */
    public static RenrirelState getAbility() {
        return renrirelState;
    }

    /**
     * init the flash SDK lib.
     */
    private void initFlashLib() {
        Log.info(TAG, "initRenrirelLib");
        // The plugin library is loaded first; the class is then looked up by name and built with
        // its no-argument constructor.
        PluginLibraryUtil.loadLibrary(AppUtil.getContext(), RenrirelState.EXTERNAL_FLASH_LIB);
        Object connectionObject = null;
        try {
            flashConnectionClass = Class.forName("com.huawei.camera2.function.externalflash.RenrirelFlashKt");
            connectionObject = flashConnectionClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException classNotFoundException) {
            Log.error(TAG, "Initialize flash failed, ClassNotFoundException : "
                    + CameraUtil.getExceptionMessage(classNotFoundException));
            flashConnectionClass = null;
        } catch (NoSuchMethodException noSuchMethodException) {
            Log.error(TAG, "Initialize flash failed, NoSuchMethodException : "
                    + CameraUtil.getExceptionMessage(noSuchMethodException));
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException iAndIeAndNmException) {
            Log.error(TAG, "Initialize flash failed, " + CameraUtil.getExceptionMessage(iAndIeAndNmException));
        }
        if (flashConnectionClass == null) {
            return;
        }
        // renrirelFlashKt stays unchanged when the loaded object does not implement
        // ExternalFlashListener, so later calls that check for null simply do nothing.
        if (connectionObject instanceof ExternalFlashListener) {
            renrirelFlashKt = (ExternalFlashListener) connectionObject;
        }
    }

    /**
     * Runs the reflective load and, only if it produced a connection, wires the listener and the
     * shared RenrirelState; any exception is logged, so a failed load leaves renrirelFlashKt null
     * and the manager inert.
     */
    private void initProfotokt() {
        try {
            initFlashLib();
            if (renrirelFlashKt != null) {
                // The listener must be registered before RenrirelState gets the connection, so
                // button and connect callbacks reach this manager.
                renrirelFlashKt.setListener(renrirelFlashListener, GlobalScope.INSTANCE);
                renrirelState.initEnvironment(env, renrirelFlashKt);
            }
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "initProfotokt UnsupportedOperationException.");
        } catch (Exception e) {
            Log.error(TAG, "initProfotokt Renrirel Exception " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Show flash UI and related flash's parameters setting.
     */
    private void showExternalFlash() {
        if (env == null) {
            return;
        }
        Log.info(TAG, "Renrirel showExternalFlash");
        // Showing the external flash hides and disables the built-in flash, front LCD flash and
        // auto watermark, all under the EXTERNAL_CONFLICT key, so hideExternalFlash can undo them
        // with the same key.
        env.getUiService().setConflictParam(FeatureId.FLASH, new ConflictParam().hide().disable(),
                FeatureId.EXTERNAL_CONFLICT);

        env.getUiService().setConflictParam(FeatureId.FRONT_LCD, new ConflictParam().hide().disable(),
                FeatureId.EXTERNAL_CONFLICT);

        // Composition raw resolution is not hidden; only its "raw" and "super" values are
        // disabled, and persist() keeps that restriction.
        List<String> comRawValues = Arrays.asList("raw", "super");

        env.getUiService().setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION,
                new ConflictParam().setDisabledValueSet(new ValueSet().setValues(comRawValues)).persist(),
                FeatureId.EXTERNAL_CONFLICT);

        env.getUiService().setConflictParam(FeatureId.AUTO_WATERMARK, new ConflictParam().hide().disable(),
                FeatureId.EXTERNAL_CONFLICT);

        // Live photo mode does not get RENRIREL_FLASH restored here, and on hide it does not get
        // AUTO_WATERMARK restored.
        if (!"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            env.getUiService().setConflictParam(FeatureId.RENRIREL_FLASH,
                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXTERNAL_CONFLICT);
        }
    }

    /**
     * Hide flash UI and related flash's parameters setting.
     */
    private void hideExternalFlash() {
        if (env == null) {
            return;
        }
        Log.info(TAG, "hideExternalFlash.");
        // Reverses showExternalFlash: the external flash control is hidden, and the built-in flash
        // and front LCD get their defaults back once.
        env.getUiService().setConflictParam(FeatureId.RENRIREL_FLASH, new ConflictParam().hide().disable(),
                FeatureId.EXTERNAL_CONFLICT);

        env.getUiService().setConflictParam(FeatureId.FLASH,
                new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXTERNAL_CONFLICT);

        env.getUiService().setConflictParam(FeatureId.FRONT_LCD,
                new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXTERNAL_CONFLICT);

        // A null conflict parameter clears the restriction on raw resolution values instead of
        // setting a new one.
        env.getUiService().setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION, null,
                FeatureId.EXTERNAL_CONFLICT);

        if (!"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            env.getUiService().setConflictParam(FeatureId.AUTO_WATERMARK,
                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXTERNAL_CONFLICT);
        }
    }

    /**
     * if the external flash is supported and the activity is entered normally, init the bluetooth receiver
     * and RenrirelFlashKt.
     *
     * @param feiEnv the FunctionEnvironmentInterface of current activity
     */
    public void initExternalFlash(FunctionEnvironmentInterface feiEnv) {
        Log.debug(TAG, "initExternalFlash");
        if (feiEnv == null) {
            return;
        }
        // Returning here leaves env null, so on devices without the feature later calls return
        // early or find nothing available.
        if (!CustomConfigurationUtil.isExternalFlashSupported()) {
            return;
        }
        Context context = feiEnv.getContext();
        // Only a normal main entry gets the flash; any other entry into the activity skips all
        // setup.
        if ((context instanceof Activity) && !ActivityUtil.isEntryMainNormal((Activity) context)) {
            Log.error(TAG, "initExternalFlash return, not main normal");
            return;
        }
        // env and bus are kept in fields because the listener callbacks and button handlers read
        // them later, at call time.
        env = feiEnv;
        bus = feiEnv.getBus();
        // The receiver is created once and reused on later inits; it is registered on the
        // application context and reports to this manager.
        initBoardCastReceiver();
        initProfotokt();
    }

    /**
     * On destroy action will disconnect renrirel and remove pending callbacks of the handler.
     */
    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        // isRenrirelAvailable also stores env into the shared RenrirelState; if the flash is not
        // available, only env is cleared and no disconnect or handler cleanup is done.
        if (!renrirelState.isRenrirelAvailable(env)) {
            env = null;
            return;
        }
        // Disconnecting and then removing callbacks stops a pending delayed init from
        // reconnecting, and a pending show or hide from running, after destroy.
        disConnectRenrirel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isRenrirelFlashShowing = false;
        env = null;
    }

    /**
     * connect to renrirel after a delay, disconnecting first if the last connection is too old.
     */
    public void onResumeConnectFlash() {
        if (renrirelFlashKt == null) {
            return;
        }
        if (!renrirelState.isRenrirelAvailable(env)) {
            return;
        }
        try {
            // Example: the first resume has currentOnResumeTime 0, so the gap is the whole epoch
            // time and a live connection is dropped; a resume 10 minutes later keeps it; one 2
            // hours later drops it again.
            if (System.currentTimeMillis() - currentOnResumeTime > DEFAULT_TO_RECONNECT) {
                if (renrirelState.isRenrirelConnected(env)) {
                    renrirelFlashKt.disConnect();
                }
            }
            // init() is posted rather than called, so it runs 1000 ms later on the main thread and
            // reads renrirelFlashKt at that time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.info(TAG, "Renrirel init");
                    renrirelFlashKt.init();
                }
            }, DELAY_TO_CONNECT);
            // The timestamp is refreshed on every successful post, whether or not a disconnect
            // happened.
            currentOnResumeTime = System.currentTimeMillis();
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "onResumeConnectFlash UnsupportedOperationException.");
        } catch (Exception e) {
            Log.error(TAG, "onResumeConnectFlash Renrirel Exception");
        }
    }

    /**
     * disConnect with renrirel.
     */
    private void disConnectRenrirel() {
        if (renrirelFlashKt != null) {
            renrirelFlashKt.disConnect();
        }
    }

    /**
     * the receiver for BLE connect state.
     */
    private void initBoardCastReceiver() {
        if (blueToothReceiver == null) {
            Log.debug(TAG, "initBoardCastReceiver");
            blueToothReceiver = new BluetoothConnectReceiver();
            IntentFilter blueToothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            blueToothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            blueToothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            blueToothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            blueToothReceiver.setListener(this);
            ActivityUtil.registerReceiver(AppUtil.getApplicationContext(), blueToothReceiver, blueToothFilter);
        } else {
            Log.debug(TAG, "BoardCastReceiver has been init");
        }
    }

    @Override
    public void onDeviceConnected(String info) {

    }

    @Override
    public void onDeviceDisconnected(String info) {

    }

    @Override
    public void onBluetoothOn() {
        // Turning Bluetooth on and bonding a device both reuse the resume path, with its
        // availability checks and delayed init.
        onResumeConnectFlash();
    }

    @Override
    public void onDeviceBounded() {
        onResumeConnectFlash();
    }

    @Override
    public void onBluetoothOff() {
        // Only acts while the flash UI is showing; without env there is nothing to hide.
        if (env == null || !isRenrirelFlashShowing) {
            Log.info(TAG, "isRenrirelFlashShowing " + isRenrirelFlashShowing);
            return;
        }
        // The flag is cleared before the mode check, so in an unsupported mode the UI is marked
        // hidden without hideExternalFlash running or the connection being dropped.
        isRenrirelFlashShowing = false;
        if (!getAbility().isCurrentModeSupportRenrirelFlash(env.getModeName())){
            return;
        }
        if (handler != null) {
            // Cancelling pending runnables first keeps a delayed show from re-showing the UI after
            // it has been hidden here.
            handler.removeCallbacksAndMessages(null);
        }
        hideExternalFlash();
        disConnectRenrirel();
    }

    public void doRenrirelFlashOn(boolean isOn) {
        if (renrirelFlashKt == null) {
            return;
        }
        Log.info(TAG, "doRenrirelFlashOn " + isOn);
        // The flash call takes a continuation; flashContinuation ignores its result.
        renrirelFlashKt.switchVideoLight(isOn, flashContinuation);
    }

    public ExternalFlashListener getRenrirelKt() {
        return renrirelFlashKt;
    }

    /**
     * click Renrirel button.
     *
     * @param env the FunctionEnvironmentInterface of current acitivity.
     */
    private void clickHardwareTorchButton(FunctionEnvironmentInterface env) {
        if (env == null) {
            return;
        }
        Log.info(TAG, "clickHardwareTorchButton");
        UiServiceInterface uiService = env.getUiService();
        // A null or empty value means the feature has no state, and the press is ignored.
        String value = uiService.getFeatureValue(FeatureId.RENRIREL_FLASH, null);
        if (StringUtil.isEmptyString(value)) {
            return;
        }
        // Two separate cycles: "on" turns the light on and becomes "modeling", and "modeling"
        // turns it off and goes back to "on"; "off" turns it on and becomes "torch", and "torch"
        // turns it off and goes back to "off". Any other value does nothing.
        switch (value) {
            case "modeling":
                doRenrirelFlashOn(false);
                uiService.setFeatureValue(FeatureId.RENRIREL_FLASH, "on");
                break;
            case "on":
                doRenrirelFlashOn(true);
                uiService.setFeatureValue(FeatureId.RENRIREL_FLASH, "modeling");
                break;
            case "off":
                doRenrirelFlashOn(true);
                uiService.setFeatureValue(FeatureId.RENRIREL_FLASH, "torch");
                break;
            case "torch":
                doRenrirelFlashOn(false);
                uiService.setFeatureValue(FeatureId.RENRIREL_FLASH, "off");
                break;
            default:
                break;
        }
    }

    /**
     * click Renrirel capture button.
     *
     * @param env           the FunctionEnvironmentInterface of current activity.
     * @param isRenrirelShow whether renrirel flash show
     * @param bus           the bus of entrance
     */
    private void clickHardwareCaptureButton(FunctionEnvironmentInterface env, boolean isRenrirelShow, Bus bus) {
        if (env == null || bus == null) {
            return;
        }
        if (!isRenrirelShow) {
            return;
        }
        Context context = env.getContext();
        if ((context instanceof Activity) && !ActivityUtil.isEntryMainNormal((Activity) context)) {
            Log.error(TAG, "clickHardwareCaptureButton return, not main normal");
            return;
        }
        // Example: a press at 5000 ms is accepted and stored; a press at 5800 (gap 800) is dropped
        // without updating the time; a press at 6100 (gap 1100) is accepted.
        if (System.currentTimeMillis() - firstCaptureTime > DEFAULT_BUTTUON_CLICK_TIME) {
            firstCaptureTime = System.currentTimeMillis();
            // down
            bus.post(new CameraKeyEvent.ShutterEvent(KeyEvent.ACTION_DOWN, "volumeKey"));
            // up
            bus.post(new CameraKeyEvent.ShutterEvent(KeyEvent.ACTION_UP, "volumeKey"));
            Log.info(TAG, "clickHardwareCaptureButton");
        }
    }

    /**
     * the Listener of the RenrirelFlash listener.
     */
    private ExternalFlashListener.RenrirelFlashListener renrirelFlashListener =
            new ExternalFlashListener.RenrirelFlashListener() {
        @Override
        public void clickTorchButton() {
            // env is read when the callback fires; after onDestroy it is null and the press is
            // ignored.
            clickHardwareTorchButton(env);
        }

        @Override
        public void capture() {
            clickHardwareCaptureButton(env, isRenrirelFlashShowing, bus);
        }

        @Override
        public void deviceConnect() {
            if (renrirelFlashKt == null) {
                return;
            }
            // isCurrentModeUsingExternalFlash returns true when RenrirelState has no env yet, so
            // this check only filters once an env is stored there.
            if (!renrirelState.isCurrentModeUsingExternalFlash()) {
                return;
            }
            // Connect state is checked again after the 2000 ms delay, so a link that drops during
            // the wait shows nothing, and the flag keeps the UI from being shown twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (renrirelFlashKt.getConnectState()) {
                        if (!isRenrirelFlashShowing) {
                            showExternalFlash();
                            isRenrirelFlashShowing = true;
                        }
                    }
                }
            }, DEFAULT_TO_SHOW);
        }

        @Override
        public void deviceDisConnect() {
            if (!renrirelState.isCurrentModeUsingExternalFlash()) {
                return;
            }
            // No null check on renrirelFlashKt is needed here, because the runnable only reads the
            // showing flag.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hides only if the UI is showing, so repeated disconnect callbacks hide once.
                    if (isRenrirelFlashShowing) {
                        hideExternalFlash();
                        isRenrirelFlashShowing = false;
                    }

                }
            }, DEFAULT_TO_SHOW);
        }
    };

    /**
     * A continuation with an empty context whose resumeWith does nothing, so results of suspend
     * calls are discarded.
     */
    static class FlashContinuation implements Continuation {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object source) {
        }
    }

    /**
     * Holds the single instance, created when instance() first touches this class.
     */
    private static class RenrirelFlashManagerHolder {
        private static ExternalFlashManager instance = new ExternalFlashManager();
    }
}
