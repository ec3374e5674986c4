/*
 * Holds the network reader link's connection and packet timeouts; MobileKeysApi.initialize uses
 * 5000 for both.
 */
package com.assaabloy.mobilekeys.api.network;

/** Timeouts of the network reader link, in milliseconds. */
public class NetworkParameters {
    private final int connectionTimeout;
    private final int packetTimeout;

    /**
     * Neither value is checked, so zero or negative timeouts are kept as given.
     */
    public NetworkParameters(int connectionTimeout, int packetTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.packetTimeout = packetTimeout;
    }

    public int connectionTimeout() {
        return connectionTimeout;
    }

    public int packetTimeout() {
        return packetTimeout;
    }
}
