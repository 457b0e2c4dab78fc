/*
 * Sits between events and the updater, passing each event on only while this instance is the
 * manager's active one. startChecking stores the service and tries to become active. When another
 * instance is active, a retry is parked in pendingTask, and PendingRunner runs it after the next
 * release. startClient ends the active period by releasing the instance.
 */
package com.ca.client.cache2;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;
import com.ca.client.update.sync.ClientService;

import java.net.URL;

class InstanceListener implements InstanceEvents {

	LauncherInstance instance;
	/**
	 * Set by RunPendingRunnable when activation is refused. runPendingTask consumes it once, and
	 * cancel drops it.
	 */
	transient Runnable pendingTask;

	final InstanceEvents delegate;
	final InstanceManager manager;

	public InstanceListener(InstanceManager manager, InstanceEvents delegate) {
		this.manager = manager;
		this.delegate = delegate;
	}

	public void setInstance(LauncherInstance instance) {
		this.instance = instance;
	}

	@Override
	public void startChecking(ClientService service) {
		instance.service = service;

		DeliverResultRunnable retry = new DeliverResultRunnable(this, service);
		// If another instance is active, the service is parked as a DeliverResultRunnable for a
		// later retry instead of being delivered.
		if (manager.tryStartInstance(instance, new RunPendingRunnable(this, retry))) {
			delegate.startChecking(service);
		}
	}

	@Override
	public void performUpdate() {
		if (!manager.isActive(instance)) {
			return;
		}

		delegate.performUpdate();
	}

	@Override
	public void switchFromCache() {
		if (!manager.isActive(instance)) {
			return;
		}

		// The first instance to claim the pending slot keeps it, and its later claims still
		// succeed. Any other instance calls the delegate's launchInstance instead.
		if (manager.claimPendingInstance(instance)) {
			delegate.switchFromCache();
		} else {
			InstanceManager.LOG.info("COPY/COPY/COPY");
			delegate.launchInstance();
		}
	}

	@Override
	public void startClient(ScreenHolder holder, AbstractScreen screen, URL serverUrl, String connectionMode) {
		if (!manager.isActive(instance)) {
			return;
		}

		if (manager.claimPendingInstance(instance)) {
			delegate.startClient(holder, screen, serverUrl, connectionMode);
		} else {
			InstanceManager.LOG.info("COPY/COPY/COPY");
			delegate.launchInstance();
		}
		// Released on both branches. The release starts a PendingRunner, so parked instances retry
		// startChecking.
		manager.releaseInstance(instance);
	}

	@Override
	public CacheManager getManager() {
		return new InstanceControl(this);
	}

	@Override
	public void cancel() {
		// Cleared before the active check, so even an inactive instance drops its parked retry.
		pendingTask = null;
		if (!manager.isActive(instance)) {
			return;
		}

		delegate.cancel();
	}

	@Override
	public void launchInstance() {
		if (!manager.isActive(instance)) {
			return;
		}

		delegate.launchInstance();
	}

	public void runPendingTask() {
		if (pendingTask != null) {
			// Cleared before running, because startChecking may park a new task.
			Runnable task = pendingTask;
			pendingTask = null;
			task.run();
		}
	}

}
