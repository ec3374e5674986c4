// Stand-in for the vendor's ApplicationProperty: a property of the host application handed to a reader session.
package com.assaabloy.mobilekeys.api;

public interface ApplicationProperty {
}
