// Stand-in for the Java Card API's javacard.framework.APDU: the command buffer handed to Applet.process,
// and the protocol byte the runtime was started with (setProtocol is this runtime's own member).
package javacard.framework;

public final class APDU {
    private static byte protocol;

    private final byte[] buffer;

    public APDU(byte[] command) {
        buffer = command.clone();
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public static void setProtocol(byte value) {
        protocol = value;
    }
}
