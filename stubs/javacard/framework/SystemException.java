// Stand-in for the Java Card API's javacard.framework.SystemException.
package javacard.framework;

public class SystemException extends CardRuntimeException {
    public static final short ILLEGAL_VALUE = 1;
    public static final short ILLEGAL_AID = 4;

    public SystemException(short reason) {
        super(reason);
    }

    /**
     * Each call throws a new exception, unlike Java Card, which throws one instance that the
     * runtime owns and reuses.
     */
    public static void throwIt(short reason) {
        throw new SystemException(reason);
    }
}
