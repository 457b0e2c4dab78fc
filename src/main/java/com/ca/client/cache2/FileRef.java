/*
 * Immutable pairing of a cached file with its current path; the constructor rejects null for
 * either.
 */
package com.ca.client.cache2;

import java.util.Objects;

// map CacheFile to its location
public final class FileRef {

    private final CacheFile file;
    private final String path;

    public FileRef(CacheFile file, String path) {
        super();
        Objects.requireNonNull(file, "Structured file is null");
        Objects.requireNonNull(path, "Cached path is null");
        this.file = file;
        this.path = path;
    }

    public CacheFile getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    /**
     * True when the path begins with "cache" in any letter case, so both Cache/lib.jar and
     * CACHEX/a count.
     */
    public boolean isCacheFile() {
        return path.toLowerCase().startsWith("cache".toLowerCase());
    }

}
