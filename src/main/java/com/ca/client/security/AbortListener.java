/*
 * Sets the dialog's result to ABORT and disposes it; the cancel button and the Escape key both use
 * it.
 */
package com.ca.client.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AbortListener implements ActionListener {
	final CertificateDialog dialog;

	AbortListener(CertificateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		this.dialog.result = TrustDecision.ABORT;
		this.dialog.dispose();
	}
}
