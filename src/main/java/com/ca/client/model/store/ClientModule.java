/*
 * Groups client files that are fetched together. On construction it points each file back to this
 * module, so ClientFile.getModule returns the last module built with that file.
 */
package com.ca.client.model.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files that are downloaded together as one zip from any of the module's download URLs. The
 * files get this module as theirs.
 */
public final class ClientModule {

    private final List<ClientFile> files;
    private final List<String> downloads;

    public ClientModule(List<ClientFile> files, List<String> downloads) {
        // The lists are copied before being wrapped, so later changes to the caller's lists do not
        // reach the module.
        this.files = Collections.unmodifiableList(new ArrayList<ClientFile>(files));
        this.downloads = Collections.unmodifiableList(new ArrayList<String>(downloads));
        for (ClientFile file : this.files) {
            // Overwrites any earlier owner, so a file put into two modules belongs to the second
            // one built.
            file.module = this;
        }
    }

    public List<ClientFile> getFiles() {
        return files;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientModule)) {
            return false;
        }
        ClientModule other = (ClientModule) obj;
        // File lists compare in order, so the same files in another order make the modules
        // unequal.
        return files.equals(other.files) && downloads.equals(other.downloads);
    }

    @Override
    public int hashCode() {
        return 31 * files.hashCode() + downloads.hashCode();
    }
}
