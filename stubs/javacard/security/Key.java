// Stand-in for the Java Card API's javacard.security.Key.
package javacard.security;

public interface Key {
    byte getType();

    short getSize();
}
