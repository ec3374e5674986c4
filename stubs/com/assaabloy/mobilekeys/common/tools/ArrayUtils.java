// Stand-in for the vendor's ArrayUtils: null-safe copies of byte arrays.
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    /** Deep copy: the outer array and each inner array. */
    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        byte[][] out = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            out[i] = copy(arrays[i]);
        }
        return out;
    }
}
