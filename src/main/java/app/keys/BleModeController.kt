/*
 * Manages the Bluetooth central and peripheral roles for mobile keys, building one controller per
 * role named by the scan configuration's mode and then starting, stopping or restarting them.
 * Controllers sit in lateinit fields, so createControllers must run for a role before anything
 * touches it. As a scan-mode listener and device event sink, it reacts to dual-mode toggles,
 * central restarts and mode transitions. Asynchronous stops are joined by a semaphore before an
 * optional callback is posted to the session executor.
 */
package app.keys

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.Semaphore
import scanmode.ScanModeNotifier

class BleModeController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val executor: ScanSession,
    private val mobileKeys: MobileKeys,
    
) : ScanModeNotifier.Listener,
    DeviceEventSink {
    
    /**
     * Both controllers are assigned only by createControllers, and reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var peripheralController: PeripheralController
    private lateinit var centralController: CentralController

    private fun getBluetoothMode() = this.scanConfiguration.bluetoothMode()

    fun createPeripheralController(executor: ScanSession, keys: MobileKeys): PeripheralController =
        PeripheralController(
            executor,
            PeripheralAdvertiser(),
            ConnectionSettings(false),
            SeosReaderChannel(keys),
        )

    fun createCentralController(
        executor: ScanSession,
        keys: MobileKeys
    ): CentralController = CentralController(
        executor,
        this,
        CentralScanner(),
        CentralConnector(),
        ConnectionSettings(false),
        SeosReaderChannel(keys)
    )

    /**
     * Builds new controllers for the configured mode, replacing any held before, and then starts
     * them.
     */
    fun reapplyCurrentMode() {
        val mode = getBluetoothMode()
        this.createControllers(mode)
        this.startControllers(getBluetoothMode())
    }

    fun createControllers(mode: BluetoothMode) {
        if (mode.central)
            this.centralController = this.createCentralController(this.executor, this.mobileKeys)
        if (mode.peripheral) {
            this.peripheralController = this.createPeripheralController(this.executor, this.mobileKeys)
        }
    }

    fun startControllers(mode: BluetoothMode) {
        if (mode.central)
            centralController.start(context, scanConfiguration)
        // The peripheral starts here only when the mode equals PERIPHERAL exactly, so a mode with
        // both flags starts only central.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL)
            peripheralController.start(context)
    }

    fun stopCurrentMode() {
        val mode = getBluetoothMode()
        this.stopMode(mode, true)
    }

    /**
     * By default this registers itself as listener and then stops one role: central if the mode
     * has it, otherwise peripheral.
     */
    fun stopMode(mode: BluetoothMode = getBluetoothMode(), registerListener: Boolean = true) {
        if (registerListener) {
            this.scanConfiguration.registerListener(this)
        }
        if (mode.central) {
            this.centralController.stop()
            return
        }
        this.peripheralController.stop()
    }

    fun switchModeAsync(mode: BluetoothMode = getBluetoothMode(), unregisterListener: Boolean = true, callback: (() -> Unit)? = null) {
        if (unregisterListener) {
            this.scanConfiguration.unregisterListener()
        }

        // One permit per active role; the callback runs once every role has released its permit
        val permits = listOf(mode.peripheral, mode.central).count { it }
        // With both roles, permits is 2. Each acquire below drops it to 0, and each stop callback
        // releases one. The background task blocks in acquire(2) until both have released, then
        // posts the callback. With no roles, acquire(0) returns at once.
        val semaphore = Semaphore(permits)

        // Peripheral
        if (mode.peripheral) {
            semaphore.acquire()
            this.peripheralController.stopAsync { semaphore.release() }
        }

        // Central
        if (mode.central) {
            semaphore.acquire()
            this.centralController.stopAsync { semaphore.release() }
        }

        callback?.also { callable ->
            BackgroundExecutor.execute {
                semaphore.acquire(permits)
                executor.post(Runnable { callable() })
            }
        }
    }

    override fun onStart() {}

    override fun onStop() {}

    /**
     * Only in DUAL mode, the peripheral is started and then stopped right away.
     */
    override fun onDualModeEnabled() {
        val mode = this.getBluetoothMode()
        if (mode == BluetoothMode.DUAL) {
            this.peripheralController.start(this.context)
            this.peripheralController.stop()
        }
    }

    override fun onDualModeDisabled() {
        val mode = this.getBluetoothMode()
        if (mode == BluetoothMode.DUAL) {
            this.peripheralController.restart()
        }
    }

    override fun restartCentral() {
        val mode = this.getBluetoothMode()
        if (mode.central) {
            this.centralController.restart()
        }
    }

    override fun transitionMode(current: BluetoothMode, target: BluetoothMode) {
        when {
            current === target -> return
            // The peripheral controller is built now but started later on the executor, and only
            // if central reports ready at that point.
            current === BluetoothMode.CENTRAL && target === BluetoothMode.DUAL -> {
                this.createControllers(BluetoothMode.PERIPHERAL)
                this.executor.post(Runnable {
                    if (this.centralController.isReady()) {
                        startControllers(BluetoothMode.PERIPHERAL)
                        stopMode(BluetoothMode.PERIPHERAL, false)
                    }
                })
            }
            // Only the peripheral is stopped, and the listener stays registered.
            current == BluetoothMode.DUAL && target == BluetoothMode.CENTRAL -> {
                switchModeAsync(BluetoothMode.PERIPHERAL, false)
            }
            else -> {
                // Stops the current roles without a callback, rebuilds and starts for the
                // configured mode, then stops through stopCurrentMode, which registers the
                // listener again.
                switchModeAsync(current)
                reapplyCurrentMode()
                stopCurrentMode()
            }
        }
    }
}
