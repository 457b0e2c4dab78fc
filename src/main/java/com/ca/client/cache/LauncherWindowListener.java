/*
 * Maps window events onto the launcher: the close box cancels like the Cancel button, and opening
 * the window focuses the current page.
 */
package com.ca.client.cache;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LauncherWindowListener extends WindowAdapter {

	final LauncherDialog parent;

	LauncherWindowListener(LauncherDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		parent.cancel();
	}

	@Override
	public void windowOpened(WindowEvent e) {

		parent.currentPage.requestFocus();
	}
}
