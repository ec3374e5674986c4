/*
 * Robolectric tests for the foreground BLE scan service. They cover starting it with a
 * notification, permission gating, the central, peripheral and dual Bluetooth modes,
 * signal-strength filtering of readers, and shutting down the session with its GATT server and
 * clients. Each test grants or withholds Bluetooth permissions, sets the mode on the process-wide
 * scan configuration and starts the service through a ServiceController. It then feeds scan
 * results and GATT server callbacks in through the shadows. Work reaches the session through post,
 * so tests call drain before checking state. tearDown stops scanning and puts the configuration
 * back to central mode.
 */
package app.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.StatusWord;
import android.os.ParcelUuid;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest {
    private Application app;
    /**
     * Set by start; tests use it to destroy the service they started.
     */
    private ServiceController<BleScanService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the device as supporting BLE before the API is initialized with this application.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MobileKeysApi.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        // The scan configuration is reached through a singleton, so each test's listener and mode
        // are undone here, after any running service has been told to stop.
        AbstractScanService.stopScanning(app);
        ScanConfiguration configuration = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        configuration.unregisterListener();
        configuration.setBluetoothMode(BluetoothMode.CENTRAL);
    }

    private BleScanService start(Notification notification) {
        // The notification, which may be null, travels in the start intent under
        // EXTRA_NOTIFICATION. create and startCommand drive onCreate and onStartCommand as the
        // system would.
        Intent intent = new Intent(app, BleScanService.class).putExtra(AbstractScanService.EXTRA_NOTIFICATION, notification);
        controller = Robolectric.buildService(BleScanService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private BluetoothLeScanner scanner() {
        return app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
    }

    /**
     * Reads a private field declared on owner, so fields of a superclass can be read from a
     * subclass instance.
     */
    private static Object field(Class<?> owner, Object of, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    private static ScanSession session(BleScanService service) throws Exception {
        return (ScanSession) field(AbstractScanService.class, service, "scanSession");
    }

    /**
     * Follows scanController, then its peripheralController, then that controller's server field
     * to reach the GATT server opened for peripheral mode.
     */
    private static BluetoothGattServer server(BleScanService service) throws Exception {
        Object modes = field(AbstractScanService.class, service, "scanController");
        return (BluetoothGattServer) field(PeripheralController.class, field(BleModeController.class, modes, "peripheralController"), "server");
    }

    /** Waits for the jobs already posted to the session; false once the session is shut down. */
    private static boolean drain(ScanSession session) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // If post refuses the job, the latch is never awaited. A timeout after five seconds also
        // yields false.
        return session.post(done::countDown) && done.await(5, TimeUnit.SECONDS);
    }

    private void grantBluetooth() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    @Test
    public void startsInForegroundScanningAndStopShutsTheSessionDown() throws Exception {
        grantBluetooth();
        // Dual mode gives both a scan callback and a GATT server, so closing of both the client
        // side and the server side can be checked at the end.
        MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration().setBluetoothMode(BluetoothMode.DUAL);
        Notification notification = new Notification.Builder(app, "scan").build();
        BleScanService service = start(notification);

        // The service went into the foreground with the very notification passed in the intent.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(scanner()).getScanCallbacks().size());

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice near = adapter.getRemoteDevice("00:11:22:33:44:02");
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:03");
        // A result at -50 dBm makes the service open a GATT client to this device; that client
        // must be closed at shutdown.
        shadowOf(scanner()).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(near, null, -50, 0));
        BluetoothGattServer server = server(service);
        BluetoothGattServerCallback readerLink = shadowOf(server).getGattServerCallback();
        // The client characteristic configuration descriptor on the first characteristic of the
        // first service is where readers switch notifications.
        BluetoothGattDescriptor cccd = server.getServices().get(0).getCharacteristics().get(0).getDescriptor(ConnectionSettings.CCCD);
        // The reader enables notifications, disables them and disconnects; the drain below must
        // still succeed, so the session survives this sequence.
        readerLink.onDescriptorWriteRequest(reader, 1, cccd, false, false, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        readerLink.onDescriptorWriteRequest(reader, 2, cccd, false, false, 0, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        readerLink.onConnectionStateChange(reader, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue("notifications off, then disconnect", drain(session(service)));

        // stopScanning asks the system to stop the service, which the shadow records as a stop
        // request; destroy then runs onDestroy.
        AbstractScanService.stopScanning(app);
        assertEquals(BleScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();

        ScanSession session = session(service);
        // Shutdown may finish after destroy returns, so drain repeats until post is refused or
        // five seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (drain(session) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Once the session refuses jobs, the scan callback, the GATT server and the GATT client
        // must all have been released.
        assertFalse("session shut down", session.post(() -> { }));
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
        assertTrue("GATT server closed", shadowOf(server).isClosed());
        assertTrue("GATT client closed", shadowOf(shadowOf(near).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void withoutBluetoothPermissionStopsItself() throws Exception {
        // No permission was granted here, so the service stops itself before any session is
        // created.
        BleScanService service = start(new Notification.Builder(app, "scan").build());

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(session(service));
    }

    @Test
    public void aStartRefusedForWantOfPermissionLetsTheNextStartScan() {
        // The first start, without permissions, ends in a self-stop. After granting, a second
        // start must register exactly one scan callback, so the refused start leaves nothing that
        // blocks scanning.
        start(null);
        grantBluetooth();
        start(null);

        assertEquals(1, shadowOf(scanner()).getScanCallbacks().size());
    }

    @Test
    public void dualModeScansAndAdvertisesWhenStartedInItAndWhenSwitchedToFromPeripheral() throws Exception {
        grantBluetooth();
        ScanConfiguration configuration = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        BluetoothLeAdvertiser advertiser = app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeAdvertiser();
        configuration.setBluetoothMode(BluetoothMode.DUAL);
        BleScanService service = start(null);
        assertEquals(1, shadowOf(scanner()).getScanCallbacks().size());
        // Starting in dual mode registers one scan callback and makes one advertising request.
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());

        // After switching to peripheral and back to dual, and then draining, both counts are still
        // one.
        configuration.setBluetoothMode(BluetoothMode.PERIPHERAL);
        configuration.setBluetoothMode(BluetoothMode.DUAL);
        assertTrue(drain(session(service)));
        assertEquals(1, shadowOf(scanner()).getScanCallbacks().size());
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
    }

    @Test
    public void aReadersWriteBeforeItTurnsNotificationsOnIsAnsweredAndTheLinkGoesOn() throws Exception {
        grantBluetooth();
        MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration().setBluetoothMode(BluetoothMode.PERIPHERAL);
        BleScanService service = start(null);
        BluetoothGattServer server = server(service);
        BluetoothGattCharacteristic apdu = server.getServices().get(0).getCharacteristics().get(0);
        BluetoothDevice reader = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:03");

        // A reader that has not enabled notifications writes a five-byte command expecting a
        // response. The answer, stored as the characteristic value, is the FILE_NOT_FOUND status
        // word.
        shadowOf(server).notifyOnCharacteristicWriteRequest(reader, 1, apdu, false, true, 0, new byte[] {0, (byte) 0xCA, 0, 0, 0});
        assertTrue(drain(session(service)));
        assertArrayEquals(StatusWord.FILE_NOT_FOUND.toBytes(), apdu.getValue());

        // the next reader turns notifications on and is answered by the credential applet
        BluetoothDevice next = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:04");
        BluetoothGattServerCallback link = shadowOf(server).getGattServerCallback();
        // After this reader enables notifications, the same command yields 6D00 instead of
        // FILE_NOT_FOUND.
        link.onDescriptorWriteRequest(next, 2, apdu.getDescriptor(ConnectionSettings.CCCD), false, false, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        shadowOf(server).notifyOnCharacteristicWriteRequest(next, 3, apdu, false, true, 0, new byte[] {0, (byte) 0xCA, 0, 0, 0});
        assertTrue(drain(session(service)));
        assertEquals("6D00", HexUtils.toHex(apdu.getValue()));
        // Disconnecting the answered reader must leave the session accepting jobs.
        link.onConnectionStateChange(next, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(drain(session(service)));
    }

    @Test
    public void connectsOnlyToAReaderWhoseSignalReachesTheThreshold() throws Exception {
        grantBluetooth();
        BleScanService service = start(null);
        BluetoothDevice far = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice near = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:02");
        assertNotNull(session(service));

        ScanCallback scan = shadowOf(scanner()).getScanCallbacks().iterator().next();
        // A result at -95 dBm opens no GATT client, while the -50 dBm result below opens exactly
        // one.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(far, null, -95, 0));
        assertTrue(drain(session(service)));
        assertTrue(shadowOf(far).getBluetoothGatts().isEmpty());

        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(near, null, -50, 0));
        assertTrue(drain(session(service)));
        assertEquals(1, shadowOf(near).getBluetoothGatts().size());
    }

    @Test
    public void switchingToPeripheralStopsTheScanAndAdvertisesTheReaderService() throws Exception {
        grantBluetooth();
        BleScanService service = start(null);
        ScanConfiguration configuration = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        BluetoothLeAdvertiser advertiser = app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeAdvertiser();
        try {
            // Switching from central to peripheral after start must remove the scan callback and
            // start advertising once.
            configuration.setBluetoothMode(BluetoothMode.PERIPHERAL);
            assertTrue(drain(session(service)));

            assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
            assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
            // The first advertised service UUID must be the default service UUID for the reader
            // device kind.
            UUID serviceUuid = ConnectionSettings.DEFAULT_UUIDS.get(ConnectionOptions.DeviceKind.READER.getId()).getService();
            assertEquals(new ParcelUuid(serviceUuid), shadowOf(advertiser).getLastAdvertisingData().getServiceUuids().get(0));
        } finally {
            // Destroying and resetting the mode in finally keeps a failed assertion from leaving a
            // running service or peripheral mode behind.
            controller.destroy();
            configuration.setBluetoothMode(BluetoothMode.CENTRAL);
        }
    }
}
