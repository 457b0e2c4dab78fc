/*
 * Stores CONTINUE as the dialog's result, then hides and disposes the dialog, which ends the modal
 * wait of the caller that showed it.
 */
package com.ca.client.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContinueListener implements ActionListener {
	final CertificateDialog dialog;
	
	ContinueListener(CertificateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		this.dialog.result = TrustDecision.CONTINUE;
	    this.dialog.setVisible(false);
	    this.dialog.dispose();
	}
}
