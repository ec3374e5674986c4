// Stand-in for the Java Card API's javacard.security.CryptoException.
package javacard.security;

import javacard.framework.CardRuntimeException;

public class CryptoException extends CardRuntimeException {
    public static final short ILLEGAL_VALUE = 1;
    public static final short NO_SUCH_ALGORITHM = 3;
    public static final short ILLEGAL_USE = 5;

    public CryptoException(short reason) {
        super(reason);
    }

    /**
     * Each call throws a new exception, unlike Java Card, which throws one instance that the
     * runtime owns and reuses.
     */
    public static void throwIt(short reason) {
        throw new CryptoException(reason);
    }
}
