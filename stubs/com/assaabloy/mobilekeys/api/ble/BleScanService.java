// Stand-in for the vendor's BleScanService: the Bluetooth LE scan service that the host app starts (named in the manifest).
package com.assaabloy.mobilekeys.api.ble;

import app.keys.AbstractScanService;

public class BleScanService extends AbstractScanService {
}
