/*
 * Sends the launcher's Back button, and its Ctrl+B shortcut, to the back step of whichever page is
 * current.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackButtonListener implements ActionListener {

	final LauncherDialog parent;

	BackButtonListener(LauncherDialog parent) {
		this.parent = parent;
	}

	/**
	 * Return to previous page.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		parent.currentPage.back();
	}
}
