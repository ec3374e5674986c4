// Stand-in for the vendor's SecureElementListener: told when the secure element's content changed.
package com.assaabloy.mobilekeys.api.secureelement;

public interface SecureElementListener {
    void onSecureElementChange();
}
