/*
 * Sends analytics events and user properties to Mixpanel for the keys component, on behalf of
 * callers that use it as a ReaderEventListener. At construction it sets up a per-device event
 * queue, identifies the install with a stored device id, and registers super properties once. Each
 * incoming event first passes through the plugin chain, which may drop, replace or multiply it.
 * Each event that survives gets hours-since-creation and the session id added before it is
 * tracked. Identify and user-property calls update both Mixpanel people records and the super
 * properties that ride on every later event.
 */
package app.keys

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.SharedPreferences
import app.strings.MethodNames
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AnalyticsTracker(
    context: Context,
    private val deviceInfo: DeviceInfo,
    private val storage: LocalStorage,
    private val appToken: String,
    private val eventParams: EventParameters,
    private val plugins: List<EventPlugin>
) : ReaderEventListener {

    private val eventQueue: EventQueue
    private val mixpanel: MixpanelAPI
    private val debuggable: Boolean
    private val logger: Logger

    /**
     * Order matters here: registerSuperProperties reads mixpanel and debuggable, so both must be
     * assigned before it runs as the last step.
     */
    init {
        val prefs = DeviceInfoStore.openPreferences(context)
        eventQueue = EventQueue(buildDeviceKey(deviceInfo), prefs)

        mixpanel = createMixpanel(context)

        debuggable = isDebuggable(context)

        logger = LoggerFactory.getLogger(AnalyticsTracker::class.java)!!

        registerSuperProperties()
    }

    /**
     * The returned instance is already identified, for both people and events, with the device id
     * from getDeviceId, so everything tracked afterwards is tied to that id.
     */
    private fun createMixpanel(context: Context): MixpanelAPI {
        val token = StringDecoder.decodeWithKey("", 127.toChar(), 147.toChar(), 2.toChar())
        val instance = MixpanelAPI.getInstance(context, token)

        // identify user
        val distinctId = getDeviceId(context)
        instance.people.identify(distinctId)
        instance.identify(distinctId)

        return instance
    }

    /**
     * Registering a map merges with the existing super properties, so calling this again
     * overwrites these keys and leaves other keys untouched.
     */
    override fun registerSuperProperties() {
        val props = mutableMapOf<String, Any?>().apply {
            put(StringDecoder.decodeWithKey("", 41.toChar(), 93.toChar(), 3.toChar()), appToken)
            put(StringDecoder.decodeString("", 143.toChar(), 4.toChar()), deviceInfo.platformName)
            put(StringDecoder.decodeString("", 245.toChar(), 1.toChar()), buildDeviceKey(deviceInfo))
            put(
                StringDecoder.decodeWithKey("", 190.toChar(), 166.toChar(), 3.toChar()),
                deviceInfo.isHceServiceEnabled
            )
            put(
                StringDecoder.decodeWithKey("", 19.toChar(), 71.toChar(), 1.toChar()),
                isEnabled()
            )
            put(StringDecoder.decodeWithKey("", 100.toChar(), 108.toChar(), 3.toChar()), debuggable)
        }

        val customEventValue = eventParams.customEventValue()
        // A null custom value adds nothing and unregisters one super property by name instead.
        if (customEventValue != null) {
            props.put(StringDecoder.decodeWithKey("", 44.toChar(), 39.toChar(), 2.toChar()), customEventValue.toShort())
        } else {
            mixpanel.unregisterSuperProperty(StringDecoder.decodeString("", 59.toChar(), 1.toChar()))
        }

        mixpanel.registerSuperPropertiesMap(props)
    }

    /**
     * Kotlin binds the infix call tighter than !=, so this is (this and flag) != 0; for example,
     * flags 0b110 has 0b010 gives 2 != 0, which is true.
     */
    infix fun Int.has(flag: Int): Boolean = this and flag != 0

    private fun isDebuggable(context: Context): Boolean {
        return context.applicationInfo.flags has ApplicationInfo.FLAG_DEBUGGABLE
    }

    /**
     * Any exception thrown inside a reflective call is unwrapped from InvocationTargetException
     * and rethrown as its cause, so callers see the original error.
     */
    @Throws(Throwable::class)
    private fun getDeviceId(context: Context): String {
        // Looks up a Context method that takes a String and an int, calls it with MODE_PRIVATE,
        // and casts the result to SharedPreferences.
        val preferencesGetter: Method = Context::class.java.getMethod(
            MethodNames.decode("", '}', 0.toChar()),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val prefs = try {
            preferencesGetter.invoke(context, StringDecoder.decodeWithKey("", 80.toChar(), 187.toChar(), 1.toChar()), Context.MODE_PRIVATE)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as SharedPreferences

        // The lambda is handed to getOrPutString and builds a UUID string from a static
        // no-argument UUID method, which is invoked with a null receiver.
        return PreferenceStringHelper.getOrPutString(prefs,
            StringDecoder.decodeWithKey("", 244.toChar(), 118.toChar(), 0.toChar())
        ) {
            val uuidMethod: Method = UUID::class.java.getMethod(MethodNames.decode("", 2.toChar(), 2.toChar()))
            val uuid = try {
                uuidMethod.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            (uuid as UUID).toString()
        }
    }

    /**
     * The subscriber id goes only to the people profile, while the user properties become super
     * properties. An IdentifyEvent goes through the plugin chain only when the event queue reports
     * that this subscriber still needs identifying.
     */
    override fun identifyUser(userData: String, subscriberId: Int) {
        val props = buildUserProperties(userData)
        mixpanel.people.set(StringDecoder.decodeString("", 205.toChar(), 2.toChar()), subscriberId)
        mixpanel.registerSuperPropertiesMap(props)

        if (eventQueue.shouldIdentify(subscriberId)) {
            onEvent(IdentifyEvent(subscriberId))
        }
    }

    /**
     * Joins the four fields with pipes, for example maker, m1, 13 and plat give
     * "maker|m1|13|plat"; the event queue and a super property both use this key.
     */
    private fun buildDeviceKey(deviceInfo: DeviceInfo): String {
        return "${deviceInfo.manufacturer}|${deviceInfo.model}|${deviceInfo.osVersion}|${deviceInfo.platformName}"
    }

    /**
     * Mixpanel measures the duration up to the next trackMap with the same name, and onEvent
     * tracks under type.name, so the two calls pair up.
     */
    override fun startTimedEvent(type: Event.Type) {
        mixpanel.timeEvent(type.name)
    }

    override fun onEvent(event: Event) {
        dispatchEvent(event) {
            if (it.numbers.isNotEmpty()) {
                mixpanel.people.increment(it.numbers)
            }

            // Works on a copy, so the event's own values map is not changed by the two added
            // entries.
            val values = it.values.toMutableMap()
            // toHours truncates, so 5,400,000 ms becomes 1 hour.
            values.put(
                StringDecoder.decodeWithKey("", 52.toChar(), 218.toChar(), 1.toChar()),
                TimeUnit.MILLISECONDS.toHours(deviceInfo.elapsedSinceCreation)
            )
            values.put(StringDecoder.decodeWithKey("", 140.toChar(), 6.toChar(), 1.toChar()), storage.sessionId)

            // the message is built but never written anywhere
            StringBuilder(StringDecoder.decodeString("", 124.toChar(), 2.toChar()))
                .append(it.type)
                .append(StringDecoder.decodeWithKey("", 139.toChar(), 76.toChar(), 0.toChar()))
            mixpanel.trackMap(it.type.name, values)
        }
    }

    override fun setUserProperties(userData: String) {
        mixpanel.registerSuperPropertiesMap(buildUserProperties(userData))
    }

    /**
     * A null userData skips the first pair of writes; the second people property and map entry are
     * always set to an empty string.
     */
    private fun buildUserProperties(userData: String?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()

        if (userData != null) {
            mixpanel.people.set(StringDecoder.decodeWithKey("", 43.toChar(), 12.toChar(), 2.toChar()), userData)
            map.put(StringDecoder.decodeWithKey("", 48.toChar(), 255.toChar(), 2.toChar()), userData)
        }

        mixpanel.people.set(StringDecoder.decodeString("", 195.toChar(), 5.toChar()), "")
        map.put(StringDecoder.decodeString("", 235.toChar(), 1.toChar()), "")

        return map
    }

    /**
     * Each plugin receives the previous plugin's output, so plugin order decides the result. The
     * callback runs once per surviving event, or not at all if the chain drops them all.
     */
    private fun dispatchEvent(event: Event, callback: (Event) -> Unit) {
        var events = event.singletonIterable()
        for (plugin in plugins) {
            events = plugin.filterEvents(events)
        }
        for (e in events) {
            callback(e)
        }
    }

    companion object {
        private val keyPrimary = StringDecoder.decodeWithKey("", 235.toChar(), 92.toChar(), 2.toChar())
        private val keySecondary = StringDecoder.decodeString("", 253.toChar(), 1.toChar())
        private val keyTertiary = StringDecoder.decodeString("", 9.toChar(), 2.toChar())
        private val keyQuaternary = StringDecoder.decodeString("", 187.toChar(), 0.toChar())
        private val keyQuinary = StringDecoder.decodeWithKey("", 172.toChar(), 171.toChar(), 3.toChar())
        private val keySenary = StringDecoder.decodeString("", 175.toChar(), 3.toChar())
        private val keySeptenary = StringDecoder.decodeString("", 108.toChar(), 2.toChar())
        private val keyOctonary = StringDecoder.decodeWithKey("", 52.toChar(), 16.toChar(), 0.toChar())
        private val keyNonary = StringDecoder.decodeString("", 109.toChar(), 4.toChar())
        private val keyDenary = StringDecoder.decodeWithKey("", 250.toChar(), 26.toChar(), 3.toChar())
        private val keyUndenary = StringDecoder.decodeString("", 218.toChar(), 5.toChar())
        private val keyDuodenary = StringDecoder.decodeString("", 216.toChar(), 4.toChar())

        @JvmField
        val DEFAULT_KEY = StringDecoder.decodeString("", 39.toChar(), 0.toChar())

        /**
         * Because this always returns false, the super property that registerSuperProperties fills
         * from it is always false.
         */
        private fun isEnabled(): Boolean {
            return false
        }
    }
}
