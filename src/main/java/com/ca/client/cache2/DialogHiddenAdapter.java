/*
 * Passes the dialog's component-hidden event to onDialogHidden, so hiding the dialog unregisters
 * the instance just as closing it does.
 */
package com.ca.client.cache2;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listen to the launcher dialog hidden event
 */
class DialogHiddenAdapter extends ComponentAdapter {

	final LauncherInstance instance;

	DialogHiddenAdapter(LauncherInstance instance) {
		super();
		this.instance = instance;
	}

    @Override
    public void componentHidden(ComponentEvent e) {
        instance.onDialogHidden();
    }

}
