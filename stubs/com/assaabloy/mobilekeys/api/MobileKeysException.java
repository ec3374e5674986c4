// Stand-in for the vendor's MobileKeysException: the checked error of MobileKeys calls.
package com.assaabloy.mobilekeys.api;

public class MobileKeysException extends Exception {
}
