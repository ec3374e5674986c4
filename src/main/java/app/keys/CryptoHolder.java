package app.keys;

/** The session objects of one thread; the runtime keeps one per thread and holds nothing in it yet. */
public final class CryptoHolder {
    public void clear() {
        // nothing is held between sessions yet
    }
}
