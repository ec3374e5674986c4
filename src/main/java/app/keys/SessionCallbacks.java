package app.keys;

public interface SessionCallbacks {
    KeyData openSender();

    boolean persistChunks(byte[][] buffers);

    void reset();
}
