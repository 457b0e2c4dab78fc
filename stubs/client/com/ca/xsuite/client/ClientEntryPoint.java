/*
 * Stand-in for the client application that the update server delivers (not part of this
 * project). ClientUpdater.startClient loads this class by name from the downloaded jars, creates
 * it with (ScreenHolder, AbstractScreen, URL, String) and shows the screen getFirstState returns.
 */
package com.ca.xsuite.client;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;

import java.net.URL;

public class ClientEntryPoint {

    private final ScreenHolder holder;
    private final URL serverUrl;
    private final String mode;

    /**
     * @param previous the launcher's screen before the client, may be null
     * @param serverUrl the server the client files came from
     * @param mode the connection mode chosen in the launcher
     */
    public ClientEntryPoint(ScreenHolder holder, AbstractScreen previous, URL serverUrl, String mode) {
        this.holder = holder;
        this.serverUrl = serverUrl;
        this.mode = mode;
    }

    public AbstractScreen getFirstState() {
        return new ClientScreen(holder, serverUrl, mode);
    }
}
