/*
 * Wraps the caller's UpdateView so that ClientUpdater's state follows the events. Events that end
 * an operation (diff ready, version checked, nothing to do, space check, error, launched,
 * incompatible) set running to false. The first three then call checkCancelled, so a cancel
 * requested during the work becomes abortUpdate instead of reaching the delegate. Progress, status
 * and start events pass straight through.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.Version2;

import java.io.File;
import java.util.List;

class GuardedListener implements UpdateView {

	final ClientUpdater controller;
	private final UpdateView delegate;

	public GuardedListener(ClientUpdater controller, UpdateView delegate) {
		this.controller = controller;
		this.delegate = delegate;
	}

	@Override
	public void onCheckStarted() {
		delegate.onCheckStarted();
	}

	@Override
	public void onDiffReady(UpdateInfo diff) {
		// Cleared before the cancel check, so a cancel that arrives afterwards takes the immediate
		// abort path in ClientUpdater.cancel.
		controller.running = false;
		try {
			controller.checkCancelled();
			delegate.onDiffReady(diff);
		} catch (UpdateCancelledException t) {
			controller.abortUpdate(t);
		}
	}

	@Override
	public void onPreparing() {
		delegate.onPreparing();
	}

	@Override
	public void onCompleted() {
		delegate.onCompleted();
	}

	@Override
	public void onVersionChecked(Version2 clientVersion, Version2 serverVersion) {
		controller.running = false;
		try {
			controller.checkCancelled();
			delegate.onVersionChecked(clientVersion, serverVersion);
		} catch (UpdateCancelledException t) {
			controller.abortUpdate(t);
		}
	}

	@Override
	public void onNothingToDo() {
		controller.running = false;
		try {
			controller.checkCancelled();
			delegate.onNothingToDo();
		} catch (UpdateCancelledException t) {
			controller.abortUpdate(t);
		}
	}

	@Override
	public void onDownloadStarted() {
		delegate.onDownloadStarted();
	}

	@Override
	public void onFileProgress(String path, long reportedBytes, long totalBytes) {
		delegate.onFileProgress(path, reportedBytes, totalBytes);
	}

	@Override
	public void onSpaceCheck(long requiredDiskSpace, long availableSpace) {
		controller.running = false;
		delegate.onSpaceCheck(requiredDiskSpace, availableSpace);
	}

	@Override
	public void onError(String message) {
		controller.running = false;
		delegate.onError(message);
	}

	@Override
	public void onStatus(String status) {
		delegate.onStatus(status);
	}

	@Override
	public void onLaunched(File path) {
		controller.running = false;
		delegate.onLaunched(path);
	}

	@Override
	public void onIncompatible(String message, List installerUrls) {
		controller.running = false;
		delegate.onIncompatible(message, installerUrls);
	}
}
