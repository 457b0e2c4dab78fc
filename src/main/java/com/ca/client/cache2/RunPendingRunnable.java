/*
 * Called under the manager's lock when activation is refused: reports the blocking active instance
 * and its state, then parks the retry.
 */
package com.ca.client.cache2;

class RunPendingRunnable implements Runnable {

	final Runnable task;
	final InstanceListener listener;

	RunPendingRunnable(InstanceListener listener, Runnable task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public void run() {
		listener.instance.updateListener.onBlocked(listener.manager.activeInstance, listener.manager.activeInstance.getState());
		listener.pendingTask = task;
	}

}
