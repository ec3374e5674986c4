/*
 * start builds a FilteredReaderFactory whose signal filter averages the samples, and feeds it the
 * scanner's results for the configured reader services. A scan failure asks the event sink to
 * restart the central role. Readers near enough come back through onDeviceFound, which connects
 * only while scanning and only when no link is open. The context and configuration from start are
 * kept so that restart can run start again on the session's thread.
 */
package app.keys

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/** The central role: scans for readers and connects to the first one near enough. */
class CentralController(
    private val executor: ScanSession,
    private val eventSink: DeviceEventSink,
    private val scanner: CentralScanner,
    private val connector: CentralConnector,
    private val settings: ConnectionSettings,
    private val channel: SeosReaderChannel
) : DeviceListener {
    private var context: Context? = null
    private var configuration: ScanConfiguration? = null

    fun start(context: Context, configuration: ScanConfiguration) {
        this.context = context
        this.configuration = configuration
        val readers = FilteredReaderFactory(ScanConfig(), executor, this, eventSink,
            SignalFilterCreator { SignalFilterCreator.Filter { samples -> samples.average().toInt() } })
        scanner.start(context, settings.uuids.values.map { it.service }, readers::onScanResult) { eventSink.restartCentral() }
    }

    fun isReady(): Boolean = scanner.isScanning

    /** Ends the link to the current reader; scanning goes on. */
    fun stop() {
        connector.disconnect()
    }

    /** Stops scanning and the link on the session's thread, then calls [callback]. */
    fun stopAsync(callback: () -> Unit) {
        executor.post(Runnable {
            scanner.stop()
            connector.disconnect()
            callback()
        })
    }

    fun restart() {
        executor.post(Runnable {
            scanner.stop()
            // Without an earlier start there is nothing to restart, so the task ends after
            // stopping the scan.
            val context = context ?: return@Runnable
            start(context, configuration ?: return@Runnable)
        })
    }

    override fun onDeviceFound(reader: Reader) {
        val context = context ?: return
        if (scanner.isScanning && !connector.isConnected) {
            connector.connect(context, executor, (reader as ScannedReader).device, settings, channel)
        }
    }
}
