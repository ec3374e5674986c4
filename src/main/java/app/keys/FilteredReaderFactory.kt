/*
 * Creates reader entries for DeviceCache, each with a signal filter built from its name, and
 * copies cached readers as snapshots.
 */
package app.keys

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class FilteredReaderFactory(
    config: ScanConfig,
    scanner: BluetoothScanner,
    listener: DeviceListener,
    eventSink: DeviceEventSink,
    private val filterCreator: SignalFilterCreator
) : DeviceCache<Reader>(config, scanner, listener, eventSink) {

    override fun createDevice(name: String, profile: ScanProfile): ScannedReader {
        return ScannedReader(name, profile.device(), profile, this.filterCreator.createFilter(name))
    }

    /**
     * This cast requires every cached Reader to be a ScannedReader, otherwise it throws
     * ClassCastException.
     */
    override fun copyDevice(reader: Reader): Reader {
        return (reader as ScannedReader).snapshot()
    }
}
