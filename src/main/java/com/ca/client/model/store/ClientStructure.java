package com.ca.client.model.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A client version: its own files and its modules. Equal structures have the same version, files
 * and modules in the same order.
 */
public final class ClientStructure {

    private final Version2 version;
    private final List<ClientFile> files;
    private final List<ClientModule> modules;
    private final List<ClientFile> allFiles;

    public ClientStructure(Version2 version, List<ClientFile> files, List<ClientModule> modules) {
        this.version = version;
        this.files = Collections.unmodifiableList(new ArrayList<ClientFile>(files));
        this.modules = Collections.unmodifiableList(new ArrayList<ClientModule>(modules));
        List<ClientFile> all = new ArrayList<ClientFile>(files);
        for (ClientModule module : modules) {
            all.addAll(module.getFiles());
        }
        this.allFiles = Collections.unmodifiableList(all);
    }

    public Version2 getVersion() {
        return version;
    }

    /**
     * The structure's own files, without the module files.
     */
    public List<ClientFile> getFiles() {
        return files;
    }

    public List<ClientModule> getModules() {
        return modules;
    }

    /**
     * Own files first, then the files of each module.
     */
    public List<ClientFile> getAllFiles() {
        return allFiles;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientStructure)) {
            return false;
        }
        ClientStructure other = (ClientStructure) obj;
        return Objects.equals(version, other.version) && files.equals(other.files) && modules.equals(other.modules);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, files, modules);
    }
}
