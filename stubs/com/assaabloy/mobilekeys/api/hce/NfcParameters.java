// Stand-in for the vendor's NfcParameters: settings of the NFC (host card emulation) link.
package com.assaabloy.mobilekeys.api.hce;

public class NfcParameters {
    private final boolean attemptNfcWithScreenOff;

    public NfcParameters(boolean attemptNfcWithScreenOff) {
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }
}
