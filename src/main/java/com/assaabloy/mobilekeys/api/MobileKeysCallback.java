package com.assaabloy.mobilekeys.api;

/** The host app's callback, handed on with a task's result. */
public interface MobileKeysCallback {
}
