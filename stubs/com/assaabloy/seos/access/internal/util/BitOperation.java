// Stand-in for the vendor's BitOperation: bit tests on a byte.
package com.assaabloy.seos.access.internal.util;

public final class BitOperation {
    private BitOperation() {
    }

    /** True if bit {@code bit} (0 = least significant) of {@code value} is set. */
    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) != 0;
    }
}
