/*
 * Serves the APDU characteristic as a GATT server and advertises it. The server callback reports
 * reader events through the GattServerListener methods. Enabling notifications activates the SEOS
 * channel, and each APDU a reader writes is processed and answered as a notification. stopAsync
 * and restart post their teardown to the ScanSession, so shutdown runs on that thread.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.seos.access.apdu.StatusWord

/** The peripheral role: serves the APDU characteristic and advertises it; readers write APDUs, responses go back as notifications. */
class PeripheralController(
    private val executor: ScanSession,
    private val advertiser: PeripheralAdvertiser,
    private val settings: ConnectionSettings,
    private var channel: SeosReaderChannel
) : GattServerListener {
    /**
     * Kept so that restart can call start again.
     */
    private var context: Context? = null
    private var server: BluetoothGattServer? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Tracks connected readers in connection order, so stop can cancel each of them.
     */
    private val devices = LinkedHashSet<BluetoothDevice>()

    fun start(context: Context) {
        this.context = context
        // If no READER UUID pair is configured, nothing is opened or advertised.
        val pair = settings.uuids[ConnectionOptions.DeviceKind.READER.id] ?: return
        val callback = GattServerCallback(executor, this)
        val gattServer = context.getSystemService(BluetoothManager::class.java)?.openGattServer(context, callback) ?: return
        // The callback gets the server only after it is opened, because it is built before the
        // server.
        callback.setGattServer(gattServer)
        val apdu = BluetoothGattCharacteristic(
            pair.characteristic,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // The CCCD descriptor lets a reader switch notifications on, which in turn reaches
        // onNotificationEnabled.
        apdu.addDescriptor(BluetoothGattDescriptor(ConnectionSettings.CCCD,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        gattServer.addService(BluetoothGattService(pair.service, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(apdu) })
        server = gattServer
        characteristic = apdu
        // The result of starting to advertise is not checked.
        advertiser.start(context, pair.service)
    }

    /** Ends the links to connected readers; the server and advertising go on. */
    fun stop() {
        // Loops over a copy, so changes to devices during the loop do not affect it.
        devices.toList().forEach { server?.cancelConnection(it) }
        channel.close()
    }

    /** Stops advertising and closes the server on the session's thread, then calls [callback]. */
    fun stopAsync(callback: () -> Unit) {
        // Runs shutdown and then the callback, in that order, on the session's thread.
        executor.post(Runnable {
            shutdown()
            callback()
        })
    }

    fun restart() {
        executor.post(Runnable {
            shutdown()
            // Starts again only if start has run before and stored a context.
            context?.let { start(it) }
        })
    }

    /**
     * Advertising stops first, then the readers are dropped and the channel closed, then the
     * server is closed.
     */
    private fun shutdown() {
        advertiser.stop()
        stop()
        server?.close()
        server = null
        characteristic = null
    }

    override fun onConnected(device: BluetoothDevice) {
        devices.add(device)
    }

    override fun onDisconnected(device: BluetoothDevice) {
        // The channel is closed on every reader disconnect, even if other readers are still in
        // devices.
        devices.remove(device)
        channel.close()
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {}

    override fun onNotificationEnabled(device: BluetoothDevice) {
        // A channel that needs reopening is replaced by a fresh one from createChannel before
        // activation.
        if (channel.needsReopen) channel = channel.createChannel() as SeosReaderChannel
        try {
            channel.activate()
        } catch (e: SeosRuntimeException) {
            server?.cancelConnection(device)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice) {}

    override fun onNotificationDisabled(device: BluetoothDevice) {
        channel.close()
    }

    override fun onCharacteristicWrite(device: BluetoothDevice, value: ByteArray) {
        val apdu = characteristic ?: return
        // A failed APDU is answered with the FILE_NOT_FOUND status word, so the reader always gets
        // a notification back.
        apdu.value = try { channel.processApdu(value) } catch (e: SeosRuntimeException) { StatusWord.FILE_NOT_FOUND.toBytes() }
        server?.notifyCharacteristicChanged(device, apdu, false)
    }
}
