package com.ca.client.cache2;

/**
 * Passed to onBlocked together with the launcher instance it describes.
 */
public enum LauncherState {
    STARTED, BROWSER_SHOWN, STOPPED
}
