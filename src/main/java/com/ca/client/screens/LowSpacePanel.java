/*
 * Two-row grid for LowSpaceScreen showing the required and available sizes, captions in column 0
 * and values in column 1. setSizes writes both values formatted by BaseDialog.formatSize, and
 * clear empties them. The screen clears the panel when its content is built and sets the sizes in
 * each postLoad.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class LowSpacePanel extends JPanel {
    private static final long serialVersionUID = 8749247061381410547L;
    private final JLabel   requiredLabel, availableLabel;
    final LowSpaceScreen       screen;

    public LowSpacePanel(final LowSpaceScreen screen) {
        super();

        this.screen = screen;

        setLayout(new GridBagLayout());
        setOpaque(false);

        // Caption text is right-aligned inside a label that fills its cell horizontally, so it
        // sits against the value column.
        final JLabel requiredCaption = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_REQUIRED_SIZE") + ":",
            SwingConstants.RIGHT, BaseDialog.regularFont, BaseDialog.textColor
        );

        final JLabel   availableCaption = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_AVAILABLE_SIZE") + ":",
            SwingConstants.RIGHT, BaseDialog.regularFont, BaseDialog.textColor
        );

        requiredLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);
        availableLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);

        // Reused for every cell; GridBagLayout copies constraints on each add, so only gridx and
        // gridy need changing.
        final GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(5, 5, 5, 5);
        // Equal weight splits extra width evenly between the two columns.
        gc.weightx = 0.5;

        gc.gridy = 0;
        gc.gridx = 0;
        add(requiredCaption, gc);
        gc.gridx = 1;
        add(requiredLabel, gc);

        // Row 1 holds the available-size pair.
        gc.gridy++;
        gc.gridx = 0;
        add(availableCaption, gc);
        gc.gridx = 1;
        add(availableLabel, gc);
    }

    /**
     * Both values are raw long counts; the unit and formatting come from BaseDialog.formatSize.
     */
    public void setSizes(final long requiredSize, final long availableSize) {
        requiredLabel.setText(BaseDialog.formatSize(requiredSize));
        availableLabel.setText(BaseDialog.formatSize(availableSize));
    }

    /**
     * Leaves both values blank until setSizes is next called.
     */
    public void clear() {
        requiredLabel.setText("");
        availableLabel.setText("");
    }
}
