/*
 * Describes a connection to the secure element that holds the keys. A caller opens it, selects an
 * applet by AID where requiresSelectAid says so, then exchanges APDUs through send; select and
 * send report link failures as IOException, and listeners hear of content changes.
 */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the keys. */
public interface SecureElementConnection {
    enum UninstallResult { OK, FAILED }

    void open();

    void close();

    boolean isConnectionOpen();

    ApduResult select(byte[] aid, boolean next) throws IOException;

    ApduResult select(byte[] aid) throws IOException;

    String getName();

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    boolean removeVault();

    ApduResult send(ApduCommand command) throws IOException;

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);

    boolean requiresSelectAid();
}
