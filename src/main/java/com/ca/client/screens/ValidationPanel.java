/*
 * Content for ValidationScreen: a 35-pixel vertical gap above a busy progress bar labelled with
 * the update-checking text. showProgress and hideProgress only toggle the bar's visibility.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ValidationPanel extends JPanel {
    private static final long serialVersionUID = 6677925788735710617L;
    private JProgressBar progressBar;
    final ValidationScreen screen;

    ValidationPanel(final ValidationScreen screen) {
        super();

        this.screen = screen;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        add(Box.createRigidArea(new Dimension(0, 35)));
        progressBar = BaseDialog.createBusyProgressBar(AbstractScreen.resources.getString("LABEL_UPDATE_CHECKING"));
        add(progressBar);
    }

    public void showProgress() {
        progressBar.setVisible(true);
    }

    public void hideProgress() {
        progressBar.setVisible(false);
    }
}
