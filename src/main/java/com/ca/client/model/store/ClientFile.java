package com.ca.client.model.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file of the client structure: its relative path, checksum and string attributes such as
 * "restart" and "chmod". Equality covers path, checksum and attributes, not the module.
 */
public final class ClientFile {

    private final String path;
    private final FileChecksum checksum;
    private final Map<String, String> attributes;
    /**
     * Set by the ClientModule that holds this file; null for the structure's own files.
     */
    ClientModule module;

    public ClientFile(String path, FileChecksum checksum, Map attributes) {
        this.path = path;
        this.checksum = checksum;
        this.attributes = Collections.unmodifiableMap(new HashMap<String, String>(attributes));
    }

    public String getPath() {
        return path;
    }

    public FileChecksum getChecksum() {
        return checksum;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * True when the attribute "restart" is "true" in any case.
     */
    public boolean isRestart() {
        return "true".equalsIgnoreCase(attributes.get("restart"));
    }

    /**
     * True when the attribute "ignoreIfExists" is "true" in any case: an existing copy of the file
     * counts as up to date whatever its content.
     */
    public boolean isIgnoreIfExists() {
        return "true".equalsIgnoreCase(attributes.get("ignoreIfExists"));
    }

    public ClientModule getModule() {
        return module;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientFile)) {
            return false;
        }
        ClientFile other = (ClientFile) obj;
        return Objects.equals(path, other.path) && Objects.equals(checksum, other.checksum)
                && attributes.equals(other.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, checksum, attributes);
    }

    @Override
    public String toString() {
        return path;
    }
}
