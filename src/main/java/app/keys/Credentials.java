package app.keys;

import org.bouncycastle.util.encoders.Base64;

/**
 * An encrypted message: its ciphertext, the IV it was encrypted with and the id of the key (null when the store has
 * one key only). In the preferences both byte arrays are kept as Base64 text.
 */
public final class Credentials {

    /** The preference slot that a pair of texts belongs to; both slots use the same encoding. */
    public enum Kind { PRIMARY, SECONDARY }

    private final byte[] ciphertext;
    private final byte[] iv;
    private final String keyId;

    public Credentials(byte[] ciphertext, byte[] iv, String keyId) {
        this.ciphertext = ciphertext;
        this.iv = iv;
        this.keyId = keyId;
    }

    /** Credentials read back from the Base64 texts of one slot. */
    public Credentials(String ciphertext, Kind ciphertextKind, String iv, Kind ivKind, String keyId) {
        this(Base64.decode(ciphertext), Base64.decode(iv), keyId);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getIv() {
        return iv;
    }

    /** The ciphertext as the text stored in the slot of the given kind. */
    public String ciphertextFor(Kind kind) {
        return Base64.toBase64String(ciphertext);
    }

    /** The IV as the text stored in the slot of the given kind. */
    public String ivFor(Kind kind) {
        return Base64.toBase64String(iv);
    }

    /** The key id, stored as it is. */
    public String getKeyId() {
        return keyId;
    }

    /** The ciphertext text of the secondary slot. */
    public String secondaryCiphertext() {
        return ciphertextFor(Kind.SECONDARY);
    }

    /** The IV text of the secondary slot. */
    public String secondaryIv() {
        return ivFor(Kind.SECONDARY);
    }
}
