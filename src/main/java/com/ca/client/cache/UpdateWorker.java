/*
 * Runs the dialog controller's performUpdate on a SwingWorker thread once
 * LauncherCallbacks.proceed starts it, tracing start and finish; a failure is logged with
 * UPDATE_ERROR filled with the exception message, then rethrown.
 */
package com.ca.client.cache;

import javax.swing.SwingWorker;

class UpdateWorker extends SwingWorker {

    final LauncherCallbacks parent;

    UpdateWorker(LauncherCallbacks callbacks) {
        super();
        parent = callbacks;
    }

    protected String doUpdate() {
        try {
            LauncherDialog.LOG.trace("Performing update");
            parent.owner.controller.performUpdate();
            LauncherDialog.LOG.trace("Performing update finished");
        } catch (Exception e) {
            parent.owner.logError(String.format(BaseDialog.messages.getString("UPDATE_ERROR"), e.getMessage()), e);
            throw e;
        }
        return null;
    }

    @Override
    protected Object doInBackground() {
        return doUpdate();
    }
}
