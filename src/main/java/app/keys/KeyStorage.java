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
    public static boolean migrateKeys(EncryptedStorage encryptedStorage, EncryptedStorage encryptedStorage2, SharedPreferences ePreferences) {
        try {
            encryptedStorage.getClass().getSimpleName();
            encryptedStorage2.getClass().getSimpleName();
            // SharedPreferences methods are looked up reflectively by their encoded names
            Method preferencesMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '$', ')', '\0'), String.class, String.class);
            String methodName;
            try {
                methodName = (String) preferencesMethod.invoke(ePreferences, StringDecoder.decodeWithKey("", 'Î', 'G', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Method preferencesMethod2 = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u008f', '\u009a', '\0'), String.class, String.class);
            String methodName2;
            try {
                methodName2 = (String) preferencesMethod2.invoke(ePreferences, StringDecoder.decodeString("", 'p', '\u0002'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Method preferencesMethod3 = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u00c1', '?', '\u0003'), String.class, String.class);
            String methodName3;
            try {
                methodName3 = (String) preferencesMethod3.invoke(ePreferences, StringDecoder.decodeString("", '\u0014', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Credentials credentials = new Credentials(methodName2, Credentials.Kind.PRIMARY, methodName3, Credentials.Kind.PRIMARY, methodName);
            byte[][] decryptChunks = encryptedStorage.decryptChunks(credentials);

            credentials = encryptedStorage2.encrypt(decryptChunks, methodName);

            Method editMethod = SharedPreferences.class.getMethod(MethodNames.decodeString("", '\u009c', '\u0005'));
            SharedPreferences.Editor edit;
            try {
                edit = (SharedPreferences.Editor) editMethod.invoke(ePreferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            SharedPreferences.Editor putString = edit.putString(StringDecoder.decodeWithKey("", '½', '×', '\u0002'), credentials.ciphertextFor(Credentials.Kind.PRIMARY));
            putString.putString(StringDecoder.decodeWithKey("", 'S', 'O', '\u0003'), credentials.ivFor(Credentials.Kind.PRIMARY));
            putString.putString(StringDecoder.decodeString("", '_', '\u0005'), credentials.getKeyId());
            Method preferencesMethod4 = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", '\u008d', '\u00ab', '\u0003'), String.class, String.class);
            try {
                methodName2 = (String) preferencesMethod4.invoke(ePreferences, StringDecoder.decodeString("", '¨', '\u0005'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (methodName2 != null) {
                Method preferencesMethod5 = SharedPreferences.class.getMethod(MethodNames.decodeString("", '\u0086', '\u0005'), String.class, String.class);
                try {
                    methodName3 = (String) preferencesMethod5.invoke(ePreferences, StringDecoder.decodeString("", 'e', '\0'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Credentials credentials2 = new Credentials(methodName2, Credentials.Kind.SECONDARY, methodName3, Credentials.Kind.SECONDARY, methodName);

                credentials = encryptedStorage2.encryptRaw(encryptedStorage.decrypt(credentials2), methodName);
                edit.putString(StringDecoder.decodeString("", '´', '\u0005'), credentials.secondaryCiphertext());
                edit.putString(StringDecoder.decodeWithKey("", '°', '\u009e', '\u0001'), credentials.secondaryIv());
            }
            boolean commit = edit.commit();
            encryptedStorage.close();
            return commit;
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
