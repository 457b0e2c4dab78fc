/*
 * Properties whose keys() returns keys in ascending natural order from a TreeSet copy. Keys that
 * are not mutually comparable, such as a non-String key among Strings, make it throw
 * ClassCastException.
 */
package com.ca.client.cache2;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

class SortedProperties extends Properties {

    private static final long serialVersionUID = -8085366985936786200L;
    final FileSystemInstallationConnector owner;

	SortedProperties(FileSystemInstallationConnector owner) {
        super();
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized Enumeration keys() {
		Set keys = new TreeSet(super.keySet());
		return Collections.enumeration(keys);
	}

}
