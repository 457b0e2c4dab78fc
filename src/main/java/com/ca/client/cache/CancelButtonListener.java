/*
 * Sends the launcher's Cancel button and its Escape shortcut to LauncherDialog.cancel, which
 * cancels the controller and hides the window.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

	final LauncherDialog parent;

	CancelButtonListener(LauncherDialog parent) {
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		parent.cancel();
	}
}
