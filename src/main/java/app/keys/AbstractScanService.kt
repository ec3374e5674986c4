/*
 * Runs BLE scanning as an Android service that cannot be bound. It may run in the foreground using
 * a notification passed in the start intent. Each start command first updates foreground state,
 * then checks BLE permission, `MobileKeysApi` initialization and BLE support. Only the first start
 * that passes all checks creates the `ScanSession` and `BleModeController`, guarded by a
 * process-wide flag that `stopScanning` clears. On destroy, the controller switches mode
 * asynchronously and then posts a `ScanStopRunnable` that shuts the session down. Subclasses can
 * override the configuration, the controller factory and the SDK accessors.
 */
package app.keys

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class AbstractScanService : Service() {
    private var scanSession: ScanSession? = null;
    private var scanController: BleModeController? = null;
    /**
     * Kept so that a later start command carrying neither extra can put the service back into the
     * foreground with the same notification.
     */
    private var foregroundNotification: Notification? = null

    override fun onCreate() {
        super.onCreate();
    }

    /**
     * A notification extra takes precedence over the stop extra, and with neither present the
     * stored notification is reapplied. A null intent skips this block.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val notification = it.getParcelableExtra<Notification>(EXTRA_NOTIFICATION)
            if (notification != null) {
                foregroundNotification = notification
                startForeground(NOTIFICATION_ID, notification)
            } else if (it.hasExtra(EXTRA_STOP_FOREGROUND)) {
                stopForeground(true)
                foregroundNotification = null
            } else if (foregroundNotification != null) {
                startForeground(NOTIFICATION_ID, foregroundNotification!!)
            }
        }

        // A failed check stops the service without touching the started flag, so a later start can
        // still create the controller.
        if (!BleSupportHelper.hasBlePermission(this)) {
            stopSelf()
        } else if (!MobileKeysApi.getInstance().isInitialized) {
            stopSelf()
        } else if (!BleSupportHelper.supportsBle(this)) {
            stopSelf()
        } else {
            // `compareAndSet` lets exactly one start command create the session and controller
            // until `stopScanning` resets the flag.
            if (started.compareAndSet(false, true)) {
                val session = ScanSession.create(StringCodec.decodeCompact("", '\u00b7', '\u0002')).also { scanSession = it }
                val config = scanConfiguration

                val controller = createController(config, session)

                controller.reapplyCurrentMode()

                // By default stop scanning
                controller.stopCurrentMode()

                // Assigned only after setup finishes, so `onDestroy` finds null if no controller
                // was ever created.
                scanController = controller
            }
        }

        // `START_STICKY` lets the system recreate the service after it is killed, and the restart
        // delivers a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        val controller = scanController
        if (controller != null) {
            // The session is shut down only from the callback of the asynchronous mode switch, so
            // it is still alive while the switch runs.
            controller.switchModeAsync {
                val session = scanSession
                if (session != null) {
                    session.post(ScanStopRunnable(session))
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    open val scanConfiguration: ScanConfiguration
        get() = readerConnectionController.scanConfiguration

    open fun createController(config: ScanConfiguration, session: ScanSession): BleModeController {
        return BleModeController(
            applicationContext,
            config,
            session,
            mobileKeys
        )
    }

    open val readerConnectionController: ReaderConnectionController
        get() = MobileKeysApi.getInstance().readerConnectionController

    open val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    companion object {

        /**
         * The `init` block below runs after these initializers and reassigns both keys, so its
         * values are the ones callers see.
         */
        @JvmField
        var EXTRA_NOTIFICATION: String = StringCodec.decode("", '\u00df', '\u001e', '\u0000')
        @JvmField
        var EXTRA_STOP_FOREGROUND: String = StringCodec.decode("", 'K', '\\', '\u0000')

        /**
         * A fixed ID means each `startForeground` call replaces the same notification.
         */
        private const val NOTIFICATION_ID = 432

        /**
         * Held in the companion so it outlives any single service instance and is reachable from
         * the static `stopScanning`.
         */
        private val started = AtomicBoolean(false)

        private val logger: Logger = LoggerFactory.getLogger(Companion::class.java)

        init {
            EXTRA_NOTIFICATION = StringCodec.decode("", '2', 'M', '\u0003')
            EXTRA_STOP_FOREGROUND = StringCodec.decodeCompact("", '\u00e0', '\u0003')
        }

        @JvmStatic
        fun stopScanning(context: Context) {
            // Only a call that flips the flag from true to false proceeds, and repeated or early
            // calls do nothing.
            if (!started.compareAndSet(true, false)) {
                return
            }
            context.stopService(Intent(context, BleScanService::class.java))
            AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, false)
        }
    }
}
