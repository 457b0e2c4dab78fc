/*
 * Content for BlockedScreen: a 35-pixel vertical gap above a busy progress bar labelled with the
 * blocked-update text, stacked top to bottom. showProgress and hideProgress only toggle the bar's
 * visibility.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class BlockedPanel extends JPanel {
    private static final long serialVersionUID = 6677925788735710617L;
    private JProgressBar progressBar;
    final BlockedScreen screen;

    BlockedPanel(final BlockedScreen screen) {
        super();

        this.screen = screen;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        add(Box.createRigidArea(new Dimension(0, 35)));
        progressBar = BaseDialog.createBusyProgressBar(AbstractScreen.resources.getString("LABEL_UPDATE_BLOCKED"));
        add(progressBar);
    }

    public void showProgress() {
        progressBar.setVisible(true);
    }

    public void hideProgress() {
        progressBar.setVisible(false);
    }
}
