/*
 * Packs an array of byte chunks into one encrypted credential and unpacks it again, on top of
 * decryptRaw and encryptRaw. Encryption Base64-encodes each chunk, joins the parts with a decoded
 * separator and encrypts the text; decryptChunks reverses those steps. Before a failure
 * propagates, an event goes to the reader event listener of the current KeysAdapter, if there is
 * one.
 */
package app.keys

import app.keys.StorageErrorEvent.Reason.DECRYPT_FAILED
import app.keys.StorageErrorEvent.Reason.ENCRYPT_FAILED
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException

abstract class EncryptedStorage : MessageCipher {

    private val logger : Logger = LoggerFactory.getLogger(EncryptedStorage::class.java)

    /**
     * Failures from decryption or Base64 decoding report DECRYPT_FAILED and surface as
     * ApiException; other exception types are wrapped with DATA_STORAGE_DECRYPTION_FAILED.
     */
    open fun decryptChunks(credentials: Credentials): Array<ByteArray> {
        return try {
            val decryptedTotalMessage = decryptRaw(credentials)

            decodeChunks(splitParts(String(decryptedTotalMessage)))
        } catch (e: UnsupportedEncodingException) {
            reportEvent(StorageErrorEvent(DECRYPT_FAILED))
            throw ApiException(DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            reportEvent(StorageErrorEvent(DECRYPT_FAILED))
            throw ApiException(DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            reportEvent(StorageErrorEvent(DECRYPT_FAILED))
            throw e
        }
    }

    @Throws(ApiException::class)
    open fun decrypt(credentials: Credentials): ByteArray {
        return try {
            decryptRaw(credentials)
        } catch (e: ApiException) {
            val cause = e.cause
            if (cause is InvalidKeyException) {
                reportEvent(InvalidKeyEvent())
            }
            throw e
        }
    }

    /**
     * An empty chunk becomes an empty part, so trailing empty chunks do not come back from
     * decryptChunks; an empty array encrypts an empty string and decrypts to an empty array.
     */
    open fun encrypt(chunks: Array<ByteArray>, keyId: String?): Credentials {
        return try {
            encryptRaw(joinParts(encodeChunks(chunks)).toByteArray(), keyId)
        } catch (e: UnsupportedEncodingException) {
            reportEvent(StorageErrorEvent(ENCRYPT_FAILED))
            throw ApiException(DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            reportEvent(StorageErrorEvent(ENCRYPT_FAILED))
            throw e
        }
    }

    /**
     * Reached through the MobileKeysApi singleton; if mobileKeys is not a KeysAdapter or has no
     * listener, the event is dropped.
     */
    private fun reportEvent(event: Event) {
        val mobileKeysInstance: MobileKeysApi = MobileKeysApi.getInstance()

        val mobileKeys: MobileKeys = mobileKeysInstance.mobileKeys
        val mobileKeysImpl: KeysAdapter? = (mobileKeys as? KeysAdapter) ?: null

        val readerEventListener: ReaderEventListener? = mobileKeysImpl?.readerEventListener
        readerEventListener?.onEvent(event)
    }

    private fun joinParts(chunks: List<String>): String
        = chunks.joinToString(StringDecoder.decodeString("", '\u00b7', '\u0003'))


    // Trailing empty parts are dropped
    private fun splitParts(decryptedMessage: String): List<String>
        = decryptedMessage.split(StringDecoder.decodeString("", 'z', '\u0002')).let {
        // For parts ["a", "b", "", ""] the last non-empty index is 1, so the result is ["a", "b"];
        // an empty message splits into [""], giving -1 and an empty list.
        it.indexOfLast { element -> element.isNotEmpty() }.let { lastNonEmptyIndex ->
            if (lastNonEmptyIndex < 0) {
                listOf()
            } else {
                it.subList(0, lastNonEmptyIndex + 1)
            }
        }
    }

    private fun encodeChunks(chunks: Array<ByteArray>): List<String>
        = chunks
        .map { chunk ->
            Base64.toBase64String(chunk)
        }

    private fun decodeChunks(chunks: List<String>): Array<ByteArray>
        = chunks
        .map { chunk ->
            Base64.decode(chunk)
        }.toTypedArray()
}
