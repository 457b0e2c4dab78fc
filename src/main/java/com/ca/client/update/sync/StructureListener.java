package com.ca.client.update.sync;

import com.ca.client.cache2.ObjectCallback;
import com.ca.client.model.store.FileGroup;

/**
 * Progress listener to listen for structure
 *
 */
public interface StructureListener
    extends ObjectCallback
{
    /**
     * Invoked when Client is incompatible with server
     * @param fileGroup
     */
    void onIncompatible(final FileGroup fileGroup);

}
