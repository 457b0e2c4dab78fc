/*
 * Hides the configuration dialog without validating any tab; it is wired to the Cancel button and
 * to Escape.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigCloseListener implements ActionListener {
  final ConfigurationDialog dialog;

  ConfigCloseListener(ConfigurationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
  }
}
