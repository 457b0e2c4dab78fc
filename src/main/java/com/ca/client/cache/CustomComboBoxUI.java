/*
 * Styles combo boxes with an accent-colored line border on the drop-down popup and a white
 * down-pointing ComboArrowButton. The static create factory follows the Swing UI-delegate
 * convention and returns a new instance per component, since the popup field is per-combo state.
 */
package com.ca.client.cache;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Custom Combobox UI
 */

class CustomComboBoxUI extends BasicComboBoxUI {

    /**
     * The popup built for this delegate's combo box, assigned in createPopup.
     */
    private BasicComboPopup popup;

    private CustomComboBoxUI() {

    }

    public static ComboBoxUI create(JComponent c) {
        return new CustomComboBoxUI();
    }

    /**
     * Creates the popup that displays the combo box list.
     *
     * OVERRIDE: to get the popup
     */

    @SuppressWarnings("rawtypes")
    @Override
    protected ComboPopup createPopup() {

        popup = (BasicComboPopup) super.createPopup();
        popup.setBorder(BorderFactory.createLineBorder(BaseDialog.accentColor, 1));

        return popup;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createArrowButton()
     */

    @Override
    protected JButton createArrowButton() {

        // The accent color goes in as the dark shadow, which BasicArrowButton uses to draw the
        // enabled triangle; the background, shadow and highlight are white.
        return new ComboArrowButton(SwingConstants.SOUTH, Color.white, Color.white, BaseDialog.accentColor, Color.white);
    }
}
