package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A link that carries a reader's commands in and the results out. */
public interface SeosResource extends Closeable {
    void open() throws SeosResourceException;

    /** The next command, or null once the peer has closed the link. */
    ApduCommand read() throws SeosResourceException;

    void write(ApduResult result) throws SeosResourceException;

    @Override
    void close() throws SeosResourceException;
}
