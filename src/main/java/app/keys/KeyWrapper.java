package app.keys;

import javacard.security.Key;

import org.bouncycastle.crypto.CipherParameters;

/**
 * A key built by KeyBuilder: its type and size, and the Bouncy Castle parameters that hold its value.
 */
public class KeyWrapper implements Key {
    private final byte type;
    private final short size;
    private CipherParameters parameters;

    public KeyWrapper(byte type, short size) {
        this.type = type;
        this.size = size;
    }

    public void setKey(CipherParameters parameters) {
        this.parameters = parameters;
    }

    /** The key value, or null while the key is not set. */
    public CipherParameters getParameters() {
        return parameters;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public short getSize() {
        return size;
    }
}
