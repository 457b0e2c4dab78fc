/*
 * Shows one certificate entry in a modal dialog, with a single OK button. A grid lists the
 * issuer's common name, the expiry date, the alias and a validity line, and a scrollable full view
 * of the certificate sits below it. The constructor stores the entry before building the body,
 * because createBody reads it. customize wires OK and Escape to close the dialog and queues a task
 * that scrolls the view back to its top-left corner.
 */
package com.ca.client.cache;

import com.ca.client.security.CertEntry;
import com.ca.client.security.CertUtils;
import com.ca.client.security.CertificateViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
class CertificateDialog extends BaseDialog {

  // window size
  private static final Dimension DIALOG_SIZE = new Dimension(580, 330);

  private CertEntry entry;
  /**
   * Package-visible so that CertificateScrollResetTask can reset its scroll bars; createBody sets
   * it.
   */
  JScrollPane scrollPane;

  CertificateDialog(Window parent, CertEntry entry) {
    // The dialog is modal for the whole application and sized by DIALOG_SIZE, which also sets the
    // preferred size of the scroll pane.
    super(parent, Dialog.ModalityType.APPLICATION_MODAL, DIALOG_SIZE);

    this.entry = entry;

    setTitle(messages.getString("CERTIFICATE_DIALOG_TILE"));
    setResizable(true);
    setMinimumSize(new Dimension(400, 300));
    add(createBody());
    // The OK label passed here is also the key that customize uses to find the button in buttons.
    buildLayout(null, new String[] {messages.getString("OK_BUTTON_TEXT")});
  }

  @Override
  protected JComponent createBody() {

    JPanel details = new JPanel(new GridBagLayout());
    details.setOpaque(false);
    GridBagConstraints config = new GridBagConstraints();
    config.anchor = GridBagConstraints.NORTH;

    config.fill = GridBagConstraints.HORIZONTAL;
    config.insets = new Insets(2, 5, 2, 5);
    // Two-column grid: each row puts a caption in column 0 and its value in column 1, and gridy
    // moves down one row per entry.
    config.weightx = 0.3;
    config.gridy = 0;

    // issuer
    config.gridx = 0;
    details.add(
        createLabel(messages.getString("CERT_ISSUED_BY"), SwingConstants.LEFT, captionFont, textColor),
        config);
    config.gridx = 1;
    // Only the CN attribute of the issuer's distinguished name is shown.
    String issuer = CertUtils.getAttributeValue(entry.certificate.getIssuerDN().getName(), "CN");
    details.add(createLabel(issuer, SwingConstants.LEFT, captionFont.deriveFont(Font.BOLD), textColor), config);
    // expiration date
    config.gridy++;
    config.gridx = 0;
    details.add(createLabel(messages.getString("CERT_EXPIRES"), SwingConstants.LEFT, captionFont, textColor),
        config);
    config.gridx = 1;
    details.add(createLabel(entry.certificate.getNotAfter().toLocaleString(), SwingConstants.LEFT, captionFont,
        textColor), config);
    // alias
    config.gridy++;
    config.gridx = 0;
    details.add(createLabel(messages.getString("CERT_ALIAS"), SwingConstants.LEFT, captionFont, textColor),
        config);
    config.gridx = 1;
    details.add(createLabel(entry.alias, SwingConstants.LEFT, captionFont, textColor), config);
    // certificate validity
    config.gridy++;
    config.gridx = 0;
    // The validity line spans both columns.
    config.gridwidth = 2;
    String text;
    Color foreground;
    ImageIcon icon;
    try {
      // checkValidity throws when the current date lies outside the validity period. Any exception
      // here, not only that one, shows the invalid text with the cross icon in red.
      entry.certificate.checkValidity();
      text = messages.getString("CERT_VALID");
      icon = loadIcon(CHECK_ICON);
      foreground = Color.GREEN.darker().darker();
    } catch (Exception e) {
      text = messages.getString("CERT_INVALID");
      icon = loadIcon(CROSS_ICON);
      foreground = Color.RED;
    }
    JLabel label = createLabel(text, SwingConstants.LEFT, captionFont, foreground);
    label.setIcon(icon);
    // The text comes before the icon, with 5 pixels between them.
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    label.setIconTextGap(5);
    details.add(label, config);

    // There are no gaps, so the details grid keeps its preferred size at the left instead of
    // stretching.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.add(details);

    CertificateViewPanel viewPanel = new CertificateViewPanel(entry.certificate);
    scrollPane = new JScrollPane();
    scrollPane.setPreferredSize(DIALOG_SIZE);
    scrollPane.setViewportView(viewPanel);

    JPanel body = new JPanel(new BorderLayout());
    body.setBorder(new EmptyBorder(5, 5, 5, 5));
    body.setOpaque(false);
    body.add(panel, BorderLayout.NORTH);
    body.add(scrollPane, BorderLayout.CENTER);

    return body;
  }

  @Override
  protected void customize() {

    super.customize();

    JButton okButton = buttons.get(messages.getString("OK_BUTTON_TEXT"));
    CertificateCloseListener okListener = new CertificateCloseListener(this);
    okButton.addActionListener(okListener);
    okButton.registerKeyboardAction(okListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Queued behind the events already pending, such as the layout of the new view, so the view
    // opens at its top-left corner.
    SwingUtilities.invokeLater(new CertificateScrollResetTask(this));
  }

}
