package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;

/** The keys interface that opens a session onto the secure element. */
public interface MobileKeys {
    ReaderSession openReaderSession() throws MobileKeysException;

    void scheduleReadback();
}
