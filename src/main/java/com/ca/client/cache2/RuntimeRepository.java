package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Runtime store. install and uninstall take a ClientFile, and the lookups take a FileRef.
 */
interface RuntimeRepository extends ResourceProvider {
	public static final String RUNTIME_PREFIX = "runtime-";

	String install(ClientFile runtime, InputStream contents, ProgressListener listener);

	void uninstall(ClientFile runtime);

	void installFromFile(ClientFile runtime, File file);

	String getPath(FileRef runtime);

	String getVersion(FileRef runtime);

	void setPath(FileRef runtime, File path);

	Collection getInstalled();

	List getNames();

	void setNames(List names);

	boolean isInstalled(String version);

	long getTotalSize();

	boolean isReady();

	void refresh();

	void clean();

	boolean isLocked();

	/**
	 * InstanceManager.startServer passes its server port number to this, not a time.
	 */
	void setTimeout(int timeout);

	void lock();

	boolean isEnabled();

	File getDirectory();

	void unlock();
}
