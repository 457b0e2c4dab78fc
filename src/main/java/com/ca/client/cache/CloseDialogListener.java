/*
 * Hides the AboutDialog it was built with when the button fires; the dialog is only hidden, so it
 * can be shown again.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseDialogListener implements ActionListener {

    final AboutDialog owner;
    
    CloseDialogListener(final AboutDialog _owner) {
        owner = _owner;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {
        owner.setVisible(false);
    }
}
