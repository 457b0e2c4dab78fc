package com.ca.client.security;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ca.client.settings.LauncherPreferences;

public class ConnectivityPreferences {
	private static final transient Logger LOG = LoggerFactory.getLogger(ConnectivityPreferences.class);
	private static final transient String KEY = "IGNORE_CN_MATCHING";
	
	public static synchronized Set loadIgnoredCNMatching() {
		return loadIgnoredCNMatching(Preferences.userNodeForPackage(ConnectivityPreferences.class));
	}

	/**
	 * Returns a new mutable set when nothing is stored. If the stored bytes cannot be
	 * deserialized, it logs the error and returns an empty set, so the next save replaces the
	 * stored entries with only the new location.
	 */
	private static synchronized Set loadIgnoredCNMatching(Preferences prefs) {
		Set<String> set = new HashSet<>();
		byte[] stored = prefs.getByteArray(KEY, null);
		if (stored != null) {
			try {
				set = (Set<String>) LauncherPreferences.deserialize(stored);
			} catch (Exception e) {
				LOG.error("Error loading config", e);
			}
		}
		return set;
	}

	public static synchronized void saveIgnoredCNMatching(String location) {
		Preferences prefs = Preferences.userNodeForPackage(ConnectivityPreferences.class);
		// This read-add-write runs under the class monitor, which every static synchronized method
		// here shares, so two saves in one JVM cannot drop each other's entry.
		Set<String> set = loadIgnoredCNMatching(prefs);
		set.add(location);
		try {
			prefs.putByteArray(KEY, LauncherPreferences.serialize(set));
		} catch (IOException e) {
			throw new RuntimeException("Error saving config", e);
		}
		// Flushes so the change reaches the backing store now. A flush failure is rethrown
		// unchecked.
		save(prefs);
	}
	
	public static synchronized void clearIgnoredCNMatching() {
		Preferences prefs = Preferences.userNodeForPackage(ConnectivityPreferences.class);
		prefs.remove(KEY);
		save(prefs);		
	}

	private static synchronized void save(Preferences prefs) {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			LOG.error("Error saving preferences", e);
			throw new RuntimeException("Error saving preferences", e);
		}
	}

}
