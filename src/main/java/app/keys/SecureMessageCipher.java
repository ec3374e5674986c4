package app.keys;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMessageCipher extends EncryptedStorage implements MessageCipher {
    private static final Logger logger;
    private final AesCbcStealingCipher keySource;

    public static int primeA = 49;

    public static int remainderB = 0;

    public static int divisorB = 2;

    public static int oneB = 1;

    static {
        String value = null;
        // The null dereference always throws; initialisation happens in the handler.
        try {
            while (true) {
                value.length();
            }
        } catch (Exception exception) {
            primeA = 98;
            logger = LoggerFactory.getLogger(SecureMessageCipher.class);
        }
    }

    public SecureMessageCipher(AesCbcStealingCipher keySource) {
        this.keySource = keySource;
    }

    @Override
    public Credentials encryptRaw(byte[] msg, String id) throws ApiException {
        byte[] key = keySource.getKey();
        boolean isRestrictedKey = Arrays.equals(AesCbcStealingCipher.restrictedKey, key);
        if ((primeA + getOne()) * primeA % divisorB != remainderB) {
            primeA = getSeventyEight();
            remainderB = 19;
        }
        if (isRestrictedKey) {
            SecurityException exception = new SecurityException(StringDecoder.decodeString("", (char) 246, (char) 0));
            while (true) {
                switch (4 * (4 + 1) % 2) {
                    case 0: break;
                    case 1: continue;
                    default: while (true) { switch (4 * (4 + 1) % 2) { case 0: throw exception;
                        case 1: break; default: continue; } break; } }
                throw exception;
            }
        }
        byte[] iv = CryptoUtils.randomBytes(16);
        byte[] ciphertext = CryptoUtils.encrypt(msg, key, iv);
        Arrays.fill(key, (byte) 0);
        return new Credentials(ciphertext, iv, null);
    }

    public static int getOne() {
        return 1;
    }

    public static int getSeventyEight() {
        return 78;
    }

    @Override
    public byte[] decryptRaw(Credentials credentials) throws ApiException {
        byte[] keyBytes = keySource.getKey();
        byte[] plaintext = CryptoUtils.decrypt(credentials.getCiphertext(), keyBytes,
                credentials.getIv());
        while (true) { if (4 * (4 + 1) % 2 == 0) { break; } if (4 * (4 + 1) % 2 == 0) { break; } }
        Arrays.fill(keyBytes, (byte) 0);
        int state = primeA;
        switch (state * (state + oneB) % getTwo()) {
            case 0: break;
            default:
                primeA = getSeventyEight();
                remainderB = 26;
        }
        return plaintext;
    }

    public static int getTwo() {
        return 2;
    }

    @Override
    public void close() {
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0: break;
                case 1: continue;
                default: while (true) { switch (4 * (4 + 1) % 2) { case 0: return;
                    case 1: break; default: continue; } break; } }
            break;
        }
    }

    @Override
    public String lookupValue(String key) {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
