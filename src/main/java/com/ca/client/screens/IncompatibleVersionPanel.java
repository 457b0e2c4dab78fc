/*
 * Content for IncompatibleVersionScreen: centred rows holding a message, a URL caption, a
 * read-only wrapping text area with the installer URL, and a download button. setDetails fills
 * these in: the message falls back to default text when empty, and the URL rows and button appear
 * only when a URL exists. The button's DownloadLinkListener reads the urls field later.
 */
package com.ca.client.screens;

import com.ca.client.cache.BaseDialog;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

class IncompatibleVersionPanel extends JPanel {
    private static final long serialVersionUID = -4477659689126332109L;
    private final JLabel message, urlLabel;
    private final JButton downloadButton;
    private final JTextArea urlArea;
    /**
     * Raw list whose first element is cast to String both here and in DownloadLinkListener; null
     * until setDetails runs.
     */
    List urls;
    final IncompatibleVersionScreen screen;

    public IncompatibleVersionPanel(IncompatibleVersionScreen screen) {
        super();

        this.screen = screen;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);

        message = BaseDialog.createLabel("", SwingConstants.CENTER, BaseDialog.captionFont, BaseDialog.textColor);
        urlLabel = BaseDialog.createLabel(AbstractScreen.resources.getString("LABEL_URL_TO_INSTALLER"), SwingConstants.CENTER, BaseDialog.captionFont, BaseDialog.textColor);
        downloadButton = BaseDialog.createStyledButton(AbstractScreen.resources.getString("BUTTON_DOWNLOAD_INSTALLER"), BaseDialog.primaryButtonUI);
        urlArea = BaseDialog.createTextArea("", BaseDialog.captionFont, BaseDialog.textColor);
        // Thirty columns fix the preferred width and line wrap breaks long URLs over several rows;
        // being non-editable, the text can still be selected and copied.
        urlArea.setColumns(30);
        urlArea.setOpaque(true);
        urlArea.setLineWrap(true);
        urlArea.setEditable(false);

        downloadButton.addActionListener(new DownloadLinkListener(this, screen));

        add(BaseDialog.createAlignedRow(FlowLayout.CENTER, new JComponent[]{ message }));
        add(BaseDialog.createAlignedRow(FlowLayout.CENTER, new JComponent[]{ urlLabel }));
        add(BaseDialog.createAlignedRow(FlowLayout.CENTER, new JComponent[]{ urlArea }));
        add(BaseDialog.createAlignedRow(FlowLayout.CENTER, new JComponent[]{ downloadButton }));
    }

    /**
     * urls must not be null, since isEmpty is called on it unconditionally.
     */
    final void setDetails(final String msg, final List urls) {
        this.urls = urls;

        // A null or empty message falls back to the default incompatibility text.
        if(msg != null && !msg.isEmpty())
            message.setText(msg);
        else
            message.setText(AbstractScreen.resources.getString("MESSAGE_INCOMPATIBLE_VERSION"));

        // The button needs both a URL and Desktop support, because its listener calls
        // Desktop.browse; with a URL but no Desktop support the text area still shows the URL and
        // the button stays hidden.
        downloadButton.setVisible(!urls.isEmpty() && Desktop.isDesktopSupported());

        // Only the first URL is shown; further entries are ignored.
        if(!urls.isEmpty()) {
            urlArea.setText((String)urls.get(0));
            urlLabel.setVisible(true);
            urlArea.setVisible(true);
        } else {
            urlLabel.setVisible(false);
            urlArea.setVisible(false);
        }
    }
}
