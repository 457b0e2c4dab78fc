/*
 * Two-row grid for RestartFromCacheScreen with captions in column 0 and version values in column
 * 1. Values start empty; setVersions fills them through BaseDialog.setLabelText and clear resets
 * both to empty text. The screen clears the panel when its content is built and fills it in each
 * postLoad.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class CacheVersionPanel extends JPanel {
    private static final long serialVersionUID = -2550701440093977933L;
    private final JLabel  currentVersionLabel, actualVersionLabel;
    final RestartFromCacheScreen   screen;

    public CacheVersionPanel(RestartFromCacheScreen screen) {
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

        currentVersionLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);
        actualVersionLabel = BaseDialog.createLabel("", SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);

        // One constraints object serves every cell; GridBagLayout copies the constraints on each
        // add, so changing gridx or gridy afterwards leaves cells already placed untouched.
        final GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(5, 5, 5, 5);
        // Both columns get the same weight, so extra width is split evenly between captions and
        // values.
        gc.weightx = 0.5;

        gc.gridy = 0;
        gc.gridx = 0;
        add(currentVersionCaption, gc);
        gc.gridx = 1;
        add(currentVersionLabel, gc);

        // Moves to row 1 for the actual-version pair; gridx must be reset to 0 for the caption.
        gc.gridy++;
        gc.gridx = 0;
        add(actualVersionCaption, gc);
        gc.gridx = 1;
        add(actualVersionLabel, gc);
    }

    /**
     * Both values go through the BaseDialog helper, while clear below sets the text directly.
     */
    public void setVersions(String currentVersion, String actualVersion) {
       BaseDialog.setLabelText(currentVersionLabel, currentVersion);
       BaseDialog.setLabelText(actualVersionLabel, actualVersion);
    }

    public void clear() {
        currentVersionLabel.setText("");
        actualVersionLabel.setText("");
    }
}
