// Stand-in for the vendor's HceService: the public host-card-emulation service component; its work is the library's ReaderHceService.
package com.assaabloy.mobilekeys.api.hce;

import app.keys.ReaderHceService;

public class HceService extends ReaderHceService {
}
