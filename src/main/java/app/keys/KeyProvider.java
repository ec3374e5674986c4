package app.keys;

/** Base of the classes that hand out the AES key for {@link AesCbcStealingCipher}. */
public abstract class KeyProvider extends AesCbcStealingCipher {
}
