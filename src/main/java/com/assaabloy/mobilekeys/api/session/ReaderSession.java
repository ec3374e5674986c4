package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A session that answers a reader's commands. */
public interface ReaderSession extends Closeable {
    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    @Override
    void close();
}
