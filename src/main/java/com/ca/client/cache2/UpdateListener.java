/*
 * An UpdateView that also receives onBlocked with the active launcher instance and its state.
 */
package com.ca.client.cache2;

public interface UpdateListener extends UpdateView {

	void onBlocked(LauncherInstance activeInstance, LauncherState state);
}
