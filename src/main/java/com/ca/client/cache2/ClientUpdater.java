/*
 * Runs the client update lifecycle. startChecking asks the ClientService for the client structure,
 * and StructureCallback stores it and calls prepareDiff. prepareDiff checksums each listed file
 * against its cached or installed copy and reports a diff, nothing to do, or completion.
 * performUpdate checks free disk space and streams the diff through a DownloadCallback;
 * startClient puts the non-restart jars on a new URLClassLoader and starts the entry point through
 * reflection. The running flag, stopRequested and lock are shared with the callbacks, and
 * performUpdate, switchFromCache, startClient and launchInstance rely on clientStructure, diff and
 * source being set by an earlier check.
 */
package com.ca.client.cache2;

import com.ca.Main;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;
import com.ca.client.security.ConnectivityException;
import com.ca.client.security.UrlCallback;
import com.ca.client.security.UrlCallbackFactory;
import com.ca.client.update.sync.ClientService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUpdater implements InstanceEvents {

	static final transient Logger log = LoggerFactory.getLogger(ClientUpdater.class);
	static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

	public static final boolean verbose = true;

	final RuntimeRepository installation;
	final UpdateView view;
	final CacheControl cache;
	private final UrlCallbackFactory security;

	/**
	 * Set by StructureCallback when the server returns the structure; null until a check has
	 * reached that point.
	 */
	ClientStructure clientStructure;
	private ClientService source;
	/**
	 * Diff from the latest prepareDiff; performUpdate, switchFromCache and both download callbacks
	 * read it.
	 */
	UpdateInfo diff;

	/**
	 * True while a check, download, switch or launch is in progress. It is volatile so that writes
	 * from GuardedListener and the callbacks are visible to cancel.
	 */
	volatile boolean running;
	/**
	 * Guarded by lock; cancel sets it only while busy, and only abortUpdate clears it.
	 */
	private boolean stopRequested = false;
	private final Object lock = new Object();

	public ClientUpdater(UpdateView view, RuntimeRepository installation, CacheControl cache, UrlCallbackFactory security) {
		this.installation = installation;
		this.cache = cache;
		this.security = security;

		// Every view event passes through GuardedListener, so events that end an operation reset
		// running and act on a pending cancel before they reach the caller's view.
		this.view = new GuardedListener(this, view);
	}

	@Override
	public void startChecking(ClientService source) {
		// Set before the request so that a cancel during the request is deferred to checkCancelled
		// instead of aborting at once.
		running = true;
		this.source = source;

		log.info("Start checking for updates");

		view.onCheckStarted();

		try {

			log.info("Requesting client structure");
			source.loadStructure(new StructureCallback(this));

		} catch (final UpdateCancelledException t) {
			abortUpdate(t);
		} catch (ConnectivityException e) {
			abortUpdate(null);
		} catch (final Exception t) {
			log.error("Error requesting client structure", t);
			view.onError(String.format(messages.getString("UPDATE_CHECKING_ERROR"), t.getMessage()));
		}
	}

	@Override
	public void performUpdate() {

		try {

			running = true;

			log.info("Performing update");

			// This compares against the diff's total size, not calculateDownloadSize. For example,
			// 40 MB free against a 50 MB diff stops here with onSpaceCheck, which also clears
			// running.
			final long freeSpace = installation.getFreeSpace();
			final long requiredSpace = diff.getTotalSize();
			if (freeSpace < requiredSpace) {
				log.info("Not enough space");
				view.onSpaceCheck(requiredSpace, freeSpace);
				return;
			}

			// Obtained before the download starts and handed to DownloadCallback, which uses it to
			// validate each installed jar.
			UrlCallback callback = security.getCallback();
			view.onDownloadStarted();
			source.loadDiff(diff, new DownloadCallback(this, callback));

		} catch (final UpdateCancelledException t) {
			abortUpdate(t);
		} catch (ConnectivityException e) {
			abortUpdate(null);
		} catch (final Exception t) {
			log.error("Error requesting client structure", t);
			view.onError(messages.getString("UPDATE_FAILED") + " " + t.getMessage());
		}
	}

	void prepareDiff(ClientStructure cs) {

		view.onPreparing();

		final DiffResult result = validateFiles(cs, cache);
		diff = result.getDiff();

		// An empty diff with hasChangedFiles means every file is current but some exist only as
		// non-active cache copies, so it counts as completed; otherwise there is nothing to do.
		if (diff.isEmpty()) {
			if (result.hasChangedFiles()) {
				view.onCompleted();
			} else {
				view.onNothingToDo();
			}
		} else {
			view.onDiffReady(diff);
		}
	}

	@Override
	public void startClient(ScreenHolder sh, AbstractScreen screen, URL serverUrl, String connectionMode) {
		// Trims the cache against the size set of the current structure before any jar is loaded.
		cache.trimTo(cache.getSizeSet(clientStructure));

		log.trace("Loading and starting client");

		final List<URL> jars = new ArrayList<URL>();

		try {

			for (ClientFile f : clientStructure.getAllFiles()) {
				// Only paths ending in .jar (case-insensitive) that are not flagged restart are
				// put on the classpath, resolved against the installation root.
				if (f.getPath().toLowerCase().endsWith(".jar")) {
					if (!f.isRestart())
						jars.add(new File(installation.getRootDirectory(), f.getPath()).toURI().toURL());
				}
			}
			log.trace("Jars added to classpath: " + jars);

			final ClassLoader current = Main.class.getClassLoader();
			// The launcher's own loader is the parent, so ScreenHolder, AbstractScreen and URL
			// resolve to the same classes on both sides of the reflective call.
			final URLClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), current);
			final Class<?> cls = Class.forName("com.ca.xsuite.client.ClientEntryPoint", true, loader);
			log.trace("Entry point class found" + cls);
			// The entry point must declare a public constructor with exactly these four parameter
			// types; otherwise NoSuchMethodException lands in the catch below.
			final Constructor<?> c = cls.getConstructor(ScreenHolder.class, AbstractScreen.class, URL.class, String.class);
			log.trace("Entry point constructor found");
			Object o = c.newInstance(sh, screen, serverUrl, connectionMode);
			log.trace("Entry point instance created");
			final Method m = cls.getMethod("getFirstState");
			log.trace("Entry point getFirstState method looked up");
			Object result = m.invoke(o);
			log.trace("getFirstState method result: " + result);
			// If getFirstState returns something other than an AbstractScreen, the
			// ClassCastException is reported through LAUNCH_ERROR as well.
			AbstractScreen first = (AbstractScreen) result;
			log.trace("loading first state");
			first.load();
			log.trace("first state loaded");
		} catch (Exception e) {
			log.error("Starting client failed. ", e);
			view.onError(String.format(messages.getString("LAUNCH_ERROR"), e.getMessage()));
		}
	}

	public CacheControl getCache() {
		return cache;
	}

	@Override
	public void switchFromCache() {

		try {

			running = true;
			// switchStructure returns a Boolean. Only true reports the versions from the earlier
			// diff; null or false reports nothing to do.
			final Boolean result = cache.switchStructure(clientStructure, source.getServerUrl().toExternalForm());

			if (result != null && result) {
				view.onVersionChecked(diff.getClientVersion(), diff.getServerVersion());
			} else {
				view.onNothingToDo();
			}

		} catch (final Exception t) {
			log.error("Switching from cache failed", t);
			view.onError(String.format(messages.getString("SWITCH_FROM_CACHE_ERROR"), t.getMessage()));
		}
	}

	@Override
	public void cancel() {
		// When idle, cancel cleans up at once; while busy it only flags stopRequested, and the
		// work stops at its next checkCancelled.
		if (!running) {
			abortUpdate(null);
		} else {
			synchronized (lock) {
				stopRequested = true;
			}
		}
	}

	/**
	 * Reads the file at most 1024 bytes per read into a digest from the source's factory and
	 * returns the byte total with the digest, so a 2500-byte file yields size 2500. It returns
	 * null when openResource gives null or reading fails, and the file is then treated as needing
	 * an update.
	 */
	private FileChecksum readFileChecksum(String filename) {
		InputStream in = null;
		try {

			in = installation.openResource(filename);
			if (in == null) {
				return null;
			}

			final DigestState state = source.getDigestFactory().createDigest();
			final byte[] tmp = new byte[1024];

			long size = 0;
			int count;
			while ((count = in.read(tmp)) >= 0) {
				size += count;
				state.update(tmp, 0, count);
			}

			return new FileChecksum(size, state.digest());

		} catch (IOException t) {
			log.error("Error file reading. File will be ignored and updated from the server. Name: " + filename, t);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error("Error on closing " + filename, e);
				}
			}
		}
	}

	/**
	 * For each structure file, checksums the cached copy if there is one, else the installed file,
	 * and adds it to a new UpdateInfo that runs from the installed version to the structure
	 * version. Outdated cached copies are removed from the cache; up-to-date uncached files are
	 * registered; up-to-date files that are uncached or active get their permissions applied.
	 */
	private DiffResult validateFiles(ClientStructure cs, final CacheControl cache) {

		log.trace("Validation of client files started");

		final CacheSizeSet cached = cache.getSizeSet(cs);
		log.trace(cached.getFiles().size() + " files found in cache");

		final UpdateInfo result = new UpdateInfo(installation.getInstalledVersion(), cs.getVersion());
		boolean hasChanges = false;

		for (ClientFile f : cs.getAllFiles()) {

			// Checked once per file, so a cancel during a long validation throws
			// UpdateCancelledException out of this loop.
			checkCancelled();

			final CacheFile cf = CacheFile.of(f);
			final FileRef ref = cached.getRef(cf);

			FileChecksum checksum;

			// checksum of the cached copy if there is one, else of the installed file
			if (ref != null) {
				log.trace("Validation of cached client file " + ref.getPath());
				checksum = readFileChecksum(ref.getPath());
			} else {
				log.trace("Validation of client file " + f.getPath());
				checksum = readFileChecksum(f.getPath());
			}

			// an existing file counts as up to date
			if (checksum != null && f.isIgnoreIfExists()) {
				checksum = f.getChecksum();
			}

			// true if the file was added to the diff
			final boolean outdated = result.add(f, checksum);
			if (outdated) {
				log.trace(f.getPath() + " added to diff");
			}

			// in case when file is modified in cache
			if (outdated && ref != null) {
				// The bad cached copy is removed so that it is not offered again.
				log.warn(f.getPath() + " file is corrupted");
				cache.removeFile(ref);
			}

			// up-to-date file that is not cached yet
			if (!outdated && ref == null) {
				log.warn(f.getPath() + " is actual but not found in cache. Adding to cache");
				cache.registerFile(cf, cf.getPath());
			}

			// up-to-date file that is not cached or is in place
			if (!outdated && (ref == null || cache.isActiveFile(ref))) {
				installation.applyPermissions(f);
			}

			// up-to-date file whose copy is in the cache folder
			if (!outdated && ref != null && !cache.isActiveFile(ref)) {
				// This flag lets prepareDiff report onCompleted instead of onNothingToDo when the
				// diff is empty.
				hasChanges = true;
			}
		}

		log.info("Returning diff with count of files: " + result.getEntries().size());

		return new DiffResult(this, result, hasChanges);
	}

	/**
	 * Under lock, cleans unused cache entries and resets running and stopRequested so the next
	 * operation starts fresh, then clears the status text. A null argument, as for connectivity
	 * failures and idle cancels, skips the stack trace.
	 */
	void abortUpdate(UpdateCancelledException t) {

		if (t != null) {
			t.printStackTrace();
		}

		synchronized (lock) {
			cache.cleanUnused();
			running = false;
			stopRequested = false;
			view.onStatus("");
		}
	}

	/**
	 * The validation loop, the per-file download step, the instance copy loop and
	 * GuardedListener's terminal events call this; each of them turns the exception into
	 * abortUpdate.
	 */
	final void checkCancelled() {
		synchronized (lock) {
			if (stopRequested) {
				throw new UpdateCancelledException();
			}
		}
	}

	@Override
	public void launchInstance() {

		running = true;
		final File parent = installation.createInstanceDirectory();
		cache.addNextStructure(clientStructure, source.getServerUrl().toExternalForm());
		final CacheSizeSet cached = cache.getSizeSet(clientStructure);
		if (cached.getFiles().size() != clientStructure.getAllFiles().size()) {
			throw new RuntimeException("Failed to launch another client instance: some files are missing for copying");
		}

		try {
			for (ClientFile f : clientStructure.getAllFiles()) {
				checkCancelled();
				final CacheFile cf = CacheFile.of(f);
				final FileRef ref = cached.getRef(cf);
				installation.copyTo(ref, parent);
				installation.applyPermissions(f, parent);
			}
			view.onLaunched(parent);
		} catch (UpdateCancelledException c) {
			abortUpdate(c);
		} catch (Exception e) {
			log.error("Failed to launch another client instance", e);
			view.onError(String.format(messages.getString("INSTANCE_LAUNCH_FAIL"), e.getMessage()));
		}
	}

	/**
	 * Adds the size of each diff file outside any module, plus every file of each module the diff
	 * touches, counting each module once through the set. For example, a loose 10-byte file and
	 * two changed files of a module holding 5, 7 and 9 bytes give 10 + 21 = 31. This matches
	 * DownloadCallback, which also counts unchanged module files it receives.
	 */
	long calculateDownloadSize(ClientStructure cs, UpdateInfo diff) {

		long result = 0L;
		final Set<ClientModule> modules = new HashSet<ClientModule>();

		for (PendingFile e : (List<PendingFile>) diff.getEntries()) {
			final ClientFile f = e.getFile();
			final ClientModule m = f.getModule();
			if (m == null) {
				result += f.getChecksum().size;
			} else {
				modules.add(m);
			}
		}

		for (ClientModule m : modules) {
			for (ClientFile f : m.getFiles()) {
				result += f.getChecksum().size;
			}
		}
		return result;
	}

	@Override
	public CacheManager getManager() {
		return getCache();
	}
}
