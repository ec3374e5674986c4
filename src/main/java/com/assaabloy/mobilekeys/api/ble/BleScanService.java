package com.assaabloy.mobilekeys.api.ble;

import app.keys.AbstractScanService;

/** The Bluetooth LE scan service that the host app starts (named in the manifest). */
public class BleScanService extends AbstractScanService {
}
