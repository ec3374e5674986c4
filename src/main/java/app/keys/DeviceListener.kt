package app.keys

import com.assaabloy.mobilekeys.api.ble.Reader

/** Told of each reader that is near enough. */
interface DeviceListener {
    fun onDeviceFound(reader: Reader)
}
