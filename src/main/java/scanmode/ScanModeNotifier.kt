package scanmode

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

/** Holds the one listener that is told when the Bluetooth LE scan mode changes. */
open class ScanModeNotifier {
    interface Listener {
        fun onStart()
        fun onStop()
        fun onDualModeEnabled()
        fun onDualModeDisabled()
        fun transitionMode(current: BluetoothMode, target: BluetoothMode)
    }

    @Volatile
    protected var listener: Listener? = null
}
