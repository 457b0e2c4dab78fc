/*
 * Tracks one streamed file for DownloadCallback and updates its shared byte counters. Each chunk
 * adds to processedBytes, and the view is told only after more than one percent of the diff's
 * total size has built up since the last report; for a 200000-byte diff, that means more than 2000
 * bytes. When the file is done, its remaining bytes are reported at once.
 */
package com.ca.client.cache2;

import com.ca.client.update.StreamedFile;

class FileDownloadCallback implements ProgressListener {

	final StreamedFile fileEntry;
	final DownloadCallback tracker;

	FileDownloadCallback(DownloadCallback tracker, StreamedFile fileEntry) {
		this.tracker = tracker;
		this.fileEntry = fileEntry;
	}

	public void onFileDone(String ignore) {

		tracker.reportedBytes = tracker.processedBytes;
		tracker.owner.view.onFileProgress(fileEntry.getName(), tracker.reportedBytes, tracker.totalBytes);
	}

	@Override
	public void onError(Throwable t) {

		ClientUpdater.log.info("Updating failed for file " + fileEntry.getName());

		final String msg = String.format(ClientUpdater.messages.getString("UPDATE_FILE_ERROR"), fileEntry.getName(), t.getMessage());
		tracker.owner.view.onError(msg);
	}

	public void onChunk(Long chunkBytes) {

		tracker.processedBytes += chunkBytes.longValue();
		if (tracker.processedBytes - tracker.reportedBytes > tracker.owner.diff.getTotalSize() / 100) {
			tracker.reportedBytes = tracker.processedBytes;
			tracker.owner.view.onFileProgress(fileEntry.getName(), tracker.reportedBytes, tracker.totalBytes);
		}
	}

	@Override
	public void onProgress(Object r) {
		onChunk((Long) r);
	}

	@Override
	public void onComplete(Object r) {
		onFileDone((String) r);
	}
}
