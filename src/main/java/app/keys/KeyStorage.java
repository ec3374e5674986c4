package app.keys;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import decoder.MethodNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStorage
{
    private static final Logger log = LoggerFactory.getLogger(KeyStorage.class);
    private KeyStorage() {    }
    public static boolean migrateKeys(EncryptedStorage sourceStorage, EncryptedStorage targetStorage, SharedPreferences preferences) {
        try {
            sourceStorage.getClass().getSimpleName();
            targetStorage.getClass().getSimpleName();
            // SharedPreferences methods are looked up reflectively by their encoded names
            Method getKeyIdMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '$', ')', '\0'), String.class, String.class);
            String keyId;
            try {
                keyId = (String) getKeyIdMethod.invoke(preferences, StringDecoder.decodeWithKey("", 'Î', 'G', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Method getCiphertextMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u008f', '\u009a', '\0'), String.class, String.class);
            String ciphertext;
            try {
                ciphertext = (String) getCiphertextMethod.invoke(preferences, StringDecoder.decodeString("", 'p', '\u0002'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Method getIvMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u00c1', '?', '\u0003'), String.class, String.class);
            String iv;
            try {
                iv = (String) getIvMethod.invoke(preferences, StringDecoder.decodeString("", '\u0014', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Credentials credentials = new Credentials(ciphertext, Credentials.Kind.PRIMARY, iv, Credentials.Kind.PRIMARY, keyId);
            byte[][] chunks = sourceStorage.decryptChunks(credentials);

            credentials = targetStorage.encrypt(chunks, keyId);

            Method editMethod = SharedPreferences.class.getMethod(MethodNames.decodeString("", '\u009c', '\u0005'));
            SharedPreferences.Editor edit;
            try {
                edit = (SharedPreferences.Editor) editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            SharedPreferences.Editor putString = edit.putString(StringDecoder.decodeWithKey("", '½', '×', '\u0002'), credentials.ciphertextFor(Credentials.Kind.PRIMARY));
            putString.putString(StringDecoder.decodeWithKey("", 'S', 'O', '\u0003'), credentials.ivFor(Credentials.Kind.PRIMARY));
            putString.putString(StringDecoder.decodeString("", '_', '\u0005'), credentials.getKeyId());
            Method getSecondaryCiphertextMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u008d', '\u00ab', '\u0003'), String.class, String.class);
            try {
                ciphertext = (String) getSecondaryCiphertextMethod.invoke(preferences, StringDecoder.decodeString("", '¨', '\u0005'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (ciphertext != null) {
                Method getSecondaryIvMethod = SharedPreferences.class.getMethod(MethodNames.decodeString("", '\u0086', '\u0005'), String.class, String.class);
                try {
                    iv = (String) getSecondaryIvMethod.invoke(preferences, StringDecoder.decodeString("", 'e', '\0'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Credentials credentials2 = new Credentials(ciphertext, Credentials.Kind.SECONDARY, iv, Credentials.Kind.SECONDARY, keyId);

                credentials = targetStorage.encryptRaw(sourceStorage.decrypt(credentials2), keyId);
                edit.putString(StringDecoder.decodeString("", '´', '\u0005'), credentials.secondaryCiphertext());
                edit.putString(StringDecoder.decodeWithKey("", '°', '\u009e', '\u0001'), credentials.secondaryIv());
            }
            boolean committed = edit.commit();
            sourceStorage.close();
            return committed;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
