/*
 * Renders list cells with black text on the list's own background and marks the selected row with
 * the pale theme color instead of the look-and-feel selection colors.
 */
package com.ca.client.cache;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

final class HighlightListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		JLabel component  = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		component.setForeground (Color.BLACK);

		// Unselected cells take the list background explicitly, so a cell reused from a selected
		// row loses the pale color.
		if (isSelected)
			component.setBackground(BaseDialog.paleColor);
		else
			component.setBackground(list.getBackground());

		return component;
	}
}
