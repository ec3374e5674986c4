/*
 * Bundles the settings of the three reader links, NFC, Bluetooth LE scanning and network, fixed at
 * construction and returned by plain getters.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

/** The settings of the NFC, Bluetooth and network reader links. */
public class ReaderConnectionController {
    private final NfcParameters nfcParameters;
    /**
     * ScanConfiguration is mutable: its Bluetooth mode can change after this holder is built, and
     * every caller of the getter sees the same instance and so the change.
     */
    private final ScanConfiguration scanConfiguration;
    private final NetworkReaderController networkReaderController;

    /**
     * No argument is checked, so a null one is stored and its getter then returns null.
     */
    public ReaderConnectionController(NfcParameters nfcParameters, ScanConfiguration scanConfiguration,
                                      NetworkReaderController networkReaderController) {
        this.nfcParameters = nfcParameters;
        this.scanConfiguration = scanConfiguration;
        this.networkReaderController = networkReaderController;
    }

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public NetworkReaderController getNetworkReaderController() {
        return networkReaderController;
    }
}
