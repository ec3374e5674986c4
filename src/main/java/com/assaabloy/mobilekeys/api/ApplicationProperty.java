package com.assaabloy.mobilekeys.api;

/** A property of the host application handed to a reader session. */
public interface ApplicationProperty {
}
