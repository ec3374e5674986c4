package app.keys;

import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;

/** DSA generation parameters: a new domain (p, q, g) with p of the given size. */
public final class DsaParamsFactory {
    private DsaParamsFactory() {
    }

    public static KeyGenerationParameters create(short keySize, SecureRandom random) {
        DSAParametersGenerator generator = new DSAParametersGenerator();
        generator.init(keySize, RsaParamsFactory.CERTAINTY, random);
        return new DSAKeyGenerationParameters(random, generator.generateParameters());
    }
}
