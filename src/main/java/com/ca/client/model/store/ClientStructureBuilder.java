/*
 * Accumulates one version's own files and turns them into a ClientStructure that has no modules.
 */
package com.ca.client.model.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects a structure's own files in the order they are added.
 */
public class ClientStructureBuilder {

    private final Version2 version;
    private final List<ClientFile> files = new ArrayList<ClientFile>();

    public ClientStructureBuilder(Version2 version) {
        this.version = version;
    }

    public void addFile(ClientFile file) {
        files.add(file);
    }

    public ClientStructure build() {
        // The structure copies the list, so files added later leave the returned structure
        // unchanged, and build can be called again.
        return new ClientStructure(version, files, Collections.<ClientModule>emptyList());
    }
}
