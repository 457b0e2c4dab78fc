/*
 * Click handler for the installer download button: opens the first URL of the panel's list in the
 * system browser through Desktop. Any failure, such as a malformed URI or an unsupported browse
 * action, is shown as an error dialog over the holder's window instead of being thrown.
 */
package com.ca.client.screens;

import com.ca.client.cache.MessageDialogs;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

class DownloadLinkListener implements ActionListener {
    final IncompatibleVersionScreen screen;
    final IncompatibleVersionPanel panel;

    DownloadLinkListener(final IncompatibleVersionPanel panel, final IncompatibleVersionScreen screen) {
        this.panel = panel;
        this.screen = screen;
    }

    @Override
    public void actionPerformed(final ActionEvent aEvt) {
        try {
            // Reads panel.urls at click time, so it uses the list last passed to setDetails; the
            // panel shows the button only when that list is non-empty.
            Desktop.getDesktop().browse(new URI((String)panel.urls.get(0)));
        } catch(Exception ex) {
            MessageDialogs.showPlainMessage(
                panel.screen.stateHolder.getWindow(),
                AbstractScreen.resources.getString("START_DOWNLOAD_ERROR_MESSAGE"),
                AbstractScreen.resources.getString("ERROR"),
                JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
