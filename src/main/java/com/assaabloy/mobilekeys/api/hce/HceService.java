package com.assaabloy.mobilekeys.api.hce;

import app.keys.ReaderHceService;

/** The public host-card-emulation service component; its work is the library's ReaderHceService. */
public class HceService extends ReaderHceService {
}
