/*
 * Starts the certificate import flow on the owning panel whenever the import button is pressed.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportActionListener implements ActionListener {
	
	final CertificatesPanel owner;

	ImportActionListener(CertificatesPanel owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.importCertificate();
	}
}
