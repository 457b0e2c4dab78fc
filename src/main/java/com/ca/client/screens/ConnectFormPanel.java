/*
 * Connection form for ConnectScreen: an address combo box filled from the holder's known addresses
 * and a mode combo box with two localised choices, each with a caption, laid out in a two-row
 * grid. ConnectScreen reads the selected item of both boxes through the package-visible fields
 * when it connects, and moves focus to the address box.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ConnectFormPanel extends JPanel {
    private static final long serialVersionUID = 2700735279151689670L;
    /**
     * Package-visible so ConnectScreen can read selections, set the address and request focus
     * directly.
     */
    final JComboBox addressBox, modeBox;
    final ConnectScreen     screen;

    public ConnectFormPanel(ConnectScreen screen) {
        super();

        this.screen = screen;

        setLayout(new GridBagLayout());
        setOpaque(false);

        final JLabel addressLabel = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_ADDRESS") + ":",
            SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor
        );

        final JLabel modeLabel = BaseDialog.createLabel(
            AbstractScreen.resources.getString("LABEL_MODE") + ":",
            SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor
        );

        addressBox = BaseDialog.createComboBox(screen.stateHolder.getAddresses(), true);
        addressBox.setName("LABEL_ADDRESS");
        addressBox.getAccessibleContext().setAccessibleDescription(AbstractScreen.resources.getString("WINDOW_HEADER_CONNECT"));

        BaseDialog.setFixedSize(addressBox, BaseDialog.columnSize);

        // Links each caption to its box so accessibility tools announce them together.
        addressLabel.setLabelFor(addressBox);

        modeBox =  BaseDialog.createComboBox(new String[]{ AbstractScreen.resources.getString("WEB"), AbstractScreen.resources.getString("CONNECT") }, false);
        modeBox.setName("LABEL_MODE");
        // Preselects the holder's mode; the value only matches if it equals one of the two
        // localised strings above.
        modeBox.setSelectedItem(screen.stateHolder.getConnectMode());
        modeBox.getAccessibleContext().setAccessibleDescription(AbstractScreen.resources.getString("DESCRIPTION_MODE"));

        BaseDialog.setFixedSize(modeBox, BaseDialog.columnSize);

        modeLabel.setLabelFor(modeBox);

        final GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Vertical insets of 7 leave more room between the two rows than the 5-pixel side gaps.
        gc.insets = new Insets(7, 5, 7, 5);
        // Equal weight on both columns shares extra width evenly.
        gc.weightx = 0.4;

        gc.gridy = 0;
        gc.gridx = 0;
        add(addressLabel, gc);
        gc.gridx = 1;
        add(addressBox, gc);

        gc.gridy++;
        gc.gridx = 0;
        add(modeLabel, gc);
        gc.gridx = 1;
        add(modeBox, gc);
    }
}
