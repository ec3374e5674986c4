// Stand-in for the Java Card API's javacard.security.AESKey.
package javacard.security;

public interface AESKey extends Key {
    void setKey(byte[] keyData, short kOff);

    byte getKey(byte[] keyData, short kOff);
}
