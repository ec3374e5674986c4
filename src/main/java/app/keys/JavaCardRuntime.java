/*
 * Hides the Java Card runtime behind an interface: reset and registry clearing, AID creation,
 * applet lookup and install, and applet instance records.
 */
package app.keys;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public interface JavaCardRuntime {

    void reset();

    void clearRegistry();

    AID createAid(byte[] aid, short aidOffset, byte aidLen);

    Applet findApplet(AID aid);

    /**
     * Install data is passed as an array, an offset and a byte-sized length.
     */
    AID installAppletWithData(AID aid, AppletInstallParams installParams, byte[] data, short offset, byte length)
            throws SystemException;

    void setSelectionFlag(byte selectionFlag);

    AID installApplet(AID aid, AppletInstallParams installParams)
            throws SystemException;

    /**
     * Can throw SystemException, like both install methods.
     */
    AppletInstanceInfo getAppletInstance(final AID aid) throws SystemException;

    AppletInstanceInfo findAppletInstance(ResponseFields fields);

    AppletInstanceInfo registerInstance(ResponseFields fields) throws SystemException;
}
