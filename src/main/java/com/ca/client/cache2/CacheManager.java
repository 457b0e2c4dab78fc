/*
 * Public view of the file cache: listing and removing cached entries, reading the total cached
 * size and per-structure size sets, and applying size settings.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;

import java.util.Collection;
import java.util.List;

public interface CacheManager {

    void clear() throws CacheBlockedException;

    long getTotalSize();

    void remove(Collection entries) throws CacheBlockedException;

    void configure(CacheSettings cachePrefs) throws CacheBlockedException;

    List getEntries();

    CacheSizeSet getSizeSet(ClientStructure structure);

}
