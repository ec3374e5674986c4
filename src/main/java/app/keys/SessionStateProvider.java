package app.keys;

/** The per-session state of the Java Card runtime: transaction and lock state, session objects. */
public interface SessionStateProvider {
    CryptoHolder getSession();

    StateStore getContext();

    void beginTransaction();

    void endTransaction();

    void abortTransaction();

    byte getTransactionState();

    void resetSession();

    void setLockState(byte state);

    byte getLockState();
}
