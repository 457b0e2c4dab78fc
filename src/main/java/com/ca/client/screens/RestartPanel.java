/*
 * Content for RestartScreen: one centred label joining the critical-update and restart-required
 * texts with a space; nothing changes after construction.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class RestartPanel extends JPanel {
    private static final long serialVersionUID = 8749247061381410547L;
    final RestartScreen       screen;

    public RestartPanel(final RestartScreen screen) {
        super();

        this.screen = screen;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        add(BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_UPDATE_CRITICAL") + " " + AbstractScreen.resources.getString("LABEL_RESTART_REQUIRED"),
            SwingConstants.CENTER, BaseDialog.regularFont, BaseDialog.textColor)
        );
    }
}
