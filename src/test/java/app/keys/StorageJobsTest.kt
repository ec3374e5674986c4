/*
 * Tests the storage layer's ciphers, the preference-backed encrypted store, the connection checks
 * and the reader session factory. Before each test the API is initialized and a listener is set on
 * the KeysAdapter, so the events the code reports land in events. JUnit builds a new instance for
 * each test, so that list starts empty every time. The thrown helper runs a block and returns what
 * it threw when it has the expected type, rethrowing anything else.
 */
package app.keys

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)
    private val events = ArrayList<Event>()

    @Before
    fun listen() {
        MobileKeysApi.getInstance().initialize(context)
        (MobileKeysApi.getInstance().mobileKeys as KeysAdapter).readerEventListener =
            object : ReaderEventListener { override fun onEvent(event: Event) { events += event } }
    }

    /**
     * The AssertionError for a quiet block is raised inside the try, so it reaches the catch as
     * well and escapes only because it is not a T. With T as Throwable or AssertionError, a quiet
     * block would pass.
     */
    private inline fun <reified T : Throwable> thrown(block: () -> Unit): T =
        try { block(); throw AssertionError("nothing thrown") } catch (t: Throwable) { t as? T ?: throw t }

    @Test
    fun aesStealingCipherRoundTripsWholeAndStolenBlocks() {
        val cipher = DefaultKeyProvider()
        // whole block: AES-128-CBC, zero key and IV (FIPS-197 vector)
        assertEquals("66E94BD4EF8A2C3B884CFA59CA342B2E", Hex.toHexString(cipher.encrypt(ByteArray(16))).uppercase())
        // 32 bytes are two whole AES blocks; 37 leave a 5-byte tail, which ciphertext stealing
        // covers so the output is exactly as long as the input.
        for (size in listOf(32, 37)) {
            val plain = ByteArray(size) { it.toByte() }
            val sealed = cipher.encrypt(plain)
            assertEquals(size, sealed.size)
            assertArrayEquals(plain, cipher.decrypt(sealed))
        }
    }

    @Test
    fun secureMessageCipherRoundTripsWithAContextKey() {
        val cipher = SecureMessageCipher(ContextKeySource(context))
        val credentials = cipher.encryptRaw(byteArrayOf(5, 6, 7), "id")
        assertArrayEquals(byteArrayOf(5, 6, 7), cipher.decryptRaw(credentials))
    }

    @Test
    fun restrictedKeyIsRefusedOutsideTheDefaultProvider() {
        val restricted = object : KeyProvider() {
            // The key is a clone, so the refusal cannot rest on array identity; it must come from
            // the key's value together with a provider other than DefaultKeyProvider.
            override fun getKey() = AesCbcStealingCipher.restrictedKey.clone()
            override fun wipeKey() {}
        }
        thrown<SecurityException> { restricted.encrypt(ByteArray(16)) }
        thrown<SecurityException> { SecureMessageCipher(restricted).encryptRaw(ByteArray(3), null) }
    }

    @Test
    fun encryptedStorageEncryptsAndStopsAtTheHiddenSeparator() {
        val store = ModernPreferenceStore(prefs)
        val credentials = store.encrypt(arrayOf(byteArrayOf(1, 2, 3), byteArrayOf(4)), "key1")
        // 16 bytes is one AES block, the IV length CBC needs.
        assertEquals(16, credentials.iv.size)
        assertEquals(Base64.toBase64String(byteArrayOf(1, 2, 3)) + Base64.toBase64String(byteArrayOf(4)),
            String(store.decrypt(credentials)))
        // the joined parts are split on the decoder's separator, which gives single characters that are no Base64
        val e = thrown<ApiException> { store.decryptChunks(credentials) }
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.errorCode)
        // single() also proves that the encrypt and decrypt above reported nothing.
        assertEquals("DECRYPT_FAILED", (events.single() as StorageErrorEvent).values["reason"])
    }

    @Test
    fun badKeyReportsEncryptFailedAndInvalidKey() {
        // commit writes synchronously before the store is built; 5 bytes is no AES key length (16,
        // 24 or 32).
        prefs.edit().putString("short", Base64.toBase64String(ByteArray(5))).commit()
        val store = ModernPreferenceStore(prefs)
        val e = thrown<ApiException> { store.encrypt(arrayOf(byteArrayOf(1)), "short") }
        assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e.errorCode)
        val d = thrown<ApiException> { store.decrypt(Credentials(ByteArray(16), ByteArray(16), "short")) }
        assertTrue(d.cause is InvalidKeyException)
        // Encrypt reports a storage error with reason ENCRYPT_FAILED, while decrypt with the same
        // key reports INVALID_KEY instead.
        assertEquals(listOf(Event.Type.STORAGE_ERROR, Event.Type.INVALID_KEY), events.map { it.type })
        assertEquals("ENCRYPT_FAILED", events[0].values["reason"])
    }

    @Test
    fun hiddenMethodNamesStopMigrationStatusDeviceInfoAndKeystore() {
        thrown<NoSuchMethodException> { KeyStorage.migrateKeys(SecureMessageCipher(ContextKeySource(context)), ModernPreferenceStore(prefs), prefs) }
        thrown<NoSuchMethodException> { SettingsStatusChecker(context).getStatus() }
        thrown<NoSuchMethodException> { DeviceInfoStore(context) }
        thrown<KeyStoreException> { KeystoreKeyGenerator.generatePublicKey(context, "alias") }
    }

    /**
     * This proxies DeviceInfo: the method named serverAddress returns address, and every other
     * method returns reachable.
     */
    private fun deviceInfo(address: String?, reachable: Boolean) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceInfo::class.java)) { _, m, _ ->
            if (m.name == "serverAddress") address else reachable
        } as DeviceInfo

    @Test
    fun connectionCheckerPassesOnlyWithAReachableServer() {
        // OK needs both an address and a reachable server; missing either one gives ApiException
        // ENDPOINT_ERROR.
        assertEquals(ConnectionCheck.Result.OK, ConnectionChecker(deviceInfo("host", true)).validateConnection())
        for (info in listOf(deviceInfo("host", false), deviceInfo(null, true))) {
            assertEquals(InternalErrorCode.ENDPOINT_ERROR,
                thrown<ApiException> { ConnectionChecker(info).validateConnection() }.errorCode)
        }
    }

    @Test
    fun readerSessionFactoryBuildsBothConfigs() {
        val settings = object : ReaderSettings {}
        val callback = object : MobileKeysCallback {}
        val factory = ReaderSessionFactory(context, settings)
        val plain = factory.createSession()
        // List equality also checks order, so the plain session must run PrefsStore, StatusCheck
        // and then SettingsStatusChecker.
        assertEquals(listOf(PrefsStore::class, StatusCheck::class, SettingsStatusChecker::class), plain.checks.map { it::class })
        assertSame(settings, plain.settings)
        val withContext = factory.createSessionWithContext(callback, object : SessionState {}, object : ReaderEvents {},
            deviceInfo("host", true), LinkedList(), emptyList())
        // The context variant carries a single check, backed here by the reachable proxy, and
        // keeps the callback by identity.
        assertEquals(ConnectionCheck.Result.OK, withContext.checks.single().validateConnection())
        assertSame(callback, withContext.callback)
    }
}
