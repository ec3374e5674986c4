package app.keys;

public interface ResponseFields {
    byte getFlags();

    byte[] getData();

    byte getStatusByte();

    byte getType();

    byte getMode();

    int getRetryCount();

    short getSize();
}
