/*
 * Toggles the dialog's certificate details panel. The panel's current visibility is the only state
 * it keeps, and the button text is switched to match: "view" while hidden and "hide" while shown.
 */
package com.ca.client.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class DetailsToggleListener implements ActionListener {
	final JButton button;
	final CertificateDialog dialog;
	
	DetailsToggleListener(CertificateDialog dialog, JButton button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if (dialog.detailsPanel.isVisible()) {
			button.setText(CertificateDialog.resources.getString("VIEW_CERTIFICATE_BUTTON_TEXT"));
			dialog.hideDetails();
		}
		else {
			dialog.showDetails();
			button.setText(CertificateDialog.resources.getString("HIDE_DETAILS_BUTTON_TEXT"));
		}
	}
}
