package app.keys;

import java.security.SecureRandom;

import javacard.security.CryptoException;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;

/**
 * EC generation parameters on the SEC 2 random curve of the given size: secpNNNr1 over Fp (key type 5),
 * sectNNNr1 over F2m (key type 4). A size with no such curve is refused.
 */
public final class EcParamsFactory {
    private EcParamsFactory() {
    }

    public static KeyGenerationParameters create(byte keyType, short keySize, SecureRandom random) {
        X9ECParameters curve = SECNamedCurves.getByName((keyType == 4 ? "sect" : "secp") + keySize + "r1");
        if (curve == null) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        return new ECKeyGenerationParameters(new ECDomainParameters(curve), random);
    }
}
