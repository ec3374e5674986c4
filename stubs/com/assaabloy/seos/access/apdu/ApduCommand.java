// Stand-in for the vendor's ApduCommand: an ISO 7816-4 command APDU (header CLA INS P1 P2, data, Le),
// in short or extended length form.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;

public class ApduCommand {
    /** CLA bits b4 b3: secure messaging (first interindustry class coding). */
    private static final int CLA_SECURE_MESSAGING = 0x0C;
    /** CLA bit b5: command chaining, more commands of the chain follow. */
    private static final int CLA_CHAINING = 0x10;
    private static final byte INS_SELECT = (byte) 0xA4;
    private static final byte P1_SELECT_BY_NAME = 0x04;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    /**
     * @param le expected response length (1..65536), or null when no response data is expected
     */
    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, Integer le) {
        this.header = new byte[] {cla, ins, p1, p2};
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    /** Parses a command APDU in any of the ISO 7816-4 cases (1, 2, 3, 4; short or extended). */
    public static ApduCommand parse(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            throw new IllegalArgumentException("a command needs at least CLA INS P1 P2");
        }
        int n = bytes.length;
        byte[] data = new byte[0];
        Integer le = null;
        if (n == 5) {
            le = shortLe(bytes[4]);
        } else if (n > 5 && bytes[4] != 0) {
            int lc = bytes[4] & 0xFF;
            if (n != 5 + lc && n != 6 + lc) {
                throw new IllegalArgumentException("length " + n + " does not fit Lc " + lc);
            }
            data = copy(bytes, 5, lc);
            if (n == 6 + lc) {
                le = shortLe(bytes[n - 1]);
            }
        } else if (n == 7) {
            le = extendedLe(bytes[5], bytes[6]);
        } else if (n > 7) {
            int lc = ((bytes[5] & 0xFF) << 8) | (bytes[6] & 0xFF);
            if (lc == 0 || (n != 7 + lc && n != 9 + lc)) {
                throw new IllegalArgumentException("length " + n + " does not fit extended Lc " + lc);
            }
            data = copy(bytes, 7, lc);
            if (n == 9 + lc) {
                le = extendedLe(bytes[n - 2], bytes[n - 1]);
            }
        } else if (n != 4) {
            throw new IllegalArgumentException("malformed command of length " + n);
        }
        return new ApduCommand(bytes[0], bytes[1], bytes[2], bytes[3], data, le);
    }

    private static int shortLe(byte b) {
        return b == 0 ? 256 : b & 0xFF;
    }

    private static int extendedLe(byte high, byte low) {
        int value = ((high & 0xFF) << 8) | (low & 0xFF);
        return value == 0 ? 65536 : value;
    }

    private static byte[] copy(byte[] bytes, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, from, out, 0, length);
        return out;
    }

    public byte[] toBytes() {
        boolean extended = data.length > 255 || (le != null && le > 256);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 4);
        if (data.length > 0) {
            if (extended) {
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            if (extended) {
                if (data.length == 0) {
                    out.write(0);
                }
                out.write(le >> 8);
            }
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    public byte[] getHeader() {
        return header.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    public Integer getLe() {
        return le;
    }

    /** SELECT by DF name (INS A4, P1 04): the data is the AID. */
    public boolean isSelectAid() {
        return header[1] == INS_SELECT && header[2] == P1_SELECT_BY_NAME;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & CLA_SECURE_MESSAGING) != 0;
    }

    public boolean isChained() {
        return (header[0] & CLA_CHAINING) != 0;
    }

    /** The same command without data, its CLA carrying the given secure-messaging and chaining bits. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        int cla = header[0] & ~(CLA_SECURE_MESSAGING | CLA_CHAINING);
        if (secureMessaging) {
            cla |= CLA_SECURE_MESSAGING;
        }
        if (chained) {
            cla |= CLA_CHAINING;
        }
        return new ApduCommand((byte) cla, header[1], header[2], header[3], null, le);
    }
}
