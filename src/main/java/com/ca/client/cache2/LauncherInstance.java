/*
 * Holds one launcher's dialog, arguments, state and delivered service, and places the updater
 * behind an InstanceListener built in the constructor. start must run before stop or any dialog
 * event: it builds the dialog, attaches both close adapters and registers with the manager.
 * Unregistering the last instance stops the manager and exits the process.
 */
package com.ca.client.cache2;

import com.ca.Arguments;
import com.ca.client.cache.LauncherDialog;
import com.ca.client.update.sync.ClientService;
import com.ca.client.security.DefaultCallbackFactory;

/**
 * Represents one launcher instance.
 */
public class LauncherInstance {

	final InstanceListener listener;
	final InstanceManager manager;
	private LauncherState state;

	LauncherDialog dialog;
	UpdateListener updateListener;
	Arguments arguments;
	ClientService service;

	public LauncherInstance(InstanceManager manager, RuntimeRepository repository, CacheControl cache) {
		this.manager = manager;
		// Created before the updater, which takes updateListener as its view.
		updateListener = new InstanceUpdateListener(manager, this);
		ClientUpdater updater = new ClientUpdater(updateListener, repository, cache, new DefaultCallbackFactory());
		listener = new InstanceListener(manager, updater);
		listener.setInstance(this);
	}

	public Arguments getArguments() {
		return arguments;
	}

	public LauncherState getState() {
		return state;
	}

	public void setState(LauncherState state) {
		this.state = state;
	}

    final void onDialogHidden() {
        // BROWSER_SHOWN keeps the instance registered when its dialog hides. In any other state,
        // including null before setState, hiding or closing unregisters it.
        if (!LauncherState.BROWSER_SHOWN.equals(state)) {
			manager.unregisterInstance(this);
		}
    }

	/**
	 * Starts new LauncherInstance with startup parameters.
	 *
	 * @param args - startup parameters
	 */
    public void start(String[] args) {
		arguments = new Arguments(args);
		dialog = new LauncherDialog(this, new LauncherRestartAction(this), listener);

		InstanceManager.LOG.trace("Displaying launcher dialog");
		dialog.addComponentListener(new DialogHiddenAdapter(this));
		dialog.addWindowListener(new DialogClosedAdapter(this));
		// Registered before showDialog. Both adapters later call unregisterInstance, and the
		// manager exits once its set is empty.
		manager.registerInstance(this);
		dialog.showDialog();
	}

    /**
	 * Stops current LauncherInstance. Instance is removed from instances managed by instance manager.
	 */
	public void stop() {
		InstanceManager.LOG.info("Stopping instance");
		state = LauncherState.STOPPED;
		manager.unregisterInstance(this);
	}
}
