/*
 * Holds a set of key blocks and a secret, passing both through ArrayUtils.copy when built and
 * again on every read.
 */
package app.keys;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class KeyData
{
    private byte[][] keyBlocks;
    private byte[] secret;

    public KeyData(byte[][] keyBlocks, byte[] secret) {
        this.keyBlocks = ArrayUtils.copy(keyBlocks);
        this.secret = ArrayUtils.copy(secret);
    }

    /**
     * With both arrays zero-length, hasKeyBlocks and hasSecret both return false.
     */
    public static KeyData empty() {
        return new KeyData(new byte[][] { }, new byte[] {});
    }

    public byte[][] getKeyBlocks() {
        return ArrayUtils.copy(keyBlocks);
    }
    public byte[] getSecret() {
        return ArrayUtils.copy(secret);
    }
    /**
     * Returns false for a null secret and for a zero-length one alike.
     */
    public boolean hasSecret() {
        return secret != null && secret.length > 0;
    }
    public boolean hasKeyBlocks() {
        return keyBlocks != null && keyBlocks.length > 0;
    }
}
