// Stand-in for the Java Card API's javacard.framework.CardRuntimeException: a runtime exception with a reason code.
package javacard.framework;

public class CardRuntimeException extends RuntimeException {
    private final short reason;

    public CardRuntimeException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
