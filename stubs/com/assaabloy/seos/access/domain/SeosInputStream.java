// Stand-in for the vendor's SeosInputStream: reads BER-TLV data objects one after another.
package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.Arrays;

public class SeosInputStream {
    private final byte[] bytes;
    private int position;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The next object (an {@link Oid} for tag 06), or null at the end; IOException if the TLV is cut short. */
    public SeosObject readObject() throws IOException {
        if (position >= bytes.length) {
            return null;
        }
        int tag = next();
        if ((tag & 0x1F) == 0x1F) {
            int b;
            do {
                b = next();
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = next();
        if (length == 0x81) {
            length = next();
        } else if (length == 0x82) {
            length = (next() << 8) | next();
        } else if (length > 0x7F) {
            throw new IOException("unsupported length form " + Integer.toHexString(length));
        }
        if (position + length > bytes.length) {
            throw new IOException("value runs past the end of the data");
        }
        byte[] value = Arrays.copyOfRange(bytes, position, position + length);
        position += length;
        return tag == 0x06 ? new Oid(value) : new SeosObject(new SeosTag(tag), value);
    }

    private int next() throws IOException {
        if (position >= bytes.length) {
            throw new IOException("data ends inside a TLV");
        }
        return bytes[position++] & 0xFF;
    }
}
