/*
 * Supplies a fresh 16-byte key each call and keeps nothing to wipe.
 */
package app.keys;

public class DefaultKeyProvider extends KeyProvider
{
    @Override
    public byte[] getKey() {
        return new byte[16];
    }

    @Override
    public void wipeKey() {
        // Nothing
    }

}
