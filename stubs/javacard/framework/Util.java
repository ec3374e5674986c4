// Stand-in for the Java Card API's javacard.framework.Util: array copy, fill, compare and big-endian shorts.
package javacard.framework;

public final class Util {
    private Util() {
    }

    /**
     * This stub copies without atomicity, unlike Java Card, where arrayCopy into a persistent
     * array is atomic.
     */
    public static short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        return arrayCopyNonAtomic(src, srcOff, dest, destOff, length);
    }

    public static short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    public static short arrayFillNonAtomic(byte[] bArray, short bOff, short bLen, byte bValue) {
        java.util.Arrays.fill(bArray, bOff, bOff + bLen, bValue);
        return (short) (bOff + bLen);
    }

    /** Returns 0 when equal, -1 when the first differing byte of src is smaller (unsigned), 1 otherwise. */
    public static byte arrayCompare(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        for (int i = 0; i < length; i++) {
            int a = src[srcOff + i] & 0xFF;
            int b = dest[destOff + i] & 0xFF;
            if (a != b) {
                return (byte) (a < b ? -1 : 1);
            }
        }
        return 0;
    }

    public static short getShort(byte[] bArray, short bOff) {
        return (short) (((bArray[bOff] & 0xFF) << 8) | (bArray[bOff + 1] & 0xFF));
    }

    public static short setShort(byte[] bArray, short bOff, short sValue) {
        bArray[bOff] = (byte) (sValue >> 8);
        bArray[bOff + 1] = (byte) sValue;
        return (short) (bOff + 2);
    }
}
