/*
 * Hooks a connection calls to load, save and clear chunk data.
 */
package app.keys;

public interface SessionCallbacks {
    KeyData loadChunks();

    /**
     * Returning true makes close notify the registered listeners.
     */
    boolean persistChunks(byte[][] buffers);

    void reset();
}
