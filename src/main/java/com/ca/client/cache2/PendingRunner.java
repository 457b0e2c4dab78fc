/*
 * Runs after each release on a daemon thread, letting every registered instance run its parked
 * retry.
 */
package com.ca.client.cache2;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

class PendingRunner implements Runnable {

	final InstanceManager manager;

	PendingRunner(InstanceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Set instances;
		synchronized (manager) {
			// Snapshot taken under the monitor that registerInstance and unregisterInstance also
			// hold, so the loop iterates a copy that they do not change.
			instances = new LinkedHashSet(manager.instances);
		}

		for (Iterator it = instances.iterator(); it.hasNext();) {
			LauncherInstance instance = (LauncherInstance)it.next();
			instance.listener.runPendingTask();
		}
	}

}
