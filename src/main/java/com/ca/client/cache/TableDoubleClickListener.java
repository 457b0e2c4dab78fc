/*
 * Opens certificate details on the second press of a double click in the table; single presses are
 * ignored.
 */
package com.ca.client.cache;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableDoubleClickListener extends MouseAdapter {
	final CertificatesPanel owner;

	TableDoubleClickListener(CertificatesPanel owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void mousePressed(MouseEvent me) {
		if (me.getClickCount() == 2) {
			owner.showDetails();
		}
	}
}
