/*
 * Extends ResourceProvider with the installation's write side: installing files with progress,
 * moving files to and from the cache, copying, cache entries, deferred operations and the
 * installation lock. InstanceManager takes the lock with its server port at startup, throws
 * UpdateException for cache actions while isLocked is true, and unlocks in stop.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Installation folder and its cache. install and applyPermissions take a ClientFile, and the
 * moves and copies take a FileRef.
 */
interface RuntimeRepository extends ResourceProvider {
	public static final String RUNTIME_PREFIX = "runtime-";

	String install(ClientFile file, InputStream contents, ProgressListener listener);

	void applyPermissions(ClientFile file);

	void applyPermissions(ClientFile file, File directory);

	String moveToCache(FileRef file);

	String moveFromCache(FileRef file);

	void copyTo(FileRef file, File directory);

	Collection getInstalled();

	List loadEntries();

	void saveEntries(List entries);

	boolean deleteFile(String path);

	long getFreeSpace();

	boolean hasDeferredOperations();

	void clearDeferredOperations();

	void saveDeferredOperations();

	boolean isLocked();

	void lockInstallation(int port);

	void unlockInstallation();

	boolean isInstallationLocked();

	File createInstanceDirectory();

	void cleanupInstances();
}
