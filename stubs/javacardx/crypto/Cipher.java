// Stand-in for the Java Card API's javacardx.crypto.Cipher: AES-CBC without padding (zero IV) on Bouncy Castle,
// keyed by the project's KeyWrapper keys.
package javacardx.crypto;

import app.keys.KeyWrapper;

import javacard.security.CryptoException;
import javacard.security.Key;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public final class Cipher {
    public static final byte ALG_AES_BLOCK_128_CBC_NOPAD = 13;
    public static final byte MODE_DECRYPT = 1;
    public static final byte MODE_ENCRYPT = 2;

    private final BlockCipher cbc = CBCBlockCipher.newInstance(AESEngine.newInstance());
    private Key key;

    private Cipher() {
    }

    public static Cipher getInstance(byte algorithm, boolean externalAccess) {
        if (algorithm != ALG_AES_BLOCK_128_CBC_NOPAD) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return new Cipher();
    }

    public void init(Key theKey, byte theMode) {
        key = theKey;
        cbc.init(theMode == MODE_ENCRYPT, ((KeyWrapper) theKey).getParameters());
    }

    /** Processes whole blocks, keeping the chaining value for the next call. */
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (key == null || inLength % 16 != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
        for (int i = 0; i < inLength; i += 16) {
            cbc.processBlock(inBuff, inOffset + i, outBuff, outOffset + i);
        }
        return inLength;
    }

    /** Processes the last blocks, then starts over from the zero IV. */
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        short length = update(inBuff, inOffset, inLength, outBuff, outOffset);
        cbc.reset();
        return length;
    }
}
