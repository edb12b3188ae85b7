package com.huawei.camera2.function.externalflash

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

import com.huawei.camera2.utils.AppUtil
import com.huawei.camera2.utils.Log
import com.renrirel.api.PupHandler
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.api.RenrirelBluetoothSDKFactory
import com.renrirel.api.RenrirelConnectionState
import com.renrirel.api.TripleShotModule
import com.renrirel.bluetooth.BtnActionValue
import com.renrirel.bluetooth.BtnTypeValue
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage
import com.renrirel.pup.types.getAction
import com.renrirel.pup.types.getType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The external flash over Bluetooth: connects to the bonded flash, keeps its clock synchronised
 * through the triple-shot module, turns its buttons into camera actions and drives its video light.
 * The camera side reaches it through [ExternalFlashListener].
 */
@SuppressLint("MissingPermission")
class RenrirelFlashKt : ExternalFlashListener {
    val TAG = "RenrirelFlashKt"

    /**
     * Receives connection and button events; set through [setListener] before [init].
     */
    lateinit var flashListener: ExternalFlashListener.RenrirelFlashListener

    /**
     * GlobalScope is used until setListener supplies the camera's scope.
     */
    private var scope: CoroutineScope = GlobalScope

    /**
     * Present while the flash is connected; it schedules the flashes of a TTL capture.
     */
    @Volatile
    var tripleShotModule: TripleShotModule? = null

    private var pupHandler: PupHandler? = null

    private var convergenceJob: Job? = null

    private var connection: RenrirelBleConnection? = null

    @Volatile
    private var state: RenrirelConnectionState = RenrirelConnectionState.Disconnected

    /**
     * True once the clock synchronisation has converged, so flashes can be scheduled in time.
     */
    @Volatile
    var isScheduleFlashAvailable = false

    @Volatile
    var isVideoLightEnabled = false

    @Volatile
    var hasChangedFlashIntensity = false

    /**
     * Video light level in percent, stepped by the flash's buttons within 20..100.
     */
    @Volatile
    var currentLightLevel = DEFAULT_LIGHT_LEVEL

    override val ttlManager: TtlManagerListener by lazy { TtlManager(this) }

    override val connectState: Boolean
        get() = state == RenrirelConnectionState.Connected

    override val userFlashIntensity: Double
        get() = currentLightLevel.toDouble()

    override fun setListener(renrirelFlashListener: ExternalFlashListener.RenrirelFlashListener?, coroutineScope: CoroutineScope) {
        // A null listener keeps the one set before; the scope is replaced on every call.
        renrirelFlashListener?.let { flashListener = it }
        scope = coroutineScope
    }

    /**
     * Connects to the first bonded flash; without an adapter or a bonded flash nothing happens.
     */
    override fun init() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            Log.warn(TAG, "init: no bluetooth adapter")
            return
        }
        val device = adapter.bondedDevices?.firstOrNull { ExternalFlashUtil.isBondedRenrirelDevice(it) }
        if (device == null) {
            Log.info(TAG, "init: no bonded flash")
            return
        }
        // A second init drops the earlier connection first, so only one connection to the flash
        // stays open.
        connection?.disconnect()
        val factory = RenrirelBluetoothSDKFactory(AppUtil.getContext(), adapter)
        connection = factory.createConnection(device.address) { connection, newState ->
            onStateChanged(factory, connection, newState)
        }
        connection?.connect()
    }

    private fun onStateChanged(
        factory: RenrirelBluetoothSDKFactory,
        connection: RenrirelBleConnection,
        newState: RenrirelConnectionState
    ) {
        Log.info(TAG, "connection state = $newState")
        // The camera hears of a lost flash while it still counts as connected, as disConnect() tells it.
        if (state == RenrirelConnectionState.Connected && newState != state) {
            onDisconnected()
        }
        // The state is stored only after onDisconnected, so the teardown still sees the flash as
        // connected.
        state = newState
        if (newState == RenrirelConnectionState.Connected) {
            onConnected(factory, connection)
        }
    }

    private fun onConnected(factory: RenrirelBluetoothSDKFactory, connection: RenrirelBleConnection) {
        val handler = factory.createPupHandler(connection, scope, AndroidLogger())
        handler.onMessage<IncomingMessage.UserButton> { onUserButton(it) }
        pupHandler = handler
        val module = factory.createTripleShotModule(scope, connection)
        tripleShotModule = module
        module.start()
        // Without a listener no convergence job is started.
        if (::flashListener.isInitialized) {
            convergenceJob = scope.launch { ConvergenceObserver(this@RenrirelFlashKt).observe() }
        }
    }

    private fun onDisconnected() {
        convergenceJob?.cancel()
        convergenceJob = null
        tripleShotModule?.stop()
        tripleShotModule = null
        pupHandler = null
        val wasAvailable = isScheduleFlashAvailable
        isScheduleFlashAvailable = false
        // Only a flash that had become available is reported lost; one that drops before
        // convergence is not reported.
        if (wasAvailable && ::flashListener.isInitialized) {
            flashListener.deviceDisConnect()
        }
    }

    /**
     * A press of a button runs its action; releases are ignored.
     */
    private fun onUserButton(message: IncomingMessage.UserButton) {
        // Events that arrive before setListener are dropped as well as releases.
        if (message.getAction() != BtnActionValue.Pressed || !::flashListener.isInitialized) {
            return
        }
        when (message.getType()) {
            BtnTypeValue.Wb -> scope.launch { CaptureButtonAction(this@RenrirelFlashKt).capture() }
            // The toggle runs directly on the callback; the other actions are launched in the
            // scope.
            BtnTypeValue.Toggle -> TorchToggleAction(this).toggle()
            BtnTypeValue.Increase -> scope.launch { IncreaseLightAction(this@RenrirelFlashKt).increase() }
            BtnTypeValue.Decrease -> scope.launch { DecreaseLightAction(this@RenrirelFlashKt).decrease() }
            null -> Log.warn(TAG, "unknown button type ${message.btnType}")
        }
    }

    override fun disConnect() {
        connection?.disconnect()
        connection = null
        onDisconnected()
        // The state is reset last, so a late Disconnected report from the dropped connection finds
        // it already Disconnected and does not tear down twice.
        state = RenrirelConnectionState.Disconnected
    }

    override fun resetFlashIntensityState() {
        hasChangedFlashIntensity = false
        // The level goes back to 20, the bottom of the button range.
        currentLightLevel = DEFAULT_LIGHT_LEVEL
    }

    override suspend fun videoIntensity(intensity: Int) {
        // Without a connected flash there is no handler and nothing is sent.
        val handler = pupHandler ?: return
        val response = handler.sendWithReply(OutgoingMessage.VideoLightIntensity(intensity))
        Log.debug(TAG, "videoIntensity $intensity: $response")
    }

    override suspend fun switchVideoLight(isOn: Boolean) {
        // The wanted state is kept even when no flash is connected to receive it.
        isVideoLightEnabled = isOn
        val handler = pupHandler ?: return
        val response = handler.sendWithReply(OutgoingMessage.VideoLightEnable(isOn))
        Log.debug(TAG, "switchVideoLight $isOn: $response")
    }

    companion object {
        private const val DEFAULT_LIGHT_LEVEL = 20
    }
}
