// Stand-in for the Java Card API's javacard.framework.ISOException: carries an ISO 7816 status word.
package javacard.framework;

public class ISOException extends CardRuntimeException {
    public ISOException(short sw) {
        super(sw);
    }

    public static void throwIt(short sw) {
        throw new ISOException(sw);
    }
}
