// Stand-in for the Java Card API's javacard.framework.JCSystem: transactions go to the project's
// SessionStateProvider held by the AppletRegistry.
package javacard.framework;

import app.keys.AppletRegistry;

public final class JCSystem {
    private JCSystem() {
    }

    /** Java Card 2.2: major version in the high byte, minor in the low byte. */
    public static short getVersion() {
        return (short) 0x0202;
    }

    public static void beginTransaction() {
        AppletRegistry.getInstance().getSessionState().beginTransaction();
    }

    public static void commitTransaction() {
        AppletRegistry.getInstance().getSessionState().endTransaction();
    }

    public static byte getTransactionDepth() {
        return AppletRegistry.getInstance().getSessionState().getTransactionState();
    }

    /**
     * The shareable object that the server applet gives the selected applet (the client), or null when no applet
     * has the server's AID.
     */
    public static Shareable getAppletShareableInterfaceObject(AID serverAID, byte parameter) {
        Applet server = AppletRegistry.getInstance().getApplet(serverAID);
        return server == null ? null
                : server.getShareableInterfaceObject(AppletRegistry.getInstance().getSelectedAid(), parameter);
    }

    /** Objects no longer referenced are left to the garbage collector. */
    public static void requestObjectDeletion() {
    }
}
