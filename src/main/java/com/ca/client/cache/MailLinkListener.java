/*
 * On a mouse click, opens the link held in the MAIL_LINK message through the desktop's browse
 * action.
 */
package com.ca.client.cache;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class MailLinkListener extends MouseAdapter {

    final AboutDialog owner;
 
    MailLinkListener(final AboutDialog _owner) {
        super();
        owner = _owner;
    }
 
    @Override
    public void mouseClicked(final MouseEvent _e) {
        try {
            final URI uri = new URI(BaseDialog.messages.getString("MAIL_LINK"));
            Desktop.getDesktop().browse(uri);
        } catch (final URISyntaxException | IOException _e1) {
            AboutDialog.LOG.error("", _e1);
        }
    }
}
