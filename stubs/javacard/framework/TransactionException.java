// Stand-in for the Java Card API's javacard.framework.TransactionException.
package javacard.framework;

public class TransactionException extends CardRuntimeException {
    public TransactionException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new TransactionException(reason);
    }
}
