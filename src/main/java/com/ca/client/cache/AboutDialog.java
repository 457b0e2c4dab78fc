package com.ca.client.cache;

import com.ca.client.cache2.FileSystemInstallationConnector;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * About dialog.
 *
 */
public class AboutDialog extends BaseDialog {

    private static final long   serialVersionUID = -8486235236560175573L;

    static final transient Logger LOG = LoggerFactory.getLogger(AboutDialog.class);
    com.ca.client.model.store.Version2 version;

    /**
     * Create dialog.
     */
    public AboutDialog(Window window) {
        // Application-modal, so other windows of the application stay blocked until OK or Escape
        // closes this one; 400x150 is handed to BaseDialog as the dialog size.
        super(window, Dialog.ModalityType.APPLICATION_MODAL, new Dimension(400, 150));
        version = FileSystemInstallationConnector.getClientVersion();
        setTitle(messages.getString("ABOUT_WINDOW_TITLE"));

        setResizable(false);

        // No header title and a single OK button; the button's label text is also the key that
        // customize uses to look it up in buttons.
        buildLayout(null, new String[] {
                messages.getString("OK_BUTTON_TEXT")
        });
    }

    @Override
    protected JComponent createBody() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        // One constraints object is reused for every row: gridy 1 to 5 stack the labels in a
        // single column, and weightx 1 lets that column take the panel's spare width.
        GridBagConstraints ctrl = new GridBagConstraints();

        ctrl.anchor = GridBagConstraints.CENTER;
        ctrl.gridx = 0;
        ctrl.gridy = 1;
        ctrl.weightx = 1;

        JLabel versionLabel = createLabel(messages.getString("VERSION") + ":  " + version.toString(), SwingConstants.LEFT, regularFont, textColor);
        // Focusable labels let keyboard and screen-reader users tab through the text.
        versionLabel.setFocusable(true);
        versionLabel.setToolTipText(version.toString());

        Dimension size = versionLabel.getPreferredSize();

        // The width is capped at ten pixels below the content width so that a long version string
        // cannot widen the fixed-size dialog; e.g. a preferred width of 450 with a content width
        // of 400 becomes 390, and the tooltip still carries the full text.
        setFixedSize(versionLabel, new Dimension(Math.min(size.width, contentSize.width - 10), size.height));

        panel.add(versionLabel, ctrl);

        ctrl.anchor = GridBagConstraints.CENTER;
        ctrl.gridx = 0;
        ctrl.gridy = 2;
        ctrl.weightx = 1;
        // Insets are reset on every later row so each row keeps zero padding whatever an earlier
        // row set.
        ctrl.insets = new Insets(0, 0, 0, 0);

        JLabel copyrightLabel = createLabel(messages.getString("COPYRIGHT"), SwingConstants.LEFT, regularFont, textColor);
        copyrightLabel.setFocusable(true);

        panel.add(copyrightLabel, ctrl);

        ctrl.anchor = GridBagConstraints.CENTER;
        ctrl.gridx = 0;
        ctrl.gridy = 3;
        ctrl.weightx = 1;
        ctrl.insets = new Insets(0, 0, 0, 0);

        JLabel webLabel = createLabel(messages.getString("CA_LINK"), SwingConstants.LEFT, regularFont, textColor);
        webLabel.setFocusable(true);
        webLabel.getAccessibleContext().setAccessibleName(messages.getString("CA_WEB"));
        webLabel.getAccessibleContext().setAccessibleDescription(messages.getString("CA_WEB_DESCRIPTION"));

        // Clicks on the web label go to BrowseOnClickListener, which receives this dialog; the
        // hand cursor marks the label as a link.
        BrowseOnClickListener browseOnClickListener = new BrowseOnClickListener(this);
        webLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        webLabel.addMouseListener(browseOnClickListener);

        panel.add(webLabel, ctrl);

        ctrl.anchor = GridBagConstraints.CENTER;
        ctrl.gridx = 0;
        ctrl.gridy = 4;
        ctrl.weightx = 1;
        ctrl.insets = new Insets(0, 0, 0, 0);

        JLabel emailLabel = createLabel(messages.getString("CA_EMAIL"), SwingConstants.LEFT, regularFont, textColor);
        emailLabel.setFocusable(true);
        emailLabel.getAccessibleContext().setAccessibleName(messages.getString("EMAIL_SUPPORT_LABEL"));
        emailLabel.getAccessibleContext().setAccessibleDescription(messages.getString("EMAIL_SUPPORT_DESCRIPTION"));

        // The email label works like the web label but goes through MailLinkListener.
        MailLinkListener mailLinkListener = new MailLinkListener(this);
        emailLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        emailLabel.addMouseListener(mailLinkListener);

        panel.add(emailLabel, ctrl);

        ctrl.anchor = GridBagConstraints.CENTER;
        ctrl.gridx = 0;
        ctrl.gridy = 5;
        ctrl.weightx = 1;
        ctrl.insets = new Insets(0, 0, 0, 0);

        JLabel phoneLabel = createLabel(messages.getString("PHONE"), SwingConstants.LEFT, regularFont, textColor);
        phoneLabel.setFocusable(true);

        panel.add(phoneLabel, ctrl);

        return panel;
    }

    /**
     * Set listener
     */
    @Override
    protected void customize() {
        super.customize();

        // The button is found by its displayed text, which must equal the text passed to
        // buildLayout in the constructor.
        JButton okButton = buttons.get(messages.getString("OK_BUTTON_TEXT"));

        CloseDialogListener closeListener = new CloseDialogListener(this);

        okButton.addActionListener(closeListener);
        this.getRootPane().setDefaultButton(okButton);
        // Escape anywhere in the focused window fires the same close listener as a click.
        okButton.registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
