package com.assaabloy.mobilekeys.api;

/** What happened on a reader link. */
public enum ReaderConnectionEventType {
    OPENED, CLOSED, INFO
}
