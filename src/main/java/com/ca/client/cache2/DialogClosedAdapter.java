/*
 * Passes the dialog's window-closed event to onDialogHidden, which unregisters the instance unless
 * its state is BROWSER_SHOWN.
 */
package com.ca.client.cache2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to the launcher dialog closed event
 */
class DialogClosedAdapter extends WindowAdapter {

	final LauncherInstance instance;

	DialogClosedAdapter(LauncherInstance instance) {
		super();
		this.instance = instance;
	}

    @Override
    public void windowClosed(WindowEvent windowEvent) {
        instance.onDialogHidden();
    }

}
