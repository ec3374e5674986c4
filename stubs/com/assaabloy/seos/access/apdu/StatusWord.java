// Stand-in for the vendor's StatusWord: the ISO 7816-4 status words (SW1 SW2) that the project names.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

public enum StatusWord {
    NO_ERROR(0x9000),
    /** 61xx: SW2 more response bytes are waiting for GET RESPONSE. */
    BYTES_REMAINING(0x6100),
    WRONG_LENGTH(0x6700),
    FILE_NOT_FOUND(0x6A82),
    UNKNOWN(0x6F00);

    private final int sw;

    StatusWord(int sw) {
        this.sw = sw;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    /** The status word for SW1 SW2; 61xx is {@link #BYTES_REMAINING}, a word not listed is {@link #UNKNOWN}. */
    public static StatusWord fromBytes(byte sw1, byte sw2) {
        if (sw1 == 0x61) {
            return BYTES_REMAINING;
        }
        int value = ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
        for (StatusWord word : values()) {
            if (word.sw == value) {
                return word;
            }
        }
        return UNKNOWN;
    }
}
