/*
 * Runs the dialog controller's check on a SwingWorker thread, using the ClientStructureLoader that
 * LauncherCallbacks.connect stored; any exception is logged through the dialog, then rethrown for
 * SwingWorker to hold.
 */
package com.ca.client.cache;

import javax.swing.SwingWorker;

class ConnectWorker extends SwingWorker {

    final LauncherCallbacks parent;

    ConnectWorker(LauncherCallbacks callbacks) {
        super();
        parent = callbacks;
    }

    protected String doConnect() {
        try {
            parent.owner.controller.startChecking(parent.connection);
        } catch (Exception e) {
            parent.owner.logError("Unexpected error", e);
            throw e;
        }
        return null;
    }

    @Override
    protected Object doInBackground() {
        return doConnect();
    }
}
