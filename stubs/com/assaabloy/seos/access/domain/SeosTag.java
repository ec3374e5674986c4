// Stand-in for the vendor's SeosTag: a BER-TLV tag (one or more bytes, held as a number).
package com.assaabloy.seos.access.domain;

public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    /** The tag's bytes, most significant first. */
    byte[] encode() {
        int size = tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (tag >> (8 * (size - 1 - i)));
        }
        return out;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SeosTag && ((SeosTag) other).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return Integer.toHexString(tag);
    }
}
