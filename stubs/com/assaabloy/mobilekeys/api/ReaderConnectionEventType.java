// Stand-in for the vendor's ReaderConnectionEventType: what happened on a reader link.
package com.assaabloy.mobilekeys.api;

public enum ReaderConnectionEventType {
    OPENED, CLOSED, INFO
}
