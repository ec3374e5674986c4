package app.keys;

import javacard.framework.AID;
import javacard.framework.Applet;

/** An applet instance known to the registry: its AID, the applet once installed, and its status fields if given. */
public final class AppletInstanceInfo {
    private final AID aid;
    private final Applet applet;
    private final ResponseFields fields;

    AppletInstanceInfo(AID aid, Applet applet, ResponseFields fields) {
        this.aid = aid;
        this.applet = applet;
        this.fields = fields;
    }

    public AID getAid() {
        return aid;
    }

    public Applet getApplet() {
        return applet;
    }

    public ResponseFields getFields() {
        return fields;
    }
}
