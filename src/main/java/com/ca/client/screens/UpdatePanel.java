/*
 * Three-row grid for UpdateScreen showing the current version, actual version and update size,
 * with captions in column 0 and values in column 1. clear empties all three values; setDetails
 * fills the versions through BaseDialog.setLabelText and the size through BaseDialog.formatSize.
 * The screen clears the panel once when its content is built and fills it on each postLoad from
 * the holder's update info.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class UpdatePanel extends JPanel {
    private static final long serialVersionUID = 8749247061381410547L;
    private final JLabel  currentVersionLabel, actualVersionLabel, sizeLabel;
    final UpdateScreen       screen;

    public UpdatePanel(final UpdateScreen screen) {
        super();

        this.screen = screen;

        setLayout(new GridBagLayout());
        setOpaque(false);

        final JLabel currentVersionCaption = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_CURRENT_VERSION") + ":",
            SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor
        );

        final JLabel   actualVersionCaption = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_ACTUAL_VERSION") + ":",
            SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor
        );

        final JLabel sizeCaption = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_SIZE_OF_UPDATE") + ":",
            SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor
        );

        currentVersionLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);
        actualVersionLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);
        sizeLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);

        // One constraints object for all six cells; GridBagLayout copies constraints on add, so
        // later changes to gridx and gridy affect only new cells.
        final GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(5, 5, 5, 5);
        // Equal column weights split extra width evenly.
        gc.weightx = 0.5;

        gc.gridy = 0;
        gc.gridx = 0;
        add(currentVersionCaption, gc);
        gc.gridx = 1;
        add(currentVersionLabel, gc);

        // Row 1: actual version.
        gc.gridy++;
        gc.gridx = 0;
        add(actualVersionCaption, gc);
        gc.gridx = 1;
        add(actualVersionLabel, gc);

        // Row 2: update size.
        gc.gridy++;
        gc.gridx = 0;
        add(sizeCaption, gc);
        gc.gridx = 1;
        add(sizeLabel, gc);
    }

    /**
     * Versions arrive as display strings; only the size is formatted here.
     */
    public void setDetails(final String currentVersion, final String actualVersion, final long size) {
        BaseDialog.setLabelText(currentVersionLabel, currentVersion);
        BaseDialog.setLabelText(actualVersionLabel, actualVersion);
        sizeLabel.setText(BaseDialog.formatSize(size));
    }

    /**
     * Blanks every value until setDetails runs again.
     */
    public void clear() {
        currentVersionLabel.setText("");
        actualVersionLabel.setText("");
        sizeLabel.setText("");
    }
}
