// Stand-in for the Java Card API's javacard.framework.AID: an application identifier held as bytes.
package javacard.framework;

import java.util.Arrays;

public final class AID {
    private final byte[] bytes;

    public AID(byte[] bArray, short offset, byte length) {
        bytes = Arrays.copyOfRange(bArray, offset, offset + length);
    }

    /** Copies the AID bytes to dest and returns their count. */
    public byte getBytes(byte[] dest, short offset) {
        System.arraycopy(bytes, 0, dest, offset, bytes.length);
        return (byte) bytes.length;
    }

    public boolean equals(byte[] bArray, short offset, byte length) {
        return length == bytes.length
                && Arrays.equals(bytes, Arrays.copyOfRange(bArray, offset, offset + length));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AID && Arrays.equals(bytes, ((AID) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
