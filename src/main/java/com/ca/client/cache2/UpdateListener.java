package com.ca.client.cache2;

public interface UpdateListener extends UpdateView {

	void onFilesReady(LauncherInstance result, LauncherState state);
}
