/*
 * Screen reporting that the client is incompatible, with no action button text or command and an
 * optional back action supplied by the caller. showIncompatibility forwards a message and URL list
 * to the panel, and action asks the holder to restart.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class IncompatibleVersionScreen extends AbstractScreen {
    private final IncompatibleVersionPanel panel = new IncompatibleVersionPanel(this);

    public IncompatibleVersionScreen(ScreenHolder parent, Callable backAction) {
        super(parent, null, null, backAction, resources.getString("LABEL_INCOMPATIBLE_VERSION"));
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
    public void onError() {
    }

    /**
     * Works before or after load, since the panel exists from construction and is the same
     * instance placed in the content.
     */
    public void showIncompatibility(final String message, final List urls) {
        panel.setDetails(message, urls);
    }
}
