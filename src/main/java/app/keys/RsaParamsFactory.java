package app.keys;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

/** RSA generation parameters: exponent 65537 and the given modulus size. */
public final class RsaParamsFactory {
    static final int CERTAINTY = 80;

    private RsaParamsFactory() {
    }

    public static KeyGenerationParameters create(short keySize, SecureRandom random) {
        return new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, keySize, CERTAINTY);
    }
}
