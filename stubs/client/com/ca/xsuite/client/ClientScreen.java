/*
 * Stand-in for the first screen of the client application (not part of this project): shows the
 * server URL and the mode the client was started with, and offers the holder's close, disconnect
 * and shutdown.
 */
package com.ca.xsuite.client;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ClientScreen extends AbstractScreen {

    private final URL serverUrl;
    private final String mode;

    ClientScreen(ScreenHolder holder, URL serverUrl, String mode) {
        super(holder, null, null, null, "Client started");
        this.serverUrl = serverUrl;
        this.mode = mode;
    }

    @Override
    public JComponent createContent() {
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.setOpaque(false);
        JButton close = new JButton("Close");
        close.addActionListener(e -> stateHolder.close());
        JButton disconnect = new JButton("Disconnect");
        disconnect.addActionListener(e -> stateHolder.disconnect());
        JButton shutdown = new JButton("Shutdown");
        shutdown.addActionListener(e -> stateHolder.shutdown());
        buttons.add(close);
        buttons.add(disconnect);
        buttons.add(shutdown);

        JPanel content = new JPanel(new GridLayout(3, 1));
        content.setOpaque(false);
        content.add(new JLabel("Server: " + serverUrl, SwingConstants.CENTER));
        content.add(new JLabel("Mode: " + mode, SwingConstants.CENTER));
        content.add(buttons);
        return content;
    }

    @Override
    public void action() {
    }

    @Override
    public void onError() {
    }
}
