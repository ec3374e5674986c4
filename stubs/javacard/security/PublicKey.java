// Stand-in for the Java Card API's javacard.security.PublicKey.
package javacard.security;

public interface PublicKey extends Key {
}
