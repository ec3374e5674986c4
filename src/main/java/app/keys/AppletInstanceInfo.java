package app.keys;

import javacard.framework.Applet;

/** An applet instance known to the registry: the applet once installed. */
public final class AppletInstanceInfo {
    private final Applet applet;

    AppletInstanceInfo(Applet applet) {
        this.applet = applet;
    }

    public Applet getApplet() {
        return applet;
    }
}
