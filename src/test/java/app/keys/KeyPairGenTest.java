/*
 * Tests for the key pair generator built on Bouncy Castle parameters. They cover RSA, RSA-CRT,
 * DSA, EC over prime and binary fields, and the refusal of unknown types and unsupported sizes.
 * Generated keys are unwrapped through KeyWrapper to their library parameter objects, so sizes,
 * shared domains and field types can be checked directly.
 */
package app.keys;

import static org.junit.Assert.*;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.PrivateKey;

import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.junit.Test;

public class KeyPairGenTest {

    /**
     * Builds a generator from a numeric type code and bit size and generates one pair. In these
     * tests 1 and 2 give RSA, 3 gives DSA, and 4 and 5 give EC.
     */
    private static KeyPairGen generate(int type, int size) {
        KeyPairGen gen = new KeyPairGen((byte) type, (short) size);
        gen.generateKeyPair();
        return gen;
    }

    private static Object value(Object key) {
        return ((KeyWrapper) key).getParameters();
    }

    @Test
    public void generatesRsaAndRsaCrtPairs() {
        KeyPairGen rsa = generate(1, 512);
        RSAKeyParameters pub = (RSAKeyParameters) value(rsa.getPublicKey());
        assertEquals(512, pub.getModulus().bitLength());
        // The public and private RSA keys share the modulus.
        assertEquals(pub.getModulus(), ((RSAKeyParameters) value(rsa.getPrivateKey())).getModulus());
        KeyPairGen crt = generate(2, 512);
        assertEquals(KeyBuilder.TYPE_RSA_CRT_PRIVATE, crt.getPrivateKey().getType());
        assertTrue(value(crt.getPrivateKey()) instanceof RSAPrivateCrtKeyParameters);
        // Given only a 512-bit RSA private key object and no public key, generation still yields a
        // 512-bit public modulus.
        KeyPairGen fromPrivate = new KeyPairGen(null, (PrivateKey) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_PRIVATE, (short) 512, false));
        fromPrivate.generateKeyPair();
        assertEquals(512, ((RSAKeyParameters) value(fromPrivate.getPublicKey())).getModulus().bitLength());
    }

    @Test
    public void generatesDsaInItsSizesAndReusesTheDomain() {
        KeyPairGen dsa = generate(3, 512);
        DSAPublicKeyParameters first = (DSAPublicKeyParameters) value(dsa.getPublicKey());
        assertEquals(512, first.getParameters().getP().bitLength());
        // Generating again keeps the DSA domain, the same p, but produces a new public value y.
        dsa.generateKeyPair();
        DSAPublicKeyParameters second = (DSAPublicKeyParameters) value(dsa.getPublicKey());
        assertEquals(first.getParameters().getP(), second.getParameters().getP());
        assertNotEquals(first.getY(), second.getY());
        try {
            // 800 bits is not an accepted DSA size, so generation fails with ILLEGAL_VALUE.
            generate(3, 800);
            fail();
        } catch (CryptoException e) {
            assertEquals(CryptoException.ILLEGAL_VALUE, e.getReason());
        }
    }

    @Test
    public void generatesEcOverFpAndF2m() {
        ECPrivateKeyParameters fp = (ECPrivateKeyParameters) value(generate(5, 256).getPrivateKey());
        assertEquals(256, fp.getParameters().getCurve().getField().getCharacteristic().bitLength());
        // The binary-field curve has characteristic 2, unlike the 256-bit prime of the Fp curve.
        ECPrivateKeyParameters f2m = (ECPrivateKeyParameters) value(generate(4, 163).getPrivateKey());
        assertEquals(2, f2m.getParameters().getCurve().getField().getCharacteristic().intValue());
    }

    @Test
    public void refusesUnknownKeyTypes() {
        try {
            // Type code 9 is refused in the constructor with NO_SUCH_ALGORITHM.
            new KeyPairGen((byte) 9, (short) 512);
            fail();
        } catch (CryptoException e) {
            assertEquals(CryptoException.NO_SUCH_ALGORITHM, e.getReason());
        }
    }
}
