// Stand-in for the Java Card API's javacard.security.PrivateKey.
package javacard.security;

public interface PrivateKey extends Key {
}
