/*
 * Pushes every spinner value to the slider; SliderChangeListener then sees equal values and does
 * not copy the value back.
 */
package com.ca.client.cache;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {

    final CacheSettingsPanel panel;
    
    SpinnerChangeListener(final CacheSettingsPanel _panel) {
        panel = _panel;
    }

    @Override
    public void stateChanged(final ChangeEvent _e) {

        panel.sizeSlider.setValue((Integer) panel.sizeSpinner.getModel().getValue());
    }
}
