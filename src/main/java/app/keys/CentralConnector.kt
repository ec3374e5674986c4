/*
 * Opens a GATT link to a reader through GattClientFactory and relays traffic between that link and
 * a SeosReaderChannel. When the link is ready, the channel is activated, after being reopened
 * first if it asks for that. Each APDU that arrives is answered with the channel's response, and
 * on disconnection the channel is closed.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import android.content.Context

/** Connects to one reader at a time as GATT client and hands its APDUs to the reader channel. */
class CentralConnector {
    @Volatile
    private var client: GattClient? = null

    val isConnected: Boolean
        get() = client != null

    fun connect(context: Context, session: ScanSession, device: BluetoothDevice, settings: ConnectionSettings, given: SeosReaderChannel) {
        var channel = given
        lateinit var gatt: GattClient
        val delegate = object : ClientDelegate {
            override fun onReady() {
                if (channel.needsReopen) channel = channel.createChannel() as SeosReaderChannel
                try {
                    channel.activate()
                } catch (e: SeosRuntimeException) {
                    gatt.disconnect()
                }
            }

            override fun onReceived(data: ByteArray) {
                gatt.send(channel.processApdu(data))
            }

            override fun onDisconnected() {
                channel.close()
                // The field is cleared only if no later connect has replaced this client, so a
                // late disconnect of an old link leaves the current one in place.
                if (client === gatt) client = null
            }
        }
        val options = GattOptions(settings.uuids, ConnectionOptions(settings.autoConnect), ConnectionOptions.DeviceKind.READER)
        gatt = GattClientFactory.create(context, session, delegate, options)
        client = gatt
        gatt.connect(device)
    }

    fun disconnect() {
        client?.disconnect()
    }
}
