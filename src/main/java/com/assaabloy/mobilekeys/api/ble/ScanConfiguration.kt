package com.assaabloy.mobilekeys.api.ble

import scanmode.ScanModeNotifier

/** The Bluetooth LE settings the scan service applies. */
class ScanConfiguration @JvmOverloads constructor(private var mode: BluetoothMode = BluetoothMode.CENTRAL) : ScanModeNotifier() {

    fun bluetoothMode(): BluetoothMode = mode

    /** Registers the listener that is told about mode changes; in DUAL, tells it that dual mode is on. */
    fun registerListener(listener: Listener) {
        this.listener = listener
        if (mode == BluetoothMode.DUAL) listener.onDualModeEnabled()
    }

    /** Drops the registered listener. */
    fun unregisterListener() {
        listener = null
    }

    fun setBluetoothMode(target: BluetoothMode) {
        val current = mode
        mode = target
        listener?.transitionMode(current, target)
    }
}
