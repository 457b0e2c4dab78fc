/*
 * Screen asking the user to restart, with a restart button, no back action and a fixed header.
 * action asks the holder to restart, and the content simply centres a RestartPanel.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RestartScreen extends AbstractScreen {
    private final RestartPanel panel = new RestartPanel(this);

    /**
     * The same string as the literal command passed by RestartFromCacheScreen.
     */
    public static final String RESTART_COMMAND = "restart";
    public RestartScreen(final ScreenHolder stateHolder) {
        super(stateHolder, resources.getString("RESTART_BUTTON_TEXT"), RESTART_COMMAND, null, resources.getString("WINDOW_HEADER_RESTART"));
    }

    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(panel);

        return content;
    }
    
    @Override
    public void action() {
        stateHolder.restart();
    }

    @Override
    public void onError() { }
}
