// Stand-in for the Java Card API's javacard.security.KeyBuilder: builds the project's KeyWrapper keys,
// which hold Bouncy Castle parameters.
package javacard.security;

import app.keys.KeyWrapper;
import app.keys.PublicKeyAdapter;

import org.bouncycastle.crypto.params.KeyParameter;

public final class KeyBuilder {
    public static final byte TYPE_RSA_PUBLIC = 4;
    public static final byte TYPE_RSA_PRIVATE = 5;
    public static final byte TYPE_RSA_CRT_PRIVATE = 6;
    public static final byte TYPE_DSA_PUBLIC = 7;
    public static final byte TYPE_DSA_PRIVATE = 8;
    public static final byte TYPE_EC_F2M_PUBLIC = 9;
    public static final byte TYPE_EC_F2M_PRIVATE = 10;
    public static final byte TYPE_EC_FP_PUBLIC = 11;
    public static final byte TYPE_EC_FP_PRIVATE = 12;
    public static final byte TYPE_AES = 15;
    public static final short LENGTH_AES_128 = 128;

    private KeyBuilder() {
    }

    /**
     * The key length is never checked and keyEncryption is ignored here; Java Card throws
     * NO_SUCH_ALGORITHM for an unsupported length.
     */
    public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) {
        switch (keyType) {
            case TYPE_RSA_PUBLIC:
            case TYPE_DSA_PUBLIC:
            case TYPE_EC_F2M_PUBLIC:
            case TYPE_EC_FP_PUBLIC:
                return new PublicKeyAdapter(keyType, keyLength);
            // Every private type here gives a key implementing only PrivateKey; Java Card returns
            // the type's own interface, such as RSAPrivateKey.
            case TYPE_RSA_PRIVATE:
            case TYPE_RSA_CRT_PRIVATE:
            case TYPE_DSA_PRIVATE:
            case TYPE_EC_F2M_PRIVATE:
            case TYPE_EC_FP_PRIVATE:
                return new AsymmetricPrivateKey(keyType, keyLength);
            case TYPE_AES:
                return new AesKey(keyType, keyLength);
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    private static final class AsymmetricPrivateKey extends KeyWrapper implements PrivateKey {
        AsymmetricPrivateKey(byte type, short size) {
            super(type, size);
        }
    }

    private static final class AesKey extends KeyWrapper implements AESKey {
        AesKey(byte type, short size) {
            super(type, size);
        }

        @Override
        public void setKey(byte[] keyData, short kOff) {
            setKey(new KeyParameter(keyData, kOff, getSize() / 8));
        }

        @Override
        public byte getKey(byte[] keyData, short kOff) {
            byte[] key = ((KeyParameter) getParameters()).getKey();
            System.arraycopy(key, 0, keyData, kOff, key.length);
            return (byte) key.length;
        }
    }
}
