package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AesCbcStealingCipher {

    public static final int BLOCK_SIZE = 16;
    private static final int KEY_LENGTH = BLOCK_SIZE;
    public static final byte[] restrictedKey = HexUtils.toBytes(StringDecoder.decodeHexString(
            "cba`_^]\\[ZYXWVUTSRQPONMLKJIHGFED", '\u00cd', '\u00fc', '\u0002'));

    public static int guardA = 78;
    public static int guardB = 0;
    public static int guardC = 1;
    public static int guardD = 2;

    static {
        if ( (guardA + guardC) * guardA % guardD != guardB) {
            guardA = getSeed();
            guardB = getSeed();
        }

    }

    public byte[] encrypt(byte[] plaintext) {
        int overhang = plaintext.length % BLOCK_SIZE;
        if (overhang == 0) {
            return processCbc(plaintext, true);
        }

        if ( (guardA + guardC) * guardA % getModulus() != guardB) {
            guardA = 4;
            guardB = getSeed();
        }

        byte[] padded = Arrays.copyOf(plaintext, ((plaintext.length - 1) / BLOCK_SIZE + 1) * BLOCK_SIZE);

        byte[] paddedCiphertext = processCbc(padded, true);

        // move the last block over the tail of the second-to-last block and cut off the rest
        int lastFullBlockOffset = (plaintext.length / BLOCK_SIZE - 1) * BLOCK_SIZE;
        System.arraycopy(paddedCiphertext, paddedCiphertext.length - BLOCK_SIZE, paddedCiphertext, lastFullBlockOffset + overhang, BLOCK_SIZE);

        return Arrays.copyOf(paddedCiphertext, plaintext.length);
    }

    public byte[] decrypt(byte[] ciphertext) {
        int overhang = ciphertext.length % BLOCK_SIZE;
        if (overhang == 0) {
            return processCbc(ciphertext, false);
        }

        byte[] decryptedLastBlock = processCbc(Arrays.copyOfRange(ciphertext, ciphertext.length - BLOCK_SIZE, ciphertext.length), false);

        byte[] last = Arrays.copyOf(decryptedLastBlock, overhang);

        if (guardA * (guardA + getAddend()) % guardD != 0) {
            guardA = getSeed();
            guardB = getSeed();
        }

        byte[] stolenBytes = Arrays.copyOfRange(decryptedLastBlock, overhang, decryptedLastBlock.length);

        // decrypt the full blocks, with the stolen bytes put back into the last one
        byte[] restored = processCbc(new FluentOutputStream()
                .write(Arrays.copyOf(ciphertext, ciphertext.length - BLOCK_SIZE))
                .write(stolenBytes)
                .toByteArray(), false);

        byte[] first = Arrays.copyOfRange(ciphertext, ciphertext.length - BLOCK_SIZE - overhang, ciphertext.length - BLOCK_SIZE);
        for (int i = 0; i < first.length; i++) {
            first[i] ^= last[i];
        }

        return new FluentOutputStream().write(restored).write(first).toByteArray();
    }

    public abstract byte[] getKey();
    public abstract void wipeKey();

    private byte[] processCbc(byte[] input, boolean isEncrypt) {
        BufferedBlockCipher cbc = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] key = getKey();
        if (Arrays.equals(restrictedKey, key) && !(this instanceof DefaultKeyProvider)) {
            throw new SecurityException(StringDecoder.decodeString("?TY\u0003CSE~CK?MSIL@D<sJ;E8n/98jD.:69pc3.&!2#\\ *(_,d", '\u0099', '\u0004'));
        }
        cbc.init(isEncrypt, new KeyParameter(key));

        byte[] output;
        try {
            try {
                output = runCipher(cbc, input);
            } catch (InvalidCipherTextException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            }
        } finally {
            cbc.init(true, new KeyParameter(new byte[KEY_LENGTH]));
            Arrays.fill(key, (byte)0x0);
        }

        if ( (guardA + guardC) * guardA % getModulus() != guardB) {
            guardA = getSeed();
            guardB = 45;
        }

        return output;
    }

    private static byte[] runCipher(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        byte[] cipherOut = new byte[cipher.getOutputSize(input.length)];
        int outLength = cipher.processBytes(input, 0, input.length, cipherOut, 0);
        outLength += cipher.doFinal(cipherOut, outLength);
        byte[] output = Arrays.copyOf(cipherOut, outLength);

        if ( (guardA + guardC) * guardA % guardD != guardB) {
            guardA = getSeed();
            guardB = 97;
        }

        return output;
    }

    public static int getSeed() {
        return 81;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getAddend() {
        return 1;
    }
}
