package com.ca.client.model.store;

import java.util.List;

/**
 * A name with a list of file references, e.g. the incompatibility message with the installer URLs.
 */
public class FileGroup {

    private final String name;
    private final List<String> files;

    public FileGroup(String name, List<String> files) {
        this.name = name;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public List<String> getFiles() {
        return files;
    }
}
