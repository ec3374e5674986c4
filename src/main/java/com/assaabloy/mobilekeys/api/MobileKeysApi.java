/*
 * Holds the process-wide library objects. The host app calls initialize with a Context, which
 * builds the reader connection controller and the MobileKeys implementation; the getters then hand
 * out those same instances. Before initialize has succeeded, both getters return null.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import app.keys.MobileKeysImpl;
import app.keys.ReaderConfig;
import app.keys.ReaderNetworkController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

/** The singleton that the host app initialises once and the services read. */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /** Creates the library's object graph; later calls keep the first one. */
    public synchronized void initialize(Context context) {
        // Only mobileKeys is tested, and it is set last, so if building the controller or
        // MobileKeysImpl throws, the API stays uninitialised and a later call builds everything
        // again.
        if (isInitialized()) {
            return;
        }
        // NFC with the screen off is disabled, scanning starts in the default CENTRAL mode, and
        // the network connection and packet timeouts are 5000 ms each.
        readerConnectionController = new ReaderConnectionController(new NfcParameters(false), new ScanConfiguration(),
                new ReaderNetworkController(new NetworkParameters(5000, 5000), ReaderConfig.fromContext(context)));
        mobileKeys = new MobileKeysImpl();
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
