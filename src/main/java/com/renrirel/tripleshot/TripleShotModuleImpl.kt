package com.renrirel.tripleshot

import android.util.Log

import com.renrirel.api.FStop
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.api.TripleShotModule
import com.renrirel.bluetooth.BluetoothLeConnection
import com.renrirel.bluetooth.TripleShotVersionValue

import java.util.Timer

import kotlin.time.Duration
import kotlin.time.DurationUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

/**
 * Largest signed byte value, 127.
 */
const val Int8Max: Int = Byte.MAX_VALUE.toInt()

/**
 * Keeps the device's clock synchronised with the phone's: every [SHOT_PERIOD_MS] it writes the
 * shots A, B and C, the device answers on PDC5 with the peripheral times they arrived at, and the
 * clock synchroniser refines the offset. Flashes are then scheduled in peripheral time.
 */
class TripleShotModuleImpl(
    private val connection: RenrirelBleConnection,
    private val scope: CoroutineScope,
    private val synchronizer: ClockSynchronizer = ClockSynchronizerImpl(),
    private val parser: PeripheralTimeParser = PeripheralTimeParserImpl(),
    override val masterClock: MasterClock = MasterClockImpl()
) : TripleShotModule {
    private val converged = MutableStateFlow(false)

    override val hasConvergedFlow: Flow<Boolean> = converged

    private var characteristics: TripleShotCharacteristicsProvider? = null

    private var timer: Timer? = null

    /**
     * Master clock times of the last shots written, until the device answers them.
     */
    @Volatile
    private var pendingShotTimes: List<Double>? = null

    /**
     * Resolves the characteristics (throwing when the device lacks one), subscribes to the
     * answers and starts the shots.
     */
    override fun start() {
        stop()
        val provider = TripleShotCharacteristicsProvider(connection)
        characteristics = provider
        connection.subscribeToCharacteristic(provider.charPdc5, object : BluetoothLeConnection.NotificationCallback {
            override fun onCharacteristicChanged(value: ByteArray) {
                onReceivedData(value)
            }
        })
        timer = Timer(TAG, true).also { it.schedule(FireAbcShotsTask(this), 0L, SHOT_PERIOD_MS) }
    }

    /**
     * Writes the shots A, B and C in turn on the timer thread, noting the master clock time of
     * each; a failed write drops the round.
     */
    fun fireABCShots() {
        val provider = characteristics ?: return
        val shots = listOf(provider.charA, provider.charB, provider.charC)
        val times = ArrayList<Double>(shots.size)
        val written = runBlocking {
            shots.withIndex().all { (index, characteristic) ->
                times.add(masterClock.masterClockTime)
                connection.writeCharacteristic(characteristic, byteArrayOf(index.toByte()))
            }
        }
        pendingShotTimes = if (written) times else null
    }

    /**
     * Takes the device's answer to the pending shots and updates the synchroniser; an answer with
     * no shots pending is ignored.
     */
    override fun onReceivedData(data: ByteArray) {
        val centralTimes = pendingShotTimes ?: return
        pendingShotTimes = null
        val response = PKC5(data)
        val peripheralTimes = centralTimes.indices.map { parser.parse_4yMdhZY(it, response, CONNECTION_INTERVAL) }
        synchronizer.update(TripleShot(centralTimes, peripheralTimes))
        converged.value = synchronizer.precision <= CONVERGED_PRECISION
    }

    override fun stop() {
        timer?.cancel()
        timer = null
        characteristics = null
        pendingShotTimes = null
        synchronizer.reset()
        converged.value = false
    }

    /**
     * Converts the master clock time (plus [offset]) to peripheral time and writes the flash to
     * the device.
     */
    override suspend fun scheduleFlash(
        timestampCD: Double,
        duration: Double,
        intensity: FStop,
        temp: Int,
        offset: Duration
    ) {
        val provider = characteristics ?: throw IllegalStateException("Triple shot module is not started")
        val peripheralTime = synchronizer.getPDTime_LRDsOJo(timestampCD + offset.toDouble(DurationUnit.SECONDS))
        val written = connection.writeCharacteristic(
            provider.charPdc5,
            FlashShot(peripheralTime, duration, intensity, temp).pack()
        )
        if (!written) {
            Log.w(TAG, "scheduleFlash: write failed")
        }
    }

    companion object {
        private const val TAG = "TripleShotModule"
        private const val SHOT_PERIOD_MS = 100L

        /**
         * Interval between connection events of the [TripleShotVersionValue.FixedInterval30ms]
         * version, in seconds.
         */
        private const val CONNECTION_INTERVAL = 0.030

        /**
         * Spread of the clock offsets, in seconds, below which flashes can be timed to a frame.
         */
        private const val CONVERGED_PRECISION = 0.001
    }
}
