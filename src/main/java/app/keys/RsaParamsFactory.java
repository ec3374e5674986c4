/*
 * Builds Bouncy Castle RSA key generation parameters from a caller's modulus size and random
 * source, with a fixed public exponent and prime certainty.
 */
package app.keys;

import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

/** RSA generation parameters: exponent 65537 and the given modulus size. */
public final class RsaParamsFactory {
    /**
     * Bouncy Castle accepts a generated prime once the chance that it is composite is at most
     * 2^-80.
     */
    static final int CERTAINTY = 80;

    private RsaParamsFactory() {
    }

    /**
     * keySize is a short, widened to the int bit length, so sizes above 32767 cannot be requested.
     */
    public static KeyGenerationParameters create(short keySize, SecureRandom random) {
        return new RSAKeyGenerationParameters(RSAKeyGenParameterSpec.F4, random, keySize, CERTAINTY);
    }
}
