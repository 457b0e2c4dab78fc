package com.ca.client.archive;

import com.ca.client.cache2.DigestFactory;
import com.ca.client.cache2.DigestState;
import com.ca.client.update.sync.Md5DigestFactory;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.FileChecksum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for classes which build cache meta files or manifests
 *
 */
public class ArchiveBase {

    protected final String target;
    protected final boolean restart;
    protected final int chmod;

    /**
     * Maps a file path to its configured ClientFile. Lookups use the exact string, so separators
     * and case must match the scanned names.
     */
    protected final Map entries = new HashMap();
    protected final DigestFactory digestFactory = new Md5DigestFactory();

    /**
     * @param target os name [unix/win/mac]
     * @param restart whether the files are marked with the restart attribute
     * @param chmod permissions for non-windows targets
     */
    public ArchiveBase(String target, boolean restart, int chmod){
        this.target = target;
        this.restart = restart;
        this.chmod = chmod;
    }

    /**
     * Replaces all earlier entries. Every element must be a ClientFile, and with duplicate paths
     * the last one wins.
     */
    public void setEntries(Collection configFiles){
        entries.clear();
        for (Iterator i = configFiles.iterator(); i.hasNext();){
            ClientFile initEntry = (ClientFile)i.next();
            entries.put(initEntry.getPath(), initEntry);
        }
    }

    /**
     * Only "win", in any case, counts as Windows. Every other target name gets a chmod attribute.
     */
    protected boolean isWindows(){
        return "win".equalsIgnoreCase(target);
    }

    /**
     * Reads the stream and compute its checksum
     * @param stream {@link InputStream} with binary content of single
     *                                  module file
     * @return {@link FileChecksum} object with computed digest and
     *                               read bytes quantity
     * @throws IOException if any stream reading error occurs
     */
    protected FileChecksum readContent(InputStream stream) throws IOException {
        DigestState state = digestFactory.createDigest();

        // Reads to end of stream in 1 KB chunks while hashing. For example, a 2500-byte file is
        // read as 1024, 1024 and 452 bytes, and size is 2500.
        byte[] buf = new byte[1024];
        int len;
        long size = 0L;
        while ((len = stream.read(buf)) >= 0){
            size += len;
            state.update(buf, 0, len);
        }

        return new FileChecksum(size, state.digest());
    }

    /**
     * Construct {@link ClientFile} object based on its checksum and, if
     * earlier there was an entry for such file from XML config, its
     * attributes as well
     *
     * @param entryName name of the module file with relative path
     * @param stream {@link InputStream} with binary content of single
     *                                  module file
     * @return {@link ClientFile} initialised with XML data if applicable
     * @throws IOException if any stream reading error occurs
     */
    protected ClientFile readEntry(String entryName, InputStream stream) throws IOException {
        FileChecksum checksum = readContent(stream);

        ClientFile initialised = (ClientFile)entries.get(entryName);

        // Defaults go in first, then config attributes, so config values win. A config chmod "644"
        // replaces the default, and keys not in the defaults are added.
        Map attrs = new HashMap();
        if (restart){
            attrs.put("restart", String.valueOf(Boolean.TRUE));
        }
        if (!isWindows()){
            attrs.put("chmod", String.valueOf(chmod));
        }
        if (initialised != null){
            attrs.putAll(initialised.getAttributes());
        }

        return new ClientFile(entryName, checksum, attrs);
    }
}
