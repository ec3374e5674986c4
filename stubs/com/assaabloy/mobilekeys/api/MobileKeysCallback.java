// Stand-in for the vendor's MobileKeysCallback: the host app's callback, handed on with a task's result.
package com.assaabloy.mobilekeys.api;

public interface MobileKeysCallback {
}
