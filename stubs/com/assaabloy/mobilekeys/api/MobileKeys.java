// Stand-in for the vendor's MobileKeys: the keys interface that opens a session onto the secure element.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;

public interface MobileKeys {
    ReaderSession openReaderSession() throws MobileKeysException;

    void scheduleReadback();
}
