/*
 * Receives the files streamed for a diff: it installs each one, validates installed jars through
 * the UrlCallback, registers them in the cache and counts them. Its byte counters drive the
 * progress shown by the view. FileDownloadCallback advances processedBytes for each chunk and
 * reportedBytes when it reports. onFinished accepts the download only when the count of installed
 * files equals the number of diff entries.
 */
package com.ca.client.cache2;

import com.ca.client.update.StreamedFile;
import com.ca.client.model.store.ClientFile;
import com.ca.client.security.UrlCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class DownloadCallback implements ProgressListener {

	final ClientUpdater owner;
	final UrlCallback validator;

	long reportedBytes;   // for output only
	long processedBytes;    // for output only
	long totalBytes;      // for output only

	/**
	 * Incremented only after a file is installed, validated and registered; onFinished compares it
	 * with the diff entry count.
	 */
	private long downloadedCount;
	/**
	 * Paths already installed in this download, kept so that a second copy of the same file is
	 * rejected.
	 */
	private Set seenPaths;

	DownloadCallback(ClientUpdater owner, UrlCallback validator) {

		this.owner = owner;
		this.validator = validator;

		reportedBytes = 0L;
		processedBytes = 0L;
		downloadedCount = 0L;
		seenPaths = new HashSet();

		// The total counts whole modules, so skipped module files still move progress toward it.
		totalBytes = owner.calculateDownloadSize(owner.clientStructure, owner.diff);
	}

	public void onFinished(Void ignore) {

		try {
			// For example, three diff entries with only two installed files gives the count error
			// instead of completion.
			if (downloadedCount == owner.diff.getEntries().size()) {
				ClientUpdater.log.info("Update finished");
				owner.view.onCompleted();
			} else {
				ClientUpdater.log.error("Wrong count of downloaded files. Required: " + owner.diff.getEntries().size() + ", Actual: " + downloadedCount);
				owner.view.onError("Wrong count of downloaded files");
			}
		} catch (final Exception e) {
			ClientUpdater.log.error("Client update finalization error", e);
			owner.view.onError(String.format(ClientUpdater.messages.getString("UPDATE_FINALIZATION_ERROR"), e.getMessage()));
		}
	}

	@Override
	public void onError(Throwable t) {
		// A cancellation raised at a checkpoint arrives here and aborts quietly.
		if (t instanceof UpdateCancelledException) {
			owner.abortUpdate((UpdateCancelledException) t);
		} else {
			ClientUpdater.log.error("Client update error", t);
			owner.view.onError(String.format(ClientUpdater.messages.getString("UPDATE_ERROR"), t.getMessage()));
		}
	}

	public void processFileEntry(StreamedFile e) {

		ClientUpdater.log.info("Updating file " + e.getName());
		owner.checkCancelled();

		// The streamed name is looked up exactly in the diff; if it is not found, the full
		// structure is searched ignoring case.
		final PendingFile pendingFile = (PendingFile) owner.diff.getEntriesByPath().get(e.getName());
		if (pendingFile == null) {

			final String path = e.getName();
			ClientFile f = null;
			for (ClientFile ft : owner.clientStructure.getAllFiles()) {
				if (ft.getPath().equalsIgnoreCase(path)) {
					f = ft;
					break;
				}
			}

			// A file outside the diff is only logged, unless it belongs to a module; then it is an
			// unchanged module file, and its size counts toward progress.
			if (f == null) {
				ClientUpdater.log.error("Received unknown file. Name " + path);
			} else if (f.getModule() == null) {
				ClientUpdater.log.error("Received file without request for update. Name " + path);
			} else {
				ClientUpdater.log.debug("Skip unmodified module file");
				processedBytes += f.getChecksum().size;
				reportedBytes = processedBytes;
				owner.view.onFileProgress("Skip " + path, reportedBytes, totalBytes);
			}
			return;
		}

		final ClientFile f = pendingFile.getFile();

		final String path = f.getPath();
		// A repeated path throws and fails the download instead of installing the file twice.
		if (seenPaths.contains(path)) {
			throw new RuntimeException("Downloaded file with duplicate path: " + path);
		} else {
			seenPaths.add(path);
		}

		// installation
		final String localPath = owner.installation.install(f, e.getData(), new FileDownloadCallback(this, e));

		// validation start
		boolean validation = true;
		String msg = "";

		// enabling .jar validation
		if (f.getPath().toLowerCase().endsWith(".jar") && !f.getPath().toLowerCase().startsWith("runtime-")) {

			ClientUpdater.log.trace("Download validation init: " + f.getPath());

			// Jars whose lowercased path does not start with runtime- are passed to the validator
			// by their installed URL. Any exception deletes the file and fails the whole update
			// with VLD_JAR_FAILED.
			try {
				File tmp = new File(owner.installation.getRootDirectory(), localPath);
				ClientUpdater.log.trace("Download validation: " + tmp.toURI().toURL());
				this.validator.handleUrl(tmp.toURI().toURL());
				ClientUpdater.log.info("Download validation for " + f.getPath() + " was successful");
			} catch (Exception exc) {
				validation = false;
				msg = exc.getMessage();
				ClientUpdater.log.error("Exception occurred on download jar validation. Reason:", exc);
			}

			// an invalid .jar fails the update
			if (!validation) {
				owner.installation.deleteFile(localPath);
				ClientUpdater.log.error("Download validation failed for file " + f.getPath());
				throw new RuntimeException(String.format(ClientUpdater.messages.getString("VLD_JAR_FAILED"), f.getPath(), msg));
			}

			ClientUpdater.log.trace("Download validation end: " + f.getPath());
		} else {
			ClientUpdater.log.trace("Download validation ignoring: " + f.getPath());
		}
		// validation end

		// add to cache
		owner.cache.registerFile(CacheFile.of(f), localPath);
		// Counted only after registration, so a file that fails validation is never counted.
		downloadedCount++;
	}

	@Override
	public void onProgress(Object r) {
		// The listener's events are untyped: progress carries a StreamedFile, and completion
		// carries a Void.
		processFileEntry((StreamedFile) r);
	}

	@Override
	public void onComplete(Object r) {
		onFinished((Void) r);
	}
}
