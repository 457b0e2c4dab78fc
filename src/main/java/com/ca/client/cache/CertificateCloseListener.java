/*
 * Hides the given certificate dialog when its button is pressed; it is registered for both the OK
 * button and the Escape key.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateCloseListener implements ActionListener {
  final CertificateDialog dialog;

  CertificateCloseListener(CertificateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
  }
}
