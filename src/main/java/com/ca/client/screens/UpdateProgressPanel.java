/*
 * Content for UpdateProgressScreen: a 35-pixel gap above a progress bar from
 * BaseDialog.createProgressBar. The bar is package-visible so the screen sets its maximum and
 * value directly through the bar's model.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class UpdateProgressPanel extends JPanel {
    private static final long serialVersionUID = 6677925788735710617L;
    /**
     * Package-visible for UpdateProgressScreen's setProgressMaximum and setProgress.
     */
    JProgressBar progressBar;
    final UpdateProgressScreen screen;

    UpdateProgressPanel(final UpdateProgressScreen screen) {
        super();

        this.screen = screen;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        add(Box.createRigidArea(new Dimension(0, 35)));
        progressBar = BaseDialog.createProgressBar();
        add(progressBar);
    }

    // Shows the bar and resets it to zero
    public void showProgress() {
        progressBar.setVisible(true);
        progressBar.getModel().setValue(0);
    }

    /**
     * Hides the bar without touching its value or maximum.
     */
    public void hideProgress() {
        progressBar.setVisible(false);
    }
}
