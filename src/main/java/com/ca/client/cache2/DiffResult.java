/*
 * Pairs the diff from validateFiles with a flag for up-to-date files that exist only as non-active
 * cache copies.
 */
package com.ca.client.cache2;

public class DiffResult {

	final ClientUpdater owner;
	private final UpdateInfo diff;
	private final boolean hasChanges;

	public DiffResult(ClientUpdater owner, UpdateInfo diff, boolean hasChanges) {
		this.owner = owner;
		this.diff = diff;
		this.hasChanges = hasChanges;
	}

	public UpdateInfo getDiff() {
		return diff;
	}

	public boolean hasChangedFiles() {
		return hasChanges;
	}
}
