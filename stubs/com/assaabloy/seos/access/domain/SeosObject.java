// Stand-in for the vendor's SeosObject: one BER-TLV data object (tag and value).
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a tag and a copy of the value, and encodes them as tag, length and value.
 */
public class SeosObject {
    private final SeosTag tag;
    private final byte[] data;

    public SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data.clone();
    }

    /** Tag, DER length and value. */
    public byte[] tlvEncode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = tag.encode();
        out.write(tagBytes, 0, tagBytes.length);
        int length = data.length;
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 0x7F) {
            out.write(0x81);
        }
        out.write(length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
