package com.assaabloy.mobilekeys.api.hce;

/** Settings of the NFC (host card emulation) link. */
public class NfcParameters {
    private final boolean attemptNfcWithScreenOff;

    public NfcParameters(boolean attemptNfcWithScreenOff) {
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }
}
