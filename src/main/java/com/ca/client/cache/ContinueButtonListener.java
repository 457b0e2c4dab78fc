/*
 * Handles Continue: it reinstalls the proxy from the saved preferences, so the page action uses
 * the latest saved proxy, and then runs the current page's action.
 */
package com.ca.client.cache;

import com.ca.client.proxy.ExtendedProxySelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContinueButtonListener implements ActionListener {

	final LauncherDialog parent;

	ContinueButtonListener(LauncherDialog parent) {
		this.parent = parent;
	}

	/**
	 * Run current page action.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		ExtendedProxySelector.install(parent.preferences.getProxySettings().getProxy());

		parent.currentPage.action();
	}
}
