package com.assaabloy.mobilekeys.api;

/** The checked error of MobileKeys calls. */
public class MobileKeysException extends Exception {
}
