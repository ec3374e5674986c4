package app.keys;

import java.lang.reflect.InvocationTargetException;

import javacard.framework.Applet;

/** What installs an applet: its class, whose static install(byte[], short, byte) runs with the install data. */
public final class AppletInstallParams {
    private final Class<? extends Applet> appletClass;

    public AppletInstallParams(Class<? extends Applet> appletClass) {
        this.appletClass = appletClass;
    }

    /** Runs the applet's install with the data; the applet registers itself from there. */
    public void setInstallData(byte[] data, short offset, byte length) throws Exception {
        try {
            appletClass.getMethod("install", byte[].class, short.class, byte.class).invoke(null, data, offset, length);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
