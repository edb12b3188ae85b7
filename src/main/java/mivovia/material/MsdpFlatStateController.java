/*
 * Tracks whether the device lies flat, using MSDP screen-down and screen-up level detection, and
 * publishes the result through a MsdpFlatStateService bound on the platform service. When the
 * swing-face-direction setting is off, the constructor stops after building its listeners, leaving
 * platformService, bus and msdpClient null, and onCameraOpened, destroy, pause and resume return
 * at once. Status events, connect completion, resume and camera-open work are queued on
 * HandlerThreadUtil.SINGLE_THREAD_EXECUTOR, so they run one at a time in submission order.
 * Detection is registered only while the service is connected and the last opened camera is back
 * facing; changes reach listeners through flatStateCallbacks.
 */
package mivovia.material;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback.ViewActionRunnable;
import app.belmetra.CameraLogHelper;
import capability.CameraCapabilitiesWrap;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangeEvent;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangedCallBack;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusServiceConnection;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public final class MsdpFlatStateController
{
    public static final int DEFAULT_FLAG;
    private PlatformService platformService;
    private Bus bus;
    private boolean enabled;
    private com.huawei.msdp.devicestatus.a msdpClient;
    /**
     * Connection state: 1 means disconnected, 2 means a connect call was made and no connected
     * callback has arrived yet, 0 means connected (set by ServiceConnectTask). Starts at 1 so the
     * first connectService proceeds.
     */
    int serviceState;
    /**
     * True only after all four detection registrations succeeded; keeps registration from running
     * twice and unregistration from running when nothing is registered.
     */
    private boolean registered;
    boolean isFlat;
    /**
     * Remembered from the last opened camera so ServiceConnectTask can register detection when a
     * connection completes after the camera opened.
     */
    boolean isBackFacing;
    private HwMSDPDeviceStatusChangedCallBack deviceStatusCallback;
    private HwMSDPDeviceStatusServiceConnection serviceConnection;
    /**
     * Copy-on-write so listeners can be added or removed on other threads while the executor
     * iterates the list to notify them.
     */
    CopyOnWriteArrayList flatStateCallbacks;
    private MsdpFlatStateService flatStateService;
    
    public MsdpFlatStateController(@NonNull final Context context, @NonNull final Bus bus, @NonNull final PlatformService platformService) {
        this.serviceState = 1;
        this.registered = false;
        this.isFlat = false;
        this.isBackFacing = false;
        // Status events are handed to the executor rather than handled on the calling thread, so
        // flat-state updates are serialized with the other queued work.
        this.deviceStatusCallback = new HwMSDPDeviceStatusChangedCallBack() {
            @Override
            public final void onDeviceStatusChanged(final HwMSDPDeviceStatusChangeEvent hwMSDPDeviceStatusChangeEvent) {
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new MsdpStatusChangeTask(MsdpFlatStateController.this, hwMSDPDeviceStatusChangeEvent));
            }
        };
        this.serviceConnection = new HwMSDPDeviceStatusServiceConnection() {
            @Override
            public final void onServiceConnected() {
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ServiceConnectTask(MsdpFlatStateController.this, 0));
            }

            @Override
            public final void onServiceDisconnected() {
                MsdpFlatStateController.this.serviceState = 1;
            }
        };
        this.flatStateCallbacks = new CopyOnWriteArrayList();
        this.flatStateService = new MsdpFlatStateService() {
            @Override
            public final void addMsdpFlatStateCallback(final MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback) {
                if (msdpFlatStateCallback == null) {
                    Log.warn("E", "addMsdpFlatStateCallback callback is null");
                    return;
                }
                // A new listener is told the current state at once, before being stored; adding
                // one already present reports the state again but keeps a single entry.
                msdpFlatStateCallback.onMsdpFlatStateChanged(MsdpFlatStateController.this.isFlat);
                if (!MsdpFlatStateController.this.flatStateCallbacks.contains(msdpFlatStateCallback)) {
                    MsdpFlatStateController.this.flatStateCallbacks.add(msdpFlatStateCallback);
                }
            }

            @Override
            public final boolean getMsdpFlatState() {
                return MsdpFlatStateController.this.isFlat;
            }
            
            @Override
            public final void removeMsdpFlatStateCallback(final MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback) {
                MsdpFlatStateController.this.flatStateCallbacks.remove(msdpFlatStateCallback);
            }
        };
        this.enabled = CustomConfigurationUtil.isSwingFaceDirectionEnabled();
        if (!this.enabled) {
            Log.debug("E", "MSDP flat state is not used");
            return;
        }
        this.platformService = platformService;
        this.bus = bus;
        this.platformService.bindService(MsdpFlatStateService.class, this.flatStateService);
        this.msdpClient = new com.huawei.msdp.devicestatus.a(context);
        this.connectService();
        // Registered last, after connectService has run; because onCameraOpened is a sticky
        // subscriber, EventBus delivers an already posted CameraOpened event during this call.
        bus.register(this);
    }
    
    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull final CameraEvent.CameraOpened cameraOpened) {
        if (!this.enabled) {
            return;
        }
        // Queued on the shared executor, so it runs after any connect or disconnect task already
        // waiting there.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new androidx.core.content.res.ArgTaskById(3, this, cameraOpened));
    }
    
    public static void handlePause(final MsdpFlatStateController msdpFlatStateController) {
        msdpFlatStateController.getClass();
        final Log begin = Log.begin("E", "Msdp.onPause");
        // Unregistering first matters: unregisterFlatState acts only while serviceState is 0, so
        // resetting the state to 1 before it would skip the unregister.
        msdpFlatStateController.unregisterFlatState();
        // Disconnects through the client's m call only if a connection was made or pending; a
        // second handlePause in a row changes nothing further.
        if (msdpFlatStateController.serviceState != 1) {
            msdpFlatStateController.serviceState = 1;
            CameraLogHelper.logDebugWithFlag("MsdpFlatStateService disconnect result=", msdpFlatStateController.msdpClient.m(), "E");
        }
        begin.end();
    }
    
    public static void handleCameraOpened(final MsdpFlatStateController msdpFlatStateController, final CameraEvent.CameraOpened cameraOpened) {
        msdpFlatStateController.getClass();
        // Back-facing cameras register detection; any other camera unregisters, which also reports
        // not-flat to listeners. If the service is not connected yet, registration is left to
        // ServiceConnectTask via isBackFacing.
        if (CameraCapabilitiesWrap.getInstance().isBackFacingCamera(cameraOpened.getCameraName())) {
            msdpFlatStateController.isBackFacing = true;
            msdpFlatStateController.registerFlatState();
        }
        else {
            msdpFlatStateController.isBackFacing = false;
            msdpFlatStateController.unregisterFlatState();
        }
    }
    
    public final void destroy() {
        if (!this.enabled) {
            return;
        }
        if (this.bus != null) {
            this.bus.unregister(this);
            this.bus = null;
        }
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ViewActionRunnable(this, 3));
        if (this.platformService != null) {
            this.platformService.unbindService(MsdpFlatStateService.class);
            this.platformService = null;
        }
        this.flatStateCallbacks.clear();
    }
    
    public final void pause() {
        if (!this.enabled) {
            return;
        }
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ViewActionRunnable(this, 3));
    }
    
    public final void resume() {
        if (!this.enabled) {
            return;
        }
        // Queued behind any disconnect that a pause left on the executor.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(this::connectService);
    }
    
    private void connectService() {
        // Returns unless disconnected, so a connect already pending (state 2) or done (state 0) is
        // not repeated.
        if (this.serviceState != 1 || this.msdpClient == null) {
            return;
        }
        try {
            // The state moves to 2 before k is called; if k throws, it stays 2 and later calls
            // return early until a disconnect sets it back to 1.
            this.serviceState = 2;
            Log.debug("E", "MsdpFlatStateService connect result=" + this.msdpClient.k(this.deviceStatusCallback, this.serviceConnection));
        }
        catch (IllegalArgumentException ex) {
            Log.error("E", "connectMsdpFlatStateService: IllegalArgumentException" + CameraUtil.getExceptionMessage(ex));
        }
        catch (SecurityException ex2) {
            Log.error("E", "connectMsdpFlatStateService: SecurityException" + CameraUtil.getExceptionMessage(ex2));
        }
    }
    
    final void registerFlatState() {
        // Example: a camera opened before the connection completes finds serviceState 2 and
        // returns here; ServiceConnectTask later sets 0 and calls this again.
        if (this.serviceState != 0 || this.registered || this.msdpClient == null) {
            RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("MsdpFlatState register not processed , because isServiceConnected = ")
                    .append(this.serviceState).append(", isRegistered = "), this.registered, "E");
            return;
        }
        Log.debug("E", "do MsdpFlatState register");
        try {
            // every detection is registered, even when an earlier one fails
            final boolean downFlat = this.msdpClient.n(1, "screen_down_level_detection");
            final boolean downNotFlat = this.msdpClient.n(2, "screen_down_level_detection");
            final boolean upFlat = this.msdpClient.n(1, "screen_up_level_detection");
            final boolean upNotFlat = this.msdpClient.n(2, "screen_up_level_detection");
            // A partial success, such as three of four true, leaves registered false, so a later
            // call repeats all four registrations.
            final boolean success = downFlat && downNotFlat && upFlat && upNotFlat;
            if (success) {
                this.registered = true;
            }
            Log.info("E", "MsdpFlatState register result=" + success);
        }
        catch (IllegalArgumentException ex) {
            Log.error("E", "registerMsdpFlatStateListener: IllegalArgumentException" + CameraUtil.getExceptionMessage(ex));
        }
    }
    
    private void unregisterFlatState() {
        if (this.serviceState != 0 || !this.registered || this.msdpClient == null) {
            return;
        }
        Log.debug("E", "do MsdpFlatState unregister");
        // Listeners are told not-flat before the client calls, so they see false even if the
        // unregistration below fails or throws.
        this.isFlat = false;
        if (!CollectionUtil.isEmptyCollection(this.flatStateCallbacks)) {
            for (final MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback : (CopyOnWriteArrayList<MsdpFlatStateService.MsdpFlatStateCallback>) this.flatStateCallbacks) {
                msdpFlatStateCallback.onMsdpFlatStateChanged(this.isFlat);
            }
        }
        try {
            // every detection is unregistered, even when an earlier one fails
            final boolean downFlat = this.msdpClient.l(1, "screen_down_level_detection");
            final boolean downNotFlat = this.msdpClient.l(2, "screen_down_level_detection");
            final boolean upFlat = this.msdpClient.l(1, "screen_up_level_detection");
            final boolean upNotFlat = this.msdpClient.l(2, "screen_up_level_detection");
            final boolean success = downFlat && downNotFlat && upFlat && upNotFlat;
            // If any of the four fails, registered stays true and the next unregister call retries
            // all four.
            if (success) {
                this.registered = false;
            }
            Log.debug("E", "MsdpFlatState unregister result=" + success);
        }
        catch (IllegalArgumentException ex) {
            Log.error("E", "unregisterMsdpFlatStateListener: IllegalArgumentException" + CameraUtil.getExceptionMessage(ex));
        }
    }
    
    static {
        DEFAULT_FLAG = 0;
    }
}
