/*
 * Copies slider moves into the spinner, which holds the value that gets saved.
 */
package com.ca.client.cache;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {

    final CacheSettingsPanel panel;

    SliderChangeListener(final CacheSettingsPanel _panel) {
        panel = _panel;
    }

    @Override
    public void stateChanged(final ChangeEvent _e) {

        // Copies only while the spinner is enabled, that is, while caching is on. The value check
        // means that when the spinner's own change sets the slider back, nothing is copied again,
        // so no loop starts.
        if (panel.sizeSpinner.isEnabled()) {

            if (panel.sizeSlider.getValue() != ((Integer) panel.sizeSpinner.getModel().getValue())
                    .intValue()) {
                panel.sizeSpinner.getModel().setValue(panel.sizeSlider.getValue());
            }
        }
    }
}
