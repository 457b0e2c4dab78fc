/*
 * Identifies a cached file by its path plus its content checksum, so two instances are equal only
 * when both match. The ignoreIfExists flag is carried along but takes no part in equality or
 * hashing.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.FileChecksum;

import java.util.Objects;

public class CacheFile {

    private final String path;
    private final FileChecksum checksum;
    private final boolean ignoreIfExists;

    /**
     * Copies path, checksum and ignoreIfExists from a ClientFile; the constructor's null checks
     * reject a file that lacks a path or a checksum.
     */
    public static CacheFile of(ClientFile file) {
        return new CacheFile(file.getPath(), file.getChecksum(), file.isIgnoreIfExists());
    }

    public CacheFile(String path, FileChecksum checksum, boolean ignoreIfExists) {
        this.ignoreIfExists = ignoreIfExists;
        Objects.requireNonNull(path, "path is null");
        Objects.requireNonNull(checksum, "file data is null");
        this.path = path;
        this.checksum = checksum;
    }

    public String getPath() {
        return path;
    }

    public FileChecksum getChecksum() {
        return checksum;
    }

    /**
     * Hashes checksum, then path, with the usual multiplier of 31. The null branches cannot be
     * taken because the final fields are checked in the constructor, but hashCode must stay
     * consistent with equals if fields change.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((checksum == null) ? 0 : checksum.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a CacheFile, even with
        // the same path and checksum.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CacheFile other = (CacheFile) obj;
        if (checksum == null) {
            if (other.checksum != null) {
                return false;
            }
        } else if (!checksum.equals(other.checksum)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    /**
     * Not part of equals or hashCode, so two files that differ only in this flag are the same map
     * key.
     */
    public boolean isIgnoreIfExists() {
        return ignoreIfExists;
    }
}
