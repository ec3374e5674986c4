// Stand-in for the Java Card API's javacard.framework.Applet: register() records the instance in the
// project's AppletRegistry.
package javacard.framework;

import app.keys.AppletRegistry;

public abstract class Applet {
    protected Applet() {
    }

    public abstract void process(APDU apdu) throws ISOException;

    protected final void register(byte[] bArray, short bOffset, byte bLength) {
        AppletRegistry.getInstance().register(new AID(bArray, bOffset, bLength), this);
    }

    public Shareable getShareableInterfaceObject(AID clientAID, byte parameter) {
        return null;
    }
}
