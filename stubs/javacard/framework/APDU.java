// Stand-in for the Java Card API's javacard.framework.APDU: the command buffer handed to Applet.process, with room
// for a short response, and the protocol byte the runtime was started with (setProtocol and getOutgoingData are this
// runtime's own members).
package javacard.framework;

import java.util.Arrays;

public final class APDU {
    /** A short command: header, Lc, 255 data bytes and Le. */
    private static final int BUFFER_SIZE = 261;

    private static byte protocol;

    private final byte[] buffer;
    private byte[] outgoing = new byte[0];

    public APDU(byte[] command) {
        buffer = Arrays.copyOf(command, Math.max(command.length, BUFFER_SIZE));
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** Sends len bytes of the buffer from bOff as the response data. */
    public void setOutgoingAndSend(short bOff, short len) {
        outgoing = Arrays.copyOfRange(buffer, bOff, bOff + len);
    }

    /** The response data the applet sent, none if it sent nothing. */
    public byte[] getOutgoingData() {
        return outgoing;
    }

    public static void setProtocol(byte value) {
        protocol = value;
    }
}
