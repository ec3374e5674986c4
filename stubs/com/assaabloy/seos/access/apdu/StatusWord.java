// Stand-in for the vendor's StatusWord: an ISO 7816-4 status word (SW1 SW2), kept as it came, with the words
// that the project names.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord(0x9000);
    /** 61xx: SW2 more response bytes are waiting for GET RESPONSE. */
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x6100);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x6700);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F00);

    private final int sw;

    private StatusWord(int sw) {
        this.sw = sw;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    /** The status word SW1 SW2, whether the project names it or not. */
    public static StatusWord fromBytes(byte sw1, byte sw2) {
        return new StatusWord(((sw1 & 0xFF) << 8) | (sw2 & 0xFF));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StatusWord && ((StatusWord) other).sw == sw;
    }

    @Override
    public int hashCode() {
        return sw;
    }
}
