/*
 * Passes a button press on to exportCertificate of the given certificates panel, ignoring the
 * event's details.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener {
  final CertificatesPanel panel;

  PrimaryActionListener(CertificatesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    panel.exportCertificate();
  }
}
