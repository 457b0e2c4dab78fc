/*
 * A callable handed to several screens; call delegates to loadPage, which returns the dialog's
 * connect screen and leaves the caller to display it.
 */
package com.ca.client.cache;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.cache2.InstanceEvents;

import java.util.concurrent.Callable;

class LoadPageCallable implements Callable<AbstractScreen> {

	final InstanceEvents controller;

	final LauncherDialog parent;
	LoadPageCallable(LauncherDialog parent, InstanceEvents controller) {
		this.parent = parent; 
		this.controller = controller;
	}

	public AbstractScreen loadPage() {
		// abort the underlying controller and fall back to the first page
		controller.cancel();
		return parent.connectPage;
	}
	@Override
	public AbstractScreen call() {
		return loadPage();
	}
}
