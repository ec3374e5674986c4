/*
 * Encrypts and decrypts byte arrays with padded AES-CBC under a key and IV that the caller
 * supplies, and gives random bytes from one shared SecureRandom. Both directions go through run,
 * which builds a new Cipher on each call. run turns any GeneralSecurityException into an
 * ApiException carrying the storage encryption or decryption error code.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC with PKCS#7 padding under a caller's key and IV; failures become {@link ApiException}s that keep the cause. */
public final class CryptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] encrypt(byte[] plaintext, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, plaintext, key, iv, InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
    }

    public static byte[] decrypt(byte[] ciphertext, byte[] key, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, ciphertext, key, iv, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED);
    }

    private static byte[] run(int mode, byte[] input, byte[] key, byte[] iv, InternalErrorCode failure) {
        try {
            // Java's PKCS5Padding name pads AES's 16-byte blocks as PKCS#7 does, so 20 plaintext
            // bytes give 32 ciphertext bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new ApiException(failure, e);
        }
    }
}
