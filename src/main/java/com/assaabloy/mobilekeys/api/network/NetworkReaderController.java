package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/** Opens a session with a reader reached over the network. */
public interface NetworkReaderController {
    NetworkParameters networkConfiguration();

    void openNetworkReader(Uri uri);

    boolean openNetworkReaderSynchronous(Uri uri);
}
