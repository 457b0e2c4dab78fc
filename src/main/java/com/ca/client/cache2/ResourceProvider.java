package com.ca.client.cache2;

import com.ca.client.model.store.Version2;

import java.io.File;
import java.io.InputStream;

/**
 * Gives read access to a root directory, the installed Version2 and named resources.
 */
public interface ResourceProvider {
	File			getRootDirectory();

	Version2		getInstalledVersion();

	InputStream	openResource(String name);
}
