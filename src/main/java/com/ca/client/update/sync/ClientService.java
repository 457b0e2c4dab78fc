package com.ca.client.update.sync;

import com.ca.client.cache2.DigestFactory;
import com.ca.client.cache2.ProgressListener;
import com.ca.client.cache2.UpdateInfo;

import java.net.URL;

/**
 * Client service to communicate with Xsuite Server for Client updates.
 * 
 *
 */
public interface ClientService
{

    /**
     * Performs loading client structure. Result is passed to the listener.
     *
     * @param listener listens to callbacks
     */
    void loadStructure(final StructureListener listener);

    /**
     * Loads client files based on {@link UpdateInfo#getEntries()}.
     *
     * @param updateInfo files to load
     * @param listener to notify
     */
    void loadDiff(final UpdateInfo updateInfo, final ProgressListener listener);

    /**
     * Digest used to check client files. ClientStructureLoader returns a new MD5 factory on each
     * call.
     */
    DigestFactory getDigestFactory();

    /**
     * In ClientStructureLoader this changes after loadStructure follows a redirect.
     */
    URL getServerUrl();
}
