package com.ca.client.cache2;

/**
 * Restarts the launcher. Refused with CacheBlockedException while another window is open.
 */
public interface RestartAction {

    void restart() throws CacheBlockedException;

}
