package app.keys;

import javacard.framework.ISOException;

/** Guards reads of the storage: refused while the session is locked. */
public final class Integrity {
    static final short SW_SESSION_LOCKED = (short) 0x6985;

    private Integrity() {
    }

    public static void check() {
        if (AppletRegistry.getInstance().getSessionState().getLockState() != 0) {
            ISOException.throwIt(SW_SESSION_LOCKED);
        }
    }
}
