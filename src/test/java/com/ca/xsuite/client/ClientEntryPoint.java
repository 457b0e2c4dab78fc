package com.ca.xsuite.client;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;

import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Test double of the delivered client's entry point, found by name on the test class path: its
 * first screen is an empty one headed "client".
 */
public class ClientEntryPoint {

    private final ScreenHolder holder;

    public ClientEntryPoint(ScreenHolder holder, AbstractScreen screen, URL url, String mode) {
        this.holder = holder;
    }

    public AbstractScreen getFirstState() {
        return new AbstractScreen(holder, null, null, null, "client") {
            @Override
            public JComponent createContent() {
                return new JPanel();
            }

            @Override
            public void action() {
            }

            @Override
            public void onError() {
            }
        };
    }
}
