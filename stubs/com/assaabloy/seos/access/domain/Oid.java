// Stand-in for the vendor's Oid: an object identifier data object (tag 06, DER-encoded arcs as value).
package com.assaabloy.seos.access.domain;

public class Oid extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0x06);

    public Oid(byte[] value) {
        super(TAG, value);
    }
}
