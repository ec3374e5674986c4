// Stand-in for the vendor's SeosConstants: the storage applet's AID. The value here is a made-up
// proprietary (unregistered, 'F' category of ISO 7816-5) AID; the real one is not known to the project.
package com.assaabloy.seos.access.util;

public final class SeosConstants {
    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x6B, 0x65, 0x79, 0x73, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}
