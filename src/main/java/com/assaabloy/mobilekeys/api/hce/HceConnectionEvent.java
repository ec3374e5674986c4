/*
 * Holds one NFC link event's type, reason code and info type, fixed at construction.
 */
package com.assaabloy.mobilekeys.api.hce;

import app.keys.ReaderConnection;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** An event of an NFC reader link. */
public class HceConnectionEvent {
    private final ReaderConnectionEventType type;
    private final int reason;
    private final ReaderConnectionInfoType infoType;

    public HceConnectionEvent(ReaderConnection connection, ReaderConnectionEventType type, int reason,
                              ReaderConnectionInfoType infoType) {
        this.type = type;
        this.reason = reason;
        this.infoType = infoType;
    }

    @Override
    public String toString() {
        // Joins the three values with spaces, so CLOSED, 2 and INFO_NO_INFO give "CLOSED 2
        // INFO_NO_INFO"; a null field prints as "null".
        return type + " " + reason + " " + infoType;
    }
}
