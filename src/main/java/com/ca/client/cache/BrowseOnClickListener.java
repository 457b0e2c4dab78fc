/*
 * Opens a fixed web address in the default desktop browser on each click of the component it
 * listens to, logging failures rather than throwing them.
 */
package com.ca.client.cache;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class BrowseOnClickListener extends MouseAdapter {
    final AboutDialog owner;

    BrowseOnClickListener(AboutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        URI uri;

        try {
            uri = new URI("http://www.vendor.example");
            // Either step may throw, and both exceptions are caught below.
            Desktop.getDesktop().browse(uri);
        } catch (URISyntaxException | IOException exc) {
            AboutDialog.LOG.error("", exc);
        }
    }
}
