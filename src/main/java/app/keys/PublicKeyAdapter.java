package app.keys;

import java.security.SecureRandom;

import javacard.security.PublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * A public key built by KeyBuilder. Once set, it gives the generation parameters for a new pair of the
 * same kind (RSA exponent and size, DSA domain, EC curve).
 */
public class PublicKeyAdapter extends KeyWrapper implements PublicKey {

    public PublicKeyAdapter(byte type, short size) {
        super(type, size);
    }

    /** Returns null while the key is not set. */
    public KeyGenerationParameters createParams(SecureRandom random) {
        CipherParameters key = getParameters();
        if (key instanceof RSAKeyParameters) {
            return new RSAKeyGenerationParameters(((RSAKeyParameters) key).getExponent(), random, getSize(),
                    RsaParamsFactory.CERTAINTY);
        }
        if (key instanceof DSAPublicKeyParameters) {
            return new DSAKeyGenerationParameters(random, ((DSAPublicKeyParameters) key).getParameters());
        }
        if (key instanceof ECPublicKeyParameters) {
            return new ECKeyGenerationParameters(((ECPublicKeyParameters) key).getParameters(), random);
        }
        return null;
    }
}
