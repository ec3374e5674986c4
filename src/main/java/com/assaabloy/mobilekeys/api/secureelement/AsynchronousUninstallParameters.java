package com.assaabloy.mobilekeys.api.secureelement;

/** The options of an uninstall (none are read). */
public class AsynchronousUninstallParameters {
}
