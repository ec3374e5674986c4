// Stand-in for the vendor's AsynchronousUninstallParameters: the options of an uninstall (none are read).
package com.assaabloy.mobilekeys.api.secureelement;

public class AsynchronousUninstallParameters {
}
