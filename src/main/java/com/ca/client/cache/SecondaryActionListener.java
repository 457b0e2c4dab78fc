/*
 * Passes a button press on to deleteCertificate of the given certificates panel, ignoring the
 * event's details.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {
  final CertificatesPanel panel;

  SecondaryActionListener(CertificatesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    panel.deleteCertificate();
  }
}
