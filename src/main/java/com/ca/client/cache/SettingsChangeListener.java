/*
 * Reapplies CacheSettingsPanel's enabled states on each change event from the checkbox model; that
 * model also fires for press and rollover, and repeating the update does no harm.
 */
package com.ca.client.cache;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsChangeListener implements ChangeListener {

    final CacheSettingsPanel panel;
    
    SettingsChangeListener(final CacheSettingsPanel _panel) {
        panel = _panel;
    }

    @Override
    public void stateChanged(final ChangeEvent _e) {
        panel.updateEnabledState();
    }
}
