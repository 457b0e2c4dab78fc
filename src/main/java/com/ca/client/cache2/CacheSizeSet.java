/*
 * Immutable set of file references keyed by CacheFile, with total and cached byte sizes computed
 * once at construction. Merge and subtract build new sets and leave this one unchanged.
 */
package com.ca.client.cache2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheSizeSet {

    private final Map filesByFile = new HashMap();
    private final long totalSize;
    private final long cachedSize;

    public static CacheSizeSet empty() {
        return new CacheSizeSet(Collections.emptyList());
    }

    /**
     * Deduplicates by CacheFile, with the last reference for a key winning. Each file is therefore
     * counted once: two refs with the same path and checksum add its size only once.
     */
    public CacheSizeSet(Collection files) {
        for (FileRef fileRef : (Collection<FileRef>) files) {
            filesByFile.put(fileRef.getFile(), fileRef);
        }
        // calculate total size
        final Collection values = filesByFile.values();
        long totalSize = 0;
        long cachedSize = 0;
        for (FileRef value : (Collection<FileRef>) values) {
            totalSize += value.getFile().getChecksum().size;
            // The cached size counts only references whose path passes FileRef.isCacheFile.
            if (value.isCacheFile()) {
                cachedSize += value.getFile().getChecksum().size;
            }
        }
        this.totalSize = totalSize;
        this.cachedSize = cachedSize;
    }

    public boolean contains(CacheFile fileData) {
        return filesByFile.containsKey(fileData);
    }

    public FileRef getRef(CacheFile file) {
        return (FileRef) filesByFile.get(file);
    }

    public Set getFiles() {
        return Collections.unmodifiableSet(filesByFile.keySet());
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCachedSize() {
        return cachedSize;
    }

    /**
     * When a key is present in both sets, the argument's reference replaces this one's.
     */
    public CacheSizeSet merge(CacheSizeSet sizeSet) {
        final Map map = new HashMap(filesByFile);
        map.putAll(sizeSet.filesByFile);
        return new CacheSizeSet(map.values());
    }

    /**
     * Keeps the references whose CacheFile key is absent from the argument; only keys are
     * compared, not the referenced paths.
     */
    public CacheSizeSet subtract(CacheSizeSet sizeSet) {
        final Set set = new HashSet(filesByFile.keySet());
        set.removeAll(sizeSet.filesByFile.keySet());
        final List list = new ArrayList(set.size());
        for (CacheFile cf : (Set<CacheFile>) set) {
            list.add(filesByFile.get(cf));
        }
        return new CacheSizeSet(list);
    }
}
